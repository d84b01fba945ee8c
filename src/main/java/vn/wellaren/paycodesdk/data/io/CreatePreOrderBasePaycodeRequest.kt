/*
 * Pre-order request body: Gson writes order info, checksum, payment method, and the nullable bank
 * code and payment token under these keys; the private constructor blocks direct construction from
 * outside the class.
 */
package vn.wellaren.paycodesdk.data.io

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import vn.wellaren.paycodesdk.data.model.PaymentSetting2

data class CreatePreOrderBasePaycodeRequest private constructor(
        @SerializedName("OrderInfo") @Expose private val orderInfo: String,
        @SerializedName("CheckSum") @Expose private val checkSum: String,
        @SerializedName("PaymentMethod") @Expose private val paymentMethod: PaymentSetting2,
        @SerializedName("BankCode") @Expose private val bankCode: String?,
        @SerializedName("PaymentTokenID") @Expose private val paymentTokenID: String?
) : BasePaycodeRequest() {
    companion object
}
