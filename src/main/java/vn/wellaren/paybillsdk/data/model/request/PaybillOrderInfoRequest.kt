/*
 * Carries one order ID as a request body, marked for Gson under the key OrderID.
 */
package vn.wellaren.paybillsdk.data.model.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PaybillOrderInfoRequest(
    @Expose
    @SerializedName("OrderID")
    val orderId: String
): Request()
