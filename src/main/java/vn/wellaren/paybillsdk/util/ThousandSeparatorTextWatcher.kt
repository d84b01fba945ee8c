package vn.wellaren.paybillsdk.util

import android.text.Editable
import android.widget.EditText
import vn.wellaren.paybillsdk.ui.widget.SimpleTextWatcher

/**
 * Regroups the typed amount with thousand separators, e.g. "1500000" becomes "1,500,000" (or
 * "1.500.000", as the locale groups); AmountFormatter.parseAmount reads either back.
 */
class ThousandSeparatorTextWatcher(private val editText: EditText) : SimpleTextWatcher() {
    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString() ?: return
        val digits = text.replace(".", "").replace(",", "")
        if (digits.isEmpty()) return
        val formatted = AmountFormatter.formatAmount(digits.toDouble())
        if (formatted != text) {
            // Detached while the text is replaced, so the change does not come back here
            editText.removeTextChangedListener(this)
            editText.setText(formatted)
            editText.setSelection(formatted.length)
            editText.addTextChangedListener(this)
        }
    }
}
