/*
 * Gives TextWatcher empty bodies for all three callbacks, so a subclass overrides only the one it
 * needs, as CallbackTextWatcher does with onTextChanged.
 */
package vn.wellaren.paycodesdk.common.text

import android.text.Editable
import android.text.TextWatcher

/**
 * Simple text watcher.
 *
 */
abstract class SimpleTextWatcher : TextWatcher {

    override fun afterTextChanged(s: Editable) {
        // Do nothing.
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // Do nothing.
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Do nothing.
    }
}
