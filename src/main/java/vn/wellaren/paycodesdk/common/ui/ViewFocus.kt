package vn.wellaren.paycodesdk.common.ui

import android.view.View

/**
 * Remove focus from this view.
 *
 */
fun View.removeFocus() {
    // Remove Cursor
    clearFocus()
    isFocusable = false
    // Setting this to true also makes the view focusable again, so a later tap can refocus it.
    isFocusableInTouchMode = true
}
