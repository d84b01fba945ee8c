/*
 * Holds the theme style, optional customer email and phone, and language for the paycode flow,
 * built through an immutable Builder. Each with-method returns a new copy made by the data class
 * copy, so calls must be chained or their results kept.
 */
package vn.wellaren.paycodesdk

import androidx.annotation.StyleRes

import vn.wellaren.model.Language

class WellarenPaycodeConfig(
        @StyleRes val themeResId: Int,
        val customerEmail: String?,
        val customerPhone: String?,
        val language: Language
) {

    companion object {

        @JvmStatic
        fun newBuilder(): Builder {
            return WellarenPaycodeConfig.Builder()
        }

    }

    /**
     * The defaults are the SDK theme, no email or phone, and English, so build() on a fresh
     * builder always succeeds.
     */
    data class Builder(
            @StyleRes val styleResId: Int = R.style.WellarenSdkTheme,
            val email: String? = null,
            val phone: String? = null,
            val language: Language = Language.ENGLISH
    ) {
        fun build(): WellarenPaycodeConfig {
            return WellarenPaycodeConfig(styleResId, email, phone, language)
        }


        fun withCustomerEmail(email: String): Builder {
            return copy(email = email)
        }


        fun withCustomerPhone(phone: String): Builder {
            return copy(phone = phone)
        }

        fun withLanguage(language: Language): Builder {
            return copy(language = language)
        }

        fun withStyleResId(@StyleRes styleResId: Int): Builder {
            return copy(styleResId = styleResId)
        }
    }
}
