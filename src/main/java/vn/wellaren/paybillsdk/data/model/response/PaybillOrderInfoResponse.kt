/*
 * Gson-mapped order info holding a required PaybillOrderStatus and an optional order id and total;
 * the JSON key "OrderCash" fills totalAmount.
 */
package vn.wellaren.paybillsdk.data.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import vn.wellaren.paybillsdk.data.type.PaybillOrderStatus

internal class PaybillOrderInfoResponse(
    @field:Expose @field:SerializedName("Status") val status: PaybillOrderStatus,
    @field:Expose @field:SerializedName("OrderId") val orderId: String? = null,
    @field:Expose @field:SerializedName("OrderCash") val totalAmount: Double? = null
)
