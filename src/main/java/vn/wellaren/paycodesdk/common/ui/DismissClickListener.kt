/*
 * Closes the dialog on any button click; shared as one stateless instance.
 */
package vn.wellaren.paycodesdk.common.ui

import android.content.DialogInterface

/**
 * Dismiss Listener.
 *
 */
object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
