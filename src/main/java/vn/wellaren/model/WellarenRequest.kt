package vn.wellaren.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Base of every request body: {"Language": "vi"|"en", "Version": the SDK version}.
 */
open class WellarenRequest(language: Language, version: String) {
    @Expose
    @SerializedName("Language")
    val language: String = language.locale.language

    @Expose
    @SerializedName("Version")
    val version: String = version
}
