/*
 * Request body sending only the order ID, written by Gson under OrderID.
 */
package vn.wellaren.paycodesdk.data.io

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetOrderInfoBasePaycodeRequest(
        @SerializedName("OrderID") @Expose private val orderId: String
) : BasePaycodeRequest() {
    companion object
}
