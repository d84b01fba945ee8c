package vn.wellaren.core.helper

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * The one Gson of the SDKs. Every model marks its JSON fields with @Expose, so only those are read
 * and written.
 */
object GsonProvider {
    private val gson: Gson by lazy {
        GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
    }

    @JvmStatic
    fun getInstance(): Gson = gson
}
