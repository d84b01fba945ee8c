// Stand-in for the payment gateway SDK (outside code that can't be had here): see WellarenPaymentSDK.
package vn.wellaren.paymentsdk.data.model

enum class SDKTransactionType {
    PAYBILL,
    PAYCODE
}
