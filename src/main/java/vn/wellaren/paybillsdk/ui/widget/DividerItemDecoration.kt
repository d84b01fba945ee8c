/*
 * Draws a line drawable across a RecyclerView's rows, spanning the width between the list's left
 * and right padding.
 */
package vn.wellaren.paybillsdk.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import vn.wellaren.paybillsdk.R

class DividerItemDecoration(context: Context): RecyclerView.ItemDecoration() {

    private val divider: Drawable? = ContextCompat.getDrawable(context, R.drawable.paybill_line_divider)

    init {
        divider?.alpha = 255
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        // Starting at index 1 puts a line at the top of every attached child except the first, so
        // lines fall between rows. Its height is the drawable's intrinsic height, or zero if the
        // drawable could not be loaded.
        for (i in 1 until parent.childCount) {
            val child: View = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val top: Int = child.top + params.bottomMargin
            val bottom: Int = top + (divider?.intrinsicHeight ?: 0)

            divider?.setBounds(left, top, right, bottom)
            divider?.draw(c)
        }
    }
}
