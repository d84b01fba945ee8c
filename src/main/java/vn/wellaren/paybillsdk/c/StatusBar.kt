/*
 * Gets the status bar height from the system dimen, and falls back to 24 or 25 dp scaled by
 * density and rounded up. runCatchingAndLog logs each caught Exception and passes it to onError.
 */
package vn.wellaren.paybillsdk.c

import android.content.Context
import android.os.Build
import vn.wellaren.paybillsdk.util.Ln
import kotlin.math.ceil

internal val Context.statusBarHeight: Int
  get() = resources.run {
    val resourceId = getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
      getDimensionPixelSize(resourceId)
    } else {
      // For example, 24 at density 2.625 gives 63 px.
      val offset = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 24 else 25
      ceil(offset * displayMetrics.density).toInt()
    }
  }

fun runCatchingAndLog(onError: ((Exception) -> Unit)? = null, body: () -> Unit) {
  try {
    body()
  } catch (e: Exception) {
    Ln.d(e)
    e.also { onError?.invoke(e) }
  }
}
