/*
 * Holds the settings for one bill-payment session, assembled through an immutable builder. Each
 * with* call returns a copy of the builder data class with one field replaced, so calls must be
 * chained or their results kept; a with* call whose return value is dropped changes nothing.
 * build() hands the builder to the private constructor, which copies each field once, so later
 * builder copies do not affect a built config.
 */
package vn.wellaren.paybillsdk.data.model

import vn.wellaren.model.Language
import vn.wellaren.paymentsdk.data.model.TokenWrapper

class PaybillConfig private constructor(builder: PaybillConfigBuilder) {
    val language = builder.language
    val serviceId = builder.serviceId
    val providerId = builder.providerId
    val customerCode = builder.customerCode
    /**
     * The only mutable property, so it can be changed after build() without touching the builder
     * it came from.
     */
    var referAmount = builder.referAmount
    val customerEmail = builder.customerEmail
    val customerPhone = builder.customerPhone
    val themeResId = builder.themeResId
    val userId = builder.userId
    val authToken = builder.authToken
    val tokenWrapper = builder.tokenWrapper

    /**
     * Every field has a default: empty strings, a zero amount, -1 for the theme, Vietnamese
     * language and no token. So build() succeeds even when no with* call was made.
     */
    data class PaybillConfigBuilder(
        val language: Language = Language.VIETNAMESE,
        val themeResId: Int = -1,
        val serviceId: String = "",
        val providerId: String = "",
        val customerCode: String = "",
        val referAmount: Double = 0.0,
        val userId: String = "",
        val authToken: String = "",
        val customerEmail: String = "",
        val customerPhone: String = "",
        val tokenWrapper: TokenWrapper? = null
    ) {

        fun withLanguage(language: Language) = copy(language = language)

        fun withAuthToken(authToken: String) = copy(authToken = authToken)

        fun withServiceId(serviceId: String) = copy(serviceId = serviceId)

        fun withProviderId(providerId: String) = copy(providerId = providerId)

        fun withCustomerCode(customerCode: String) = copy(customerCode = customerCode)

        fun withUserId(userId: String) = copy(userId = userId)

        fun withCustomerEmail(customerEmail: String) = copy(customerEmail = customerEmail)

        fun withCustomerPhone(customerPhone: String) = copy(customerPhone = customerPhone)

        /**
         * Sets themeResId, although the method name says style.
         */
        fun withStyleResId(themeResId: Int) = copy(themeResId = themeResId)

        fun withReferAmount(referAmount: Double) = copy(referAmount = referAmount)

        fun withPaymentToken(token: TokenWrapper?) = copy(tokenWrapper = token)

        fun build(): PaybillConfig {
            return PaybillConfig(this)
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): PaybillConfigBuilder {
            return PaybillConfigBuilder()
        }
    }
}
