package vn.wellaren.paybillsdk.c

import android.view.View

fun View.setGone() {
    if (visibility != View.GONE) {
        visibility = View.GONE
    }
}

/**
 * INVISIBLE and GONE both count as not visible.
 */
fun View.isVisible() = visibility == View.VISIBLE

fun View.setVisible() {
    if (visibility != View.VISIBLE)
        visibility = View.VISIBLE
}
