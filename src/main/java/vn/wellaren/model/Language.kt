package vn.wellaren.model

import java.util.Locale

/**
 * The language of the SDK screens and of the requests ([WellarenRequest] sends the locale's language code).
 */
enum class Language(val locale: Locale) {
    VIETNAMESE(Locale("vi")),
    ENGLISH(Locale("en"))
}
