package vn.wellaren.paybillsdk.c

import android.view.View
import vn.wellaren.core.ext.gone
import vn.wellaren.core.ext.visible

/**
 * The show/hide helpers (vn.wellaren.core.ext) in the object form the alert and picker views call.
 */
object ViewVisibility {
    fun setVisible(v: View) = v.visible()

    fun setGone(v: View) = v.gone()
}
