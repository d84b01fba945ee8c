/*
 * Shows a modal alert about a lost network connection; since it can't be cancelled, the back key
 * and outside taps leave it open until a button is pressed.
 */
package vn.wellaren.paybillsdk.ui.widget

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import vn.wellaren.paybillsdk.R

/**
 * The network-unavailable dialog: Retry runs the given action, Close only dismisses.
 */
class ErrorDialog(private val activity: FragmentActivity, private val retry: () -> Unit) {
    /**
     * Each call builds and shows a new dialog, so calling it twice stacks two alerts.
     */
    fun show() {
        AlertDialog.Builder(activity)
            .setTitle(R.string.wellaren)
            .setMessage(R.string.message_error_network_unavailable)
            .setCancelable(false)
            .setNegativeButton(R.string.text_close, null)
            .setPositiveButton(R.string.text_retry) { _, _ -> retry() }
            .show()
    }
}
