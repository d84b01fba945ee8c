package vn.wellaren.paybillsdk.util

import android.util.DisplayMetrics
import android.util.TypedValue

object DensityUtils {
    /**
     * Density-independent pixels to whole pixels, e.g. 42 dp at density 2.0 gives 84 px.
     */
    fun dpToPx(dp: Int, dm: DisplayMetrics): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), dm).toInt()
}
