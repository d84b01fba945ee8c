package vn.wellaren.paycodesdk.common.ui

import androidx.appcompat.app.AlertDialog

/**
 * A negative button that only dismisses the dialog.
 */
fun AlertDialog.Builder.negative(text: String) {
    setNegativeButton(text, DismissClickListener)
}

/**
 * A positive button that runs action (the dialog then closes).
 */
fun AlertDialog.Builder.positive(text: String, action: () -> Unit) {
    setPositiveButton(text, DialogListeners.DialogActionListener { action() })
}
