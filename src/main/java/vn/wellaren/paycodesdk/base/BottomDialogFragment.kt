/*
 * Shows a base dialog pinned to the bottom of the screen, with a fixed theme, full width and two
 * thirds of the display height. The window animation and gravity are set on the dialog the base
 * class builds.
 */
package vn.wellaren.paycodesdk.base

import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.app.Dialog
import vn.wellaren.paycodesdk.R

/**
 * Custom DialogFragment which shows its Window at the bottom with a bottom style and animation.
 */
abstract class BottomDialogFragment : BaseDialogFragment() {
  
  final override val themeResId: Int
    get() = R.style.BottomDialogTheme
  
  final override val width: Int
    get() = WindowManager.LayoutParams.MATCH_PARENT
  
  final override val height: Int
    get() = displayMetrics.heightPixels * 2 / 3
  
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    return super.onCreateDialog(savedInstanceState).apply {
      window?.run {
        attributes?.windowAnimations = R.style.BottomDialogAnimation
      }
      
      window?.setGravity(Gravity.BOTTOM)
    }
  }
  
  override fun onDestroyView() {
    super.onDestroyView()
  }
}
