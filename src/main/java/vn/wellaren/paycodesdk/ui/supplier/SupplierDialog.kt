/*
 * Shows a bottom-sheet list of supplier card types that the user can search. The adapter is
 * created lazily with an empty list and outlives each view, and selectSupplier passes a choice
 * straight to it. When the search field first gets focus, the dialog grows from two thirds of the
 * screen to full height minus the status bar. show resets that one-time expansion, so each new
 * showing can expand again. Text typed into the search field filters the adapter after a short
 * delay.
 */
package vn.wellaren.paycodesdk.ui.supplier

import android.animation.ValueAnimator
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.EditText
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import vn.wellaren.core.ext.gone
import vn.wellaren.core.ext.visible
import vn.wellaren.paycodesdk.R
import vn.wellaren.paycodesdk.base.BottomDialogFragment
import vn.wellaren.paycodesdk.common.ui.setOnTextChanged
import vn.wellaren.paycodesdk.data.model.CardTypeItem
import kotlin.math.ceil

internal class SupplierDialog : BottomDialogFragment() {

    /**
     * Stays true until the first search-field focus of the current showing, and show sets it back
     * to true.
     */
    private var pendingExpand = true

    /**
     * Created on first access, not per view, so it keeps its items and selection across view
     * recreation.
     */
    val adapter by lazy(AdapterFactory)

    /**
     * Each access looks the view up again through requireView, so these work only between
     * onViewCreated and onDestroyView.
     */
    private val rcv_data get() = requireView().findViewById<RecyclerView>(R.id.rcv_data)
    private val btn_close get() = requireView().findViewById<View>(R.id.btn_close)
    private val et_search get() = requireView().findViewById<EditText>(R.id.et_search)

    fun selectSupplier(supplier: CardTypeItem) {
        adapter.selectItem(supplier)
    }

    override val layoutResId: Int get() = R.layout.pc_layout_dialog_suppliers

    override fun onDestroyView() {
        // The adapter outlives the view, so the destroyed RecyclerView is unhooked from it before
        // teardown.
        rcv_data.adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btn_close.setOnClickListener { dismiss() }

        // Expand the dialog to full height (minus the status bar) the first time search gets focus
        et_search.onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
            if (pendingExpand) {
                pendingExpand = false
                // Removing the listener keeps later focus changes from starting the animation
                // again.
                et_search.onFocusChangeListener = null

                // Taken as the collapsed height, e.g. 1920 px gives 1920 * 2 / 3 = 1280.
                val currentHeight = displayMetrics.heightPixels * 2 / 3
                val ctx = context!!
                val statusBarId = ctx.resources.getIdentifier("status_bar_height", "dimen", "android")
                val statusBarHeight = if (statusBarId > 0) {
                    ctx.resources.getDimensionPixelSize(statusBarId)
                } else {
                    // Default status bar height in dp when the system dimension is unavailable
                    val heightDp = if (Build.VERSION.SDK_INT >= 23) 24f else 25f
                    // For example, 24 dp at density 2.625 gives 63 px.
                    ceil(heightDp * ctx.resources.displayMetrics.density).toInt()
                }
                // With 1920 px and 63 px, the window animates from 1280 to 1857 px in 150 ms.
                val expandedHeight = displayMetrics.heightPixels - statusBarHeight
                ValueAnimator.ofInt(currentHeight, expandedHeight).apply {
                    duration = 150
                    interpolator = AccelerateInterpolator()
                    addUpdateListener {
                        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, it.animatedValue as Int)
                    }
                    start()
                }
            }
        }

        rcv_data.adapter = adapter
        et_search.setOnTextChanged(SearchChangeHandler())
        // The items are checked only when the view is created, so search shows only if there are
        // more than 10, e.g. 11.
        if (adapter.items.size > 10) {
            et_search.visible()
        } else {
            et_search.gone()
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Returning early avoids adding the same fragment twice.
        if (isAdded) return
        pendingExpand = true
        super.show(manager, tag)
    }

    private inner class SearchChangeHandler : (String) -> Unit {
        override fun invoke(key: String) {
            // Each change starts its own coroutine and none is cancelled, so typing "ab" filters
            // by "a" and then by "ab", each 150 ms later.
            CoroutineScope(Dispatchers.Main).launch {
                delay(150)
                adapter.filter.filter(key)
            }
        }
    }

    private class SupplierSelectHandler(
        private val dialog: SupplierDialog,
        private val onSelect: (CardTypeItem) -> Unit
    ) : (CardTypeItem) -> Unit {
        /**
         * Calls the caller's callback first, then clears the search text and dismisses.
         */
        override fun invoke(item: CardTypeItem) {
            onSelect(item)
            dialog.et_search.setText(null)
            dialog.dismiss()
        }
    }

    private object AdapterFactory : () -> SupplierAdapter {
        override fun invoke(): SupplierAdapter = SupplierAdapter(ArrayList<CardTypeItem>())
    }
}
