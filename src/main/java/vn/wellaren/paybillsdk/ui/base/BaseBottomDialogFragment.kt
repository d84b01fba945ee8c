/*
 * Base for dialog fragments whose content comes from a subclass layout. onCreateDialog picks a
 * themed or default dialog with a cancel listener that does nothing, onCreateView inflates the
 * layout and hands it to setupViews, and setupDialog sizes the window from dialogWidth and
 * dialogHeight. Subclasses also get the screen height and a context wrapped in the SDK's language.
 */
package vn.wellaren.paybillsdk.ui.base

import android.app.Dialog
import android.content.ContextWrapper
import android.content.DialogInterface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import vn.wellaren.core.ext.wrap
import vn.wellaren.paybillsdk.WellarenPaybillSDK

abstract class BaseBottomDialogFragment : DialogFragment() {

    /**
     * Filled from the activity's display on first use and then cached; if no activity is attached
     * at that moment, the fields stay zero.
     */
    private val displayMetrics by lazy {
        DisplayMetrics().apply {
            activity?.windowManager?.defaultDisplay?.getMetrics(this)
        }
    }

    /**
     * Zero means no theme of its own, so onCreateDialog falls back to DialogFragment's dialog.
     */
    @StyleRes
    protected open val themeResId: Int = 0

    protected open val dialogWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT

    protected open val dialogHeight: Int = ViewGroup.LayoutParams.WRAP_CONTENT

    @LayoutRes
    protected abstract fun getLayoutResId(): Int

    protected abstract fun setupViews(view: View)

    protected fun getScreenHeight() = displayMetrics.heightPixels

    protected fun getWrappedContext() =
        wrap(ContextWrapper(context), WellarenPaybillSDK.getInstance().paybillConfig.language)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return (if (themeResId != 0)
            Dialog(requireContext(), themeResId)
        else
            super.onCreateDialog(savedInstanceState)).apply {
            setOnCancelListener(NoOpCancelListener)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(getLayoutResId(), container, false).apply {
            setupViews(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

    private object NoOpCancelListener : DialogInterface.OnCancelListener {
        override fun onCancel(di: DialogInterface?) {
            // NO-OP
        }
    }

    /**
     * Does not call super, so only the window size is set here; both values default to
     * WRAP_CONTENT unless a subclass overrides them.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        val dialogWindow = dialog.window
        dialogWindow?.setLayout(dialogWidth, dialogHeight)
    }

    open fun clearCachedViews() {
    }
}
