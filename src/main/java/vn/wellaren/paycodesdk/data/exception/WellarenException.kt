package vn.wellaren.paycodesdk.data.exception

import android.content.Context
import android.content.res.Resources

import vn.wellaren.paycodesdk.R

/**
 * A non-empty message takes precedence over messageResId, and the default error string is used
 * only when neither is set.
 */
open class WellarenException(
        /** Gets Wellaren error code. */
        val code: Int = 0,
        override val message: String = "",
        val messageResId: Int = 0) : Exception() {

    /**
     * Gets detail error message.
     *
     * @param context Context.
     * @return Detail error message.
     */
    fun getMessage(context: Context): String = getMessage(context.resources)

    /**
     * Gets detail error message.
     *
     * @param resources Resources.
     * @return Detail error message.
     */
    fun getMessage(resources: Resources): String {
        // An empty message counts as unset, so it never hides the resource text.
        return when {
            message.isNotEmpty() -> message
            messageResId != 0 -> resources.getString(messageResId)
            else -> resources.getString(R.string.text_message_error_default)
        }
    }

}
