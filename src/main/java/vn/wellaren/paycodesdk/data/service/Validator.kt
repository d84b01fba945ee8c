/*
 * Keeps one shared validator whose phone pattern is compiled once, at construction, from a regex
 * string stored in the SDK's private preferences, and offers a static email check that needs no
 * instance.
 */
package vn.wellaren.paycodesdk.data.service

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Patterns
import java.util.regex.Pattern

/**
 * Functionality to validate user inputs
 */
class Validator(preferenceStore: SharedPreferences) {

    private val phonePattern = Pattern.compile(
        preferenceStore.getString("py_phone_regex", "")!!
    )

    companion object {
        @Volatile
        private var instance: Validator? = null

        fun getInstance(context: Context): Validator {
            return instance ?: synchronized(Validator::class.java) {
                instance ?: Validator(
                    context.getSharedPreferences("vn.wellaren.paycodesdk", Context.MODE_PRIVATE)
                ).also { instance = it }
            }
        }

        // Null or empty input returns false before matching, so the `!!` on target never meets
        // null.
        fun isValidEmail(target: String?): Boolean {
            return if (!TextUtils.isEmpty(target))
                Patterns.EMAIL_ADDRESS.matcher(target!!).matches()
            else
                false
        }
    }
}
