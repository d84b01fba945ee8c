/*
 * Carries the order data that SampleConverter turns into the SDK's Order.
 */
package com.example.wellaren_payment_sdk_sample

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SampleOrder(
    @Expose
    @SerializedName("CheckSum")
    val checksum: String = "",

    @Expose
    @SerializedName("OrderInfo")
    val orderInfo: String = "",

    val cashAmount: Double = 0.0
)
