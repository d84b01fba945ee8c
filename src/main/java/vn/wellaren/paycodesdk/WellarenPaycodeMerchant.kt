/*
 * Describes a merchant account by its environment, id and secret key, made through an immutable
 * Builder that is copied on every setter call. build() passes the builder to the private
 * constructor, which reads its fields. merchantId and secretKey are read with !!, so building
 * before setting both throws NullPointerException. The config field is lateinit and must be
 * assigned before it is read.
 */
package vn.wellaren.paycodesdk

import vn.wellaren.model.WellarenEnvironment

class WellarenPaycodeMerchant private constructor(builder: Builder) {
    companion object {

        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }

    }

    lateinit var wellarenPaycodeConfig: WellarenPaycodeConfig

    val environment: WellarenEnvironment = builder.environment
    val merchantId: String = builder.merchantId!!
    val secretKey: String = builder.secretKey!!

    fun isDevMode(): Boolean {
        // Every environment other than PRODUCTION counts as dev mode, including the builder's
        // default DEVELOPMENT.
        return environment != WellarenEnvironment.PRODUCTION
    }

    data class Builder(
            val environment: WellarenEnvironment = WellarenEnvironment.DEVELOPMENT,
            val merchantId: String? = null,
            val secretKey: String? = null
    ) {
        fun build(): WellarenPaycodeMerchant {
            return WellarenPaycodeMerchant(this)
        }

        fun environment(env: WellarenEnvironment): Builder {
            return copy(environment = env)
        }

        @Throws(IllegalArgumentException::class)
        fun merchantId(merchantId: String?): Builder {
            require(merchantId != null) { "merchantId must not be null or empty" }

            return copy(merchantId = merchantId)
        }

        @Throws(IllegalArgumentException::class)
        fun secretKey(secretKey: String?): Builder {
            require(secretKey != null) { "secretKey must not be null or empty" }

            return copy(secretKey = secretKey)
        }

    }
}
