package vn.wellaren.paycodesdk.common.ui

import android.widget.EditText

/**
 * Add text-change listener into EditText.
 */
fun EditText.setOnTextChanged(callback: (String) -> Unit) {
    // Each call adds another watcher, and earlier ones stay attached.
    addTextChangedListener(CallbackTextWatcher(callback))
}
