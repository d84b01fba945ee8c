/*
 * Shows a non-cancelable alert from a fragment with a dismissing close button and, when an error
 * is given, a message; without a context nothing is shown.
 */
package vn.wellaren.paycodesdk.common.ui

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import vn.wellaren.paycodesdk.R
import vn.wellaren.paycodesdk.data.exception.WellarenException

/**
 * Show message dialog.
 *
 */
fun Fragment.showMessageDialog(
    title: String? = context?.getString(R.string.app_name),
    error: Throwable? = null,
    dialogBuilder: AlertDialog.Builder.() -> Unit = EmptyBuilderConfig
) {
    context?.apply {
        val builder = AlertDialog.Builder(this)
            .setTitle(title)
            .setNegativeButton(getText(R.string.text_close), DismissClickListener)
            .setCancelable(false)
        error?.let {
            // A WellarenException supplies its own text; other errors show the default error
            // string.
            val message = if (error is WellarenException) {
                error.getMessage(this)
            } else {
                getString(R.string.text_message_error_default)
            }
            builder.setMessage(message)
        }
        // Runs last, so it can override anything set above.
        builder.dialogBuilder()
        builder.create().show()
    }
}
