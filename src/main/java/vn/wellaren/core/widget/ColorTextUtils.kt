package vn.wellaren.core.widget

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import androidx.core.content.ContextCompat
import vn.wellaren.core.R

/**
 * Colours from the theme the host hands to the SDK screens.
 */
object ColorTextUtils {

    /**
     * The theme's colorPrimary, or black when the theme has none.
     */
    @JvmStatic
    fun getThemeMainColor(context: Context): Int =
        resolveColor(context, androidx.appcompat.R.attr.colorPrimary) ?: Color.BLACK

    /**
     * The theme's colorHighlight (a core attr), else its main colour.
     */
    @JvmStatic
    fun getThemeHighlightColor(context: Context): Int =
        resolveColor(context, R.attr.colorHighlight) ?: getThemeMainColor(context)

    private fun resolveColor(context: Context, attr: Int): Int? {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) return null
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }
}
