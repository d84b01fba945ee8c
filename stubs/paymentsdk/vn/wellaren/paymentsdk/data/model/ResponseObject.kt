// Stand-in for the payment gateway SDK (outside code that can't be had here): see WellarenPaymentSDK.
package vn.wellaren.paymentsdk.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The gateway's answer: its code, message and, for a payment made, what was paid.
 */
@Parcelize
class ResponseObject(val code: Int, val message: String?, val data: ResponseData?) : Parcelable
