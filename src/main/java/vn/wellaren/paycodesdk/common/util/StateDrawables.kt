/*
 * Builds a rounded background that switches color by view state.
 */
package vn.wellaren.paycodesdk.common.util

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable

object StateDrawables {

    @JvmStatic
    fun createSelector(
        color: Int,
        selectedColor: Int,
        disabledColor: Int
    ): StateListDrawable {
        val backgroundNormal = GradientDrawable()
        backgroundNormal.setColor(color)
        // cornerRadius is in pixels, so the rounding looks smaller on denser screens.
        backgroundNormal.cornerRadius = 16f

        val backgroundPressed = GradientDrawable()
        backgroundPressed.setColor(selectedColor)
        backgroundPressed.cornerRadius = 16f

        val backgroundDisabled = GradientDrawable()
        backgroundDisabled.setColor(disabledColor)
        backgroundDisabled.cornerRadius = 16f

        // StateListDrawable uses the first matching entry in insertion order. A selected view
        // therefore shows selectedColor even when disabled, and an unselected enabled view gets
        // color.
        val states = StateListDrawable()
        states.addState(intArrayOf(android.R.attr.state_selected), backgroundPressed)
        states.addState(intArrayOf(-android.R.attr.state_enabled), backgroundDisabled)
        states.addState(intArrayOf(android.R.attr.state_enabled), backgroundNormal)
        return states
    }
}
