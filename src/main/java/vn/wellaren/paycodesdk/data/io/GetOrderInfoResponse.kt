/*
 * Order lookup reply filled by Gson from these keys; only the status is readable from outside, and
 * the order cash may be null.
 */
package vn.wellaren.paycodesdk.data.io

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import vn.wellaren.paycodesdk.data.type.OrderStatus

data class GetOrderInfoResponse private constructor(
        @SerializedName("Status") @Expose val orderStatus: OrderStatus,
        @SerializedName("OrderId") @Expose private val orderId: String,
        @SerializedName("OrderCash") @Expose private val orderCash: Double?)
