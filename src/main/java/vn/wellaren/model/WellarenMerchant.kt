package vn.wellaren.model

/**
 * A merchant's credentials and server, and the converter the payment SDK uses to make an [Order]
 * of the data it is given. Built like WellarenPaycodeMerchant.
 */
class WellarenMerchant private constructor(builder: Builder) {
    companion object {
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    val environment: WellarenEnvironment = builder.environment
    val merchantId: String = builder.merchantId!!
    val secretKey: String = builder.secretKey!!
    val converter: OrderConverter? = builder.converter

    /**
     * Any environment other than PRODUCTION counts as dev mode.
     */
    val isDevMode: Boolean
        get() = environment != WellarenEnvironment.PRODUCTION

    data class Builder(
            val environment: WellarenEnvironment = WellarenEnvironment.DEVELOPMENT,
            val merchantId: String? = null,
            val secretKey: String? = null,
            val converter: OrderConverter? = null
    ) {
        fun build(): WellarenMerchant {
            return WellarenMerchant(this)
        }

        fun environment(env: WellarenEnvironment): Builder {
            return copy(environment = env)
        }

        @Throws(IllegalArgumentException::class)
        fun merchantId(merchantId: String?): Builder {
            require(merchantId != null) { "merchantId must not be null" }
            return copy(merchantId = merchantId)
        }

        @Throws(IllegalArgumentException::class)
        fun secretKey(secretKey: String?): Builder {
            require(secretKey != null) { "secretKey must not be null" }
            return copy(secretKey = secretKey)
        }

        fun converter(converter: OrderConverter): Builder {
            return copy(converter = converter)
        }
    }
}
