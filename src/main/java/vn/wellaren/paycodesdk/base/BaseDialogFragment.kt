/*
 * Base for dialog fragments whose subclasses supply a layout resource and may override theme,
 * width and height. onCreateDialog builds the dialog, with the given theme when it is nonzero, and
 * gives it a cancel listener that does nothing. setupDialog then sizes the window, and
 * onCreateView inflates the layout. Once the activity exists, onActivityCreated sets how the
 * dialog can be dismissed.
 */
package vn.wellaren.paycodesdk.base

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment

abstract class BaseDialogFragment : DialogFragment() {
  @get:LayoutRes
  protected abstract val layoutResId: Int

  @get:StyleRes
  protected open val themeResId: Int = 0

  /** The layout params width, WRAP_CONTENT by default. */
  protected open val width: Int = ViewGroup.LayoutParams.WRAP_CONTENT

  /** The layout params height, WRAP_CONTENT by default. */
  protected open val height: Int = ViewGroup.LayoutParams.WRAP_CONTENT

  /** DisplayMetrics of Activity. */
  val displayMetrics: DisplayMetrics by lazy {
    // Filled from the host activity's default display on first access and then cached; with no
    // activity attached, every metric stays zero.
    DisplayMetrics().also { activity?.windowManager?.defaultDisplay?.getMetrics(it) }
  }

  override fun setupDialog(
    dialog: Dialog,
    style: Int
  ) {
    super.setupDialog(dialog, style)
    // The decor goes in first: installed later, it would reset a floating window to WRAP_CONTENT.
    dialog.window?.decorView
    // Width and height are read here, so subclass overrides that depend on displayMetrics need an
    // attached activity by this point.
    dialog.window?.setLayout(width, height)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // Zero means no theme was chosen, so DialogFragment builds its own default dialog.
    val dialog = if (themeResId != 0) {
      Dialog(requireNotNull(context), themeResId)
    } else {
      super.onCreateDialog(savedInstanceState)
    }

    dialog.setOnCancelListener(NoOpCancelListener)

    return dialog
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // attachToRoot is false because DialogFragment puts the returned view into the dialog itself.
    return inflater.inflate(layoutResId, container, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // Runs after onCreateDialog, when the dialog exists; it stays null if the fragment is not
    // shown as a dialog.
    dialog?.setCancelable(false)
    dialog?.setCanceledOnTouchOutside(true)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  /**
   * A cancel listener that does nothing.
   */
  private object NoOpCancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {}
  }
}
