/*
 * Builds colors and rounded button backgrounds for the SDK UI. createStateBackground returns a
 * state list of 16-pixel rounded GradientDrawables. createRippleBackground wraps that list in a
 * RippleDrawable on Lollipop and later, with a rounded ShapeDrawable as the ripple mask, and
 * returns the plain list on older versions. darken and the color lookups stand alone.
 */
package vn.wellaren.paybillsdk.util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build
import android.util.TypedValue

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import java.util.Arrays

import vn.wellaren.core.widget.ColorTextUtils
import vn.wellaren.paybillsdk.R

object DrawableUtils {

    @JvmStatic
    fun darken(color: Int, fraction: Float): Int {
        val alpha = Color.alpha(color)
        // Each color channel is scaled by 1 - fraction and truncated, and alpha is kept, so red
        // 200 with fraction 0.25 gives 150; the max with 0 stops fractions above 1 from going
        // negative.
        val r = Math.max((Color.red(color) * (1 - fraction)).toInt(), 0)
        val g = Math.max((Color.green(color) * (1 - fraction)).toInt(), 0)
        val b = Math.max((Color.blue(color) * (1 - fraction)).toInt(), 0)
        return Color.argb(alpha, r, g, b)
    }

    @JvmStatic
    fun getHighlightColor(context: Context): Int {
        val outValue = TypedValue()
        // With resolveRefs true, a colorHighlight that points at a resource is followed to its
        // final value; if the theme lacks the attribute, the main color from ColorTextUtils is
        // used instead.
        val resolved = context.theme.resolveAttribute(R.attr.colorHighlight, outValue, true)
        return if (resolved) outValue.data
        else ColorTextUtils.getThemeMainColor(context)
    }

    @JvmStatic
    fun getColor(context: Context, @ColorRes colorRes: Int): Int {
        return ContextCompat.getColor(context, colorRes)
    }


    private fun createSolidRoundRect(color: Int): Drawable {

        // The eight values are the x and y radius of each of the four corners, all 16 pixels;
        // passing no inner rectangle makes the shape solid.
        val radii = FloatArray(8)
        Arrays.fill(radii, 16.toFloat())

        val roundedRectangle = RoundRectShape(radii, null, null)
        val shapeDrawable = ShapeDrawable(roundedRectangle)
        shapeDrawable.paint.color = color
        return shapeDrawable
    }

    @JvmStatic
    fun createRippleBackground(context: Context, normal: Int, colorEdge: Int,
                               disabled: Int): Drawable {

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val rippleColor = getColor(context, R.color.colorRipple)

            // The third argument is the mask, which limits the ripple to the rounded shape instead
            // of the view's full bounds.
            RippleDrawable(ColorStateList.valueOf(rippleColor),
                    createStateBackground(normal, colorEdge, disabled),
                    createSolidRoundRect(colorEdge))

        } else createStateBackground(normal, colorEdge, disabled)
    }

    @JvmStatic
    fun createStateBackground(normal: Int, colorEdge: Int, disabled: Int): StateListDrawable {
        val colorDrawable = GradientDrawable().apply {
            setColor(colorEdge)
            cornerRadius = 16.toFloat()
        }

        val normalDrawable = GradientDrawable().apply {
            setColor(normal)
            cornerRadius = 16.toFloat()
        }

        val disabledDrawable = GradientDrawable().apply {
            setColor(disabled)
            cornerRadius = 16.toFloat()
        }

        // A StateListDrawable uses the first entry that matches, so pressed or selected shows the
        // edge color even on a disabled view.
        return StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), colorDrawable)
            addState(intArrayOf(android.R.attr.state_selected), colorDrawable)
            addState(intArrayOf(-android.R.attr.state_enabled), disabledDrawable)
            addState(intArrayOf(android.R.attr.state_enabled), normalDrawable)
        }
    }
}
