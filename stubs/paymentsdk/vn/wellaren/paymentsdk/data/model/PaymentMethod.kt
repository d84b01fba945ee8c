// Stand-in for the payment gateway SDK (outside code that can't be had here): see WellarenPaymentSDK.
package vn.wellaren.paymentsdk.data.model

/**
 * Payment methods as bit flags: a settings mask names several (value 16 is paying with a token).
 */
enum class PaymentMethod(val value: Int) {
    E_WALLET(1),
    INTERNATIONAL_CARD(2),
    DOMESTIC_CARD(4),
    QR_CODE(8),
    TOKEN(16);

    companion object {
        /**
         * The methods whose flag is set in [mask], in declaration order.
         */
        @JvmStatic
        operator fun get(mask: Int): List<PaymentMethod> = values().filter { mask and it.value != 0 }

        @JvmStatic
        fun from(value: Int): PaymentMethod = values().first { it.value == value }
    }
}
