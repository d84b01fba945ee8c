package vn.wellaren.paybillsdk.util

import android.text.InputFilter
import android.text.Spanned

class AmountRangeFilter(private val minValue: Double, private val maxValue: Double) : InputFilter {

    /**
     * Accepts the bounds in either order; both ends are inclusive.
     */
    private fun isInRange(bound1: Double, bound2: Double, value: Double): Boolean =
            if (bound2 > bound1) value in bound1..bound2 else value in bound2..bound1

    /**
     * Checks the text as it would read after the edit, e.g. dest "12" with "3" typed at 2 gives
     * "123".
     */
    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int,
                        dend: Int): CharSequence? {
        try {
            // Remove the string out of destination that is to be replaced
            var newVal = dest.toString().substring(0, dstart) + dest.toString().substring(dend,
                    dest.toString().length)
            // Add the new string in
            newVal = newVal.substring(0, dstart) + source.toString() + newVal.substring(dstart,
                    newVal.length)
            val input = newVal.toDouble()
            // A value below the minimum is let through, as the next digit may bring it in range
            if (isInRange(minValue, maxValue, input) || input < minOf(minValue, maxValue))
                return null
        } catch (nfe: NumberFormatException) {
            nfe.printStackTrace()
        }

        // Returning "" rejects the edit. This includes text that cannot be parsed, so the field
        // can never be emptied.
        return ""
    }
}
