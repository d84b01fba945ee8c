/*
 * Tints the drawable in the highlight color with SRC_IN after mutate, so shared drawable state is
 * left alone; a null context does nothing.
 */
package vn.wellaren.paybillsdk.c

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import vn.wellaren.paybillsdk.util.DrawableUtils

internal fun Drawable.applyThemeColor(context: Context?) {
  context?.let {
    val fillColor = DrawableUtils.getHighlightColor(context)
    mutate().setColorFilter(fillColor, PorterDuff.Mode.SRC_IN)
  }
}
