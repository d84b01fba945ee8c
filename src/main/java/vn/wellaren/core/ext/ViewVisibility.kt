/*
 * Show or hide a View, assigning visibility only when it differs.
 */
package vn.wellaren.core.ext

import android.view.View

fun View.gone() {
    if (visibility != View.GONE) {
        visibility = View.GONE
    }
}

fun View.isVisible() = visibility == View.VISIBLE

fun View.visible() {
    if (visibility != View.VISIBLE)
        visibility = View.VISIBLE
}
