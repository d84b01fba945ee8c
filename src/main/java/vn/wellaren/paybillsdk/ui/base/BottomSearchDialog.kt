package vn.wellaren.paybillsdk.ui.base

import android.animation.ValueAnimator
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import vn.wellaren.paybillsdk.R
import vn.wellaren.paybillsdk.c.statusBarHeight

/**
 * Bottom-anchored search dialog with a search field, a list and a close button, sized full width
 * and two thirds of the screen high. Focus changes animate its height toward the screen height
 * minus the status bar. Destroying the view detaches the list adapter and empties the search text.
 */
open class BottomSearchDialog : BaseBottomDialogFragment() {

    lateinit var searchView: AppCompatEditText

    lateinit var recyclerView: RecyclerView

    lateinit var btnClose: AppCompatImageView

    override fun getLayoutResId() = R.layout.paybill_layout_dialog_bottom

    /**
     * Uses integer division, so a 1920-pixel screen gives 1280 pixels.
     */
    override val dialogHeight: Int
        get() = getScreenHeight() * 2 / 3

    override val dialogWidth: Int
        get() = ViewGroup.LayoutParams.MATCH_PARENT

    override fun setupViews(view: View) {
        btnClose = view.findViewById(R.id.btn_close)
        val container: RelativeLayout = view.findViewById(R.id.container)
        recyclerView = view.findViewById(R.id.rcv_data)
        searchView = view.findViewById(R.id.et_search)
        btnClose.setOnClickListener { dismiss() }
        // The search text is not restored from saved view state.
        searchView.isSaveEnabled = false
        // Grows the dialog up to the status bar on every focus change
        searchView.setOnFocusChangeListener { _, _ ->
            ValueAnimator.ofInt(
                getScreenHeight() * 2 / 3,
                getScreenHeight() - getWrappedContext().statusBarHeight
            ).apply {
                // On a 1920-pixel screen with a 72-pixel status bar, the height runs from 1280 to
                // 1848 pixels in 150 milliseconds, speeding up as it goes.
                duration = 150
                interpolator = AccelerateInterpolator()
                addUpdateListener {
                    dialog?.window?.setLayout(dialogWidth, it.animatedValue as Int)
                }
            }.start()
        }
    }

    /**
     * A nonzero theme makes the base class build a plain themed Dialog.
     */
    override val themeResId: Int
        get() = R.style.BottomDialogTheme

    override fun onDestroyView() {
        recyclerView.adapter = null
        searchView.editableText.clear()
        super.onDestroyView()
        clearCachedViews()
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        dialog.window?.setGravity(Gravity.BOTTOM)
    }
}
