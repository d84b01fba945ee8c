/*
 * Holds the payment method, user, bank, app, contact, language and environment settings, bound to
 * capitalized JSON keys through Gson annotations.
 */
package com.example.wellaren_payment_sdk_sample

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor; Gson uses it, and
 * absent keys keep "", 0 or 1.
 */
data class SampleConfig(
    @Expose
    @SerializedName("PaymentMethod")
    val paymentMethod: String = "",

    @Expose
    @SerializedName("UserId")
    val userId: String = "",

    @Expose
    @SerializedName("BankCode")
    val bankCode: String = "",

    @Expose
    @SerializedName("AppCode")
    val appCode: String = "",

    @Expose
    @SerializedName("PhoneNumber")
    val phoneNumber: String = "",

    @Expose
    @SerializedName("Email")
    val email: String = "",

    @Expose
    @SerializedName("Language")
    val language: Int = 0,

    @Expose
    @SerializedName("Environment")
    val environment: Int = 1
)
