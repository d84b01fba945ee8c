// Stand-in for the payment gateway SDK (outside code that can't be had here): see WellarenPaymentSDK.
package vn.wellaren.paymentsdk.data.model

import vn.wellaren.model.Language

/**
 * How a payment is shown and made: its screens' style and language, the methods offered and the
 * customer's details.
 */
class PaymentOption private constructor(builder: Builder) {
    val styleResId = builder.styleResId
    val language = builder.language
    val userId = builder.userId
    val supportedPaymentMethods = builder.supportedPaymentMethods
    val bankCode = builder.bankCode
    val appCode = builder.appCode
    val customerPhone = builder.customerPhone
    val customerEmail = builder.customerEmail
    val itemCode = builder.itemCode
    val authToken = builder.authToken
    val paymentToken = builder.paymentToken
    val sdkTransactionType = builder.sdkTransactionType
    val shopId = builder.shopId

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }

    data class Builder(
        val styleResId: Int = 0,
        val language: Language = Language.VIETNAMESE,
        val userId: String = "",
        val supportedPaymentMethods: List<PaymentMethod> = emptyList(),
        val bankCode: String = "",
        val appCode: String = "",
        val customerPhone: String = "",
        val customerEmail: String = "",
        val itemCode: String? = null,
        val authToken: String = "",
        val paymentToken: TokenWrapper? = null,
        val sdkTransactionType: SDKTransactionType? = null,
        val shopId: Long? = null
    ) {
        fun withStyleResId(styleResId: Int) = copy(styleResId = styleResId)
        fun withLanguage(language: Language) = copy(language = language)
        fun withUserId(userId: String) = copy(userId = userId)
        fun withSupportedPaymentMethods(methods: List<PaymentMethod>) = copy(supportedPaymentMethods = methods)
        fun withBankCode(bankCode: String) = copy(bankCode = bankCode)
        fun withAppCode(appCode: String) = copy(appCode = appCode)
        fun withCustomerPhone(customerPhone: String) = copy(customerPhone = customerPhone)
        fun withCustomerEmail(customerEmail: String) = copy(customerEmail = customerEmail)
        fun withItemCode(itemCode: String?) = copy(itemCode = itemCode)
        fun withAuthToken(authToken: String) = copy(authToken = authToken)
        fun withPaymentToken(token: TokenWrapper?) = copy(paymentToken = token)
        fun withSDKTransactionType(type: SDKTransactionType) = copy(sdkTransactionType = type)
        fun withShopId(shopId: Long?) = copy(shopId = shopId)
        fun build() = PaymentOption(this)
    }
}
