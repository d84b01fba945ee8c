package vn.wellaren.core.ext

import android.content.Context
import android.content.res.Configuration
import vn.wellaren.model.Language

/**
 * A context whose resources follow [language]'s locale.
 */
fun Context.wrap(language: Language): Context {
    val configuration = Configuration(resources.configuration)
    configuration.setLocale(language.locale)
    return createConfigurationContext(configuration)
}
