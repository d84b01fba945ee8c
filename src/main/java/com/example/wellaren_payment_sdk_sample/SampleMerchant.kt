/*
 * Pairs a merchant ID with its secret key under the JSON keys MerchantId and SecretKey; both are
 * required constructor arguments.
 */
package com.example.wellaren_payment_sdk_sample

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SampleMerchant(
    @Expose
    @SerializedName("MerchantId")
    val merchantId: String,

    @Expose
    @SerializedName("SecretKey")
    val secretKey: String
)
