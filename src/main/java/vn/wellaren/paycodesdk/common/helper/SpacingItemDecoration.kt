/*
 * Spaces the items of a fixed three-column RecyclerView grid so every gap between columns and rows
 * equals spacing. The column comes from the adapter position modulo three. includeEdge and isRtl
 * are constant false, so only the left-to-right branch without outer edges runs.
 */
package vn.wellaren.paycodesdk.common.helper

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    private val spanCount = 3
    private val includeEdge = false
    private val isRtl = false

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        if (includeEdge) {
            // Outer edges also get spacing
            if (isRtl) {
                outRect.right = spacing - column * spacing / spanCount
                outRect.left =
                    (column + 1) * spacing / spanCount
            } else {
                outRect.left = spacing - column * spacing / spanCount
                outRect.right =
                    (column + 1) * spacing / spanCount
            }
            if (position < spanCount) {
                outRect.top = spacing
            }
            outRect.bottom = spacing
        } else {
            if (isRtl) {
                outRect.right = spacing * column / spanCount
                outRect.left = spacing - (column + 1) * spacing / spanCount
            } else {
                // With spacing 30, columns 0, 1 and 2 get left/right offsets of 0/20, 10/10 and
                // 20/0, so each inner gap is 30.
                outRect.left = spacing * column / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
            }
            // The first row gets no top offset, leaving no space above the grid.
            if (position >= spanCount) {
                outRect.top = spacing
            }
        }
    }

}
