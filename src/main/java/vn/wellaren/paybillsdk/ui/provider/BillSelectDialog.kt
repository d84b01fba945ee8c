/*
 * A bottom search dialog that lists a provider's bills and loads the provider's item image as the
 * shared row logo. When a bill is tapped, it passes that bill to the callback given to newInstance
 * and then dismisses itself. The adapter is created lazily by ensureAdapter, so setBills can fill
 * it before the view exists. onViewCreated then attaches the adapter, connects the search text to
 * the adapter filter and starts the image load. onDestroyView undoes this and drops the adapter,
 * so a recreated view starts with an empty list.
 */
package vn.wellaren.paybillsdk.ui.provider

import android.os.Bundle
import android.view.View
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import vn.wellaren.core.widget.WellarenTextView
import vn.wellaren.paybillsdk.WellarenPaybillSDK
import vn.wellaren.paybillsdk.R
import vn.wellaren.core.ext.gone
import vn.wellaren.core.ext.visible
import vn.wellaren.paybillsdk.d.EmptyTextWatcher
import vn.wellaren.paybillsdk.data.model.Bill
import vn.wellaren.paybillsdk.data.model.Provider
import vn.wellaren.paybillsdk.ui.base.BottomSearchDialog
import vn.wellaren.paybillsdk.ui.service.ImageService

class BillSelectDialog : BottomSearchDialog() {

    private var title: String = ""
    private var adapter: BillListAdapter? = null
    private var textWatcher: EmptyTextWatcher? = null
    private var imageDisposable: Disposable? = null
    private var provider: Provider? = null
    private val imageServiceLazy: Lazy<ImageService> = lazy {
        WellarenPaybillSDK.getInstance().paybillImageService
    }

    private val imageService get() = imageServiceLazy.value

    companion object {
        fun newInstance(
            provider: Provider?,
            callback: (Bill) -> Unit
        ): BillSelectDialog {
            val dialog = BillSelectDialog()
            dialog.onBillSelected = callback
            dialog.provider = provider
            return dialog
        }
    }

    private var onBillSelected: ((Bill) -> Unit)? = null

    fun setTitle(title: String) {
        this.title = title
    }

    fun setBills(list: List<Bill>) {
        ensureAdapter()?.replaceItems(list.toMutableList())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs later on the view's message queue. Bills given through setBills before this point
        // are already in the adapter, so the count check below sees them.
        view.post {
            recyclerView.adapter = ensureAdapter()
            textWatcher = object : EmptyTextWatcher() {
                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    ensureAdapter()?.filter?.filter(s)
                }
            }
            searchView.addTextChangedListener(textWatcher)
            // The search field is shown only for more than 10 bills: 11 shows it and exactly 10
            // hides it. The count comes from items, the full list, not the filtered one.
            if (ensureAdapter()?.items?.size!! > 10) {
                searchView.visible()
            } else {
                searchView.gone()
            }

            view.findViewById<WellarenTextView>(R.id.tv_select_provider).text = title
        }
        // The click listener and the image load are set up at once, not inside the posted block.
        ensureAdapter()?.let { billAdapter ->
            billAdapter.setOnItemClick {
                // Clearing the search text fires the watcher, which refilters with an empty
                // constraint before the callback runs and the dialog dismisses.
                searchView.setText("")
                onBillSelected?.invoke(it)
                dismiss()
            }

            // A provider with no itemImage loads an empty URL. loadImage runs on the io scheduler
            // and its result is applied on the main thread. Any error falls back to the
            // placeholder through setLogo(null).
            imageDisposable = Observable.just(provider?.itemImage ?: "")
                .flatMap { url ->
                    imageService.loadImage(url).subscribeOn(Schedulers.io())
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    billAdapter.setLogo(result)
                }, {
                    billAdapter.setLogo(null)
                })
        }
    }

    override fun onDestroyView() {
        textWatcher?.let { searchView.removeTextChangedListener(it) }
        // Disposing stops a pending image load from calling setLogo on an adapter that is about to
        // be discarded.
        imageDisposable?.dispose()
        imageDisposable = null
        recyclerView.layoutAnimation = null
        recyclerView.adapter = null
        // ensureAdapter returns the existing adapter here, because the field is only cleared on
        // the next line.
        ensureAdapter()?.clearListener()
        adapter = null
        super.onDestroyView()
    }

    /**
     * Creates an empty adapter on first use; it never returns null even though the return type is
     * nullable.
     */
    private fun ensureAdapter(): BillListAdapter? {
        if (adapter == null) {
            adapter = BillListAdapter(mutableListOf())
        }
        return adapter
    }
}
