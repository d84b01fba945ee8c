/*
 * Lists the given items in a bottom search dialog and passes the tapped item to the callback. The
 * adapter is built in onCreateView and shares the bitmap cache passed in. Once the view is laid
 * out, a posted task connects the search text to the adapter's filter and sets the title and the
 * search field's visibility. onDestroyView disconnects the watcher and releases the adapter before
 * clearing the cached views.
 */
package vn.wellaren.paybillsdk.ui.provider

import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.DefaultItemAnimator

import vn.wellaren.core.widget.WellarenTextView
import vn.wellaren.paybillsdk.R
import vn.wellaren.paybillsdk.c.ViewVisibility
import vn.wellaren.paybillsdk.d.EmptyTextWatcher
import vn.wellaren.paybillsdk.data.model.WellarenDialogItem
import vn.wellaren.paybillsdk.data.model.Provider
import vn.wellaren.paybillsdk.data.model.Service
import vn.wellaren.paybillsdk.ui.base.BottomSearchDialog

/**
 * A [BottomSearchDialog] that shows a list of items from which the user can pick one.
 * The list can be filtered by typing in the search view.
 */
class SelectDialogFragment(
    private val items: List<WellarenDialogItem>,
    private val cache: MutableMap<String, Bitmap?>,
    private val callback: (WellarenDialogItem) -> Unit
) : BottomSearchDialog() {
    /**
     * For the system, which recreates the fragment without arguments; the items and callback
     * cannot be saved, so a recreated dialog lists nothing.
     */
    constructor() : this(emptyList(), mutableMapOf(), {})

    private val animation by lazy {
        AnimationUtils.loadLayoutAnimation(requireContext(), R.anim.layout_animation_from_right)
    }

    private var textWatcher: EmptyTextWatcher? = null

    private var adapter: SelectItemAdapter? = null

    private var dismissCallback: (() -> Unit)? = null

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Checks the map first, then the fragment's view, and stores only a view that was found. It
     * returns null while there is no view, and a stored view stays until clearCachedViews runs.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        return viewCache!![id]
                ?: view?.findViewById<View>(id)?.apply { viewCache!![id] = this }
    }

    override fun clearCachedViews() {
        viewCache?.clear()
    }

    /**
     * The search field shows only when the full list, not the filtered one, has more than 10
     * items: 11 items show it, 10 hide it. The title follows the type of the first displayed item
     * and is blank for other types. It stays unchanged when the filtered list is empty. This must
     * run after onCreateView, because the adapter is asserted non-null.
     */
    fun updateSelectTitle() {
        val countItems = adapter?.countItems()!!
        if (countItems > 10) ViewVisibility.setVisible(searchView) else ViewVisibility.setGone(searchView)
        if (adapter?.itemCount!! > 0) {
            val firstItem = adapter?.getItem(0)
            val title = when (firstItem) {
                is Service -> getString(R.string.select_service)
                is Provider -> getString(R.string.select_provider)
                else -> ""
            }
            (findCachedView(R.id.tv_select_provider) as WellarenTextView).setText(title)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val parentView = super.onCreateView(inflater, container, savedInstanceState)

        adapter = SelectItemAdapter(items, cache).apply {
            // Clearing the search text makes the watcher filter with an empty string, which
            // matches every item, before the callback receives the item.
            setItemClickListener {
                searchView.setText("")
                callback(it)
            }
        }

        recyclerView.setHasFixedSize(true)
        (recyclerView.itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations = false
        recyclerView.adapter = adapter

        return parentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Posted so the watcher and the title are set up only after the view has been attached and
        // laid out.
        view.post {
            textWatcher = object : EmptyTextWatcher() {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    adapter?.filter?.filter(s)
                }
            }
            searchView.addTextChangedListener(textWatcher)
            updateSelectTitle()
        }
    }

    override fun onDestroyView() {
        // Detaching and releasing the adapter drops the click listener and the pending image
        // loads, so none of them reaches the destroyed view.
        textWatcher?.let { searchView.removeTextChangedListener(it) }
        recyclerView.layoutAnimation = null
        recyclerView.adapter = null
        adapter?.release()
        adapter = null
        super.onDestroyView()
        clearCachedViews()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Runs before the base dismissal whenever a dismiss callback is stored.
        dismissCallback?.invoke()
        super.onDismiss(dialog)
    }
}
