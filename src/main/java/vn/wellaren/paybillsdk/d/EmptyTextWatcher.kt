/*
 * Abstract TextWatcher with no-op before and after hooks, so subclasses implement only
 * onTextChanged.
 */
package vn.wellaren.paybillsdk.d

import android.text.Editable
import android.text.TextWatcher

abstract class EmptyTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // empty
    }

    override fun afterTextChanged(s: Editable) {
        // empty
    }
}
