// Stand-in for the payment gateway SDK (outside code that can't be had here): see WellarenPaymentSDK.
package vn.wellaren.paymentsdk.data.model

/**
 * A saved payment token the user pays with.
 */
class TokenWrapper(val paymentTokenId: String?)
