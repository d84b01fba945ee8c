package vn.wellaren.paybillsdk.ui.provider

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import vn.wellaren.core.util.Ln
import vn.wellaren.core.widget.WellarenTextView
import vn.wellaren.paybillsdk.WellarenPaybillSDK
import vn.wellaren.paybillsdk.R
import vn.wellaren.paybillsdk.c.ViewVisibility
import vn.wellaren.paybillsdk.data.model.WellarenDialogItem
import vn.wellaren.paybillsdk.ui.service.ImageService

/**
 * A [RecyclerView.Adapter] to be used by [SelectDialogFragment].
 *
 * This adapter uses a 'filter' to filter data to be displayed. When the returned [Filter] object
 * finishes filtering data set, it will call publishResults of the object. This class overrides the
 * method to set data set to be displayed.
 *
 * @see SelectItemViewHolder
 */
class SelectItemAdapter(
    private val items: List<WellarenDialogItem>,
    private val imageCache: MutableMap<String, Bitmap?>
) : RecyclerView.Adapter<SelectItemAdapter.SelectItemViewHolder>(), Filterable {
    /**
     * Created on first use, so building the adapter does not touch the SDK instance.
     */
    private val imageService: ImageService by lazy { WellarenPaybillSDK.getInstance().paybillImageService }

    private val itemFilter = ItemFilter()

    override fun getFilter(): Filter = itemFilter

    /**
     * Starts as the full list; each filter result replaces it, while items is never modified.
     */
    private var displayedItems = items

    private val imageDisposable = CompositeDisposable()

    private var itemClickListener: ((WellarenDialogItem) -> Unit)? = null

    init {
        // Ids are positions in the current displayed list, so an id refers to a different item
        // after filtering.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int = displayedItems.size

    /**
     * Counts the unfiltered items, unlike getItemCount.
     */
    fun countItems(): Int = items.size

    /**
     * Every position is its own view type, so a holder is reused only for the same position.
     */
    override fun getItemViewType(position: Int) = position

    override fun getItemId(position: Int) = position.toLong()

    fun getItem(position: Int) = displayedItems[position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectItemViewHolder =
        SelectItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.paybill_item_select_bottom, parent, false))

    override fun onBindViewHolder(holder: SelectItemViewHolder, position: Int) {
        holder.bind(displayedItems[position])
    }

    fun setItemClickListener(listener: (WellarenDialogItem) -> Unit) {
        this.itemClickListener = listener
    }

    /**
     * Called when the view is destroyed; drops the listener and the stored image subscriptions.
     */
    fun release() {
        itemClickListener = null
        imageDisposable.clear()
    }

    inner class SelectItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val nameView = view.findViewById(R.id.tv_supplier_name) as WellarenTextView
        private val logoView = view.findViewById(R.id.iv_supplier_logo) as AppCompatImageView
        private val stateView = view.findViewById(R.id.iv_select_state) as AppCompatImageView

        init {
            logoView.setImageResource(R.drawable.ic_place_holder)
            view.setOnClickListener {
                // Looks up the item at click time, so the click matches the list shown now,
                // filtered or not. Until the next layout after a data change there is no position.
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    itemClickListener?.invoke(displayedItems[bindingAdapterPosition])
                }
            }
        }

        /**
         * The image of the item bound last; a load for an earlier item of this holder shows
         * nothing.
         */
        private var boundImage: String? = null

        fun bind(item: WellarenDialogItem) {
            boundImage = item.itemImage
            if (item.isSelected) ViewVisibility.setVisible(stateView) else ViewVisibility.setGone(stateView)
            nameView.text = item.itemName
            // Keyed by image URL. A stored null marks a failed load, but it reads the same as a
            // miss, so that image is requested again.
            val image = imageCache[item.itemImage]
            if (image != null) {
                logoView.setImageBitmap(image)
            } else {
                // Every load's subscription is kept for release.
                imageDisposable.add(
                    Observable.just(item.itemImage)
                        .flatMap { url ->
                            imageService.loadImageWithoutCache(url, 36, 36)
                                .subscribeOn(Schedulers.io())
                                .map { bitmap -> url to bitmap }
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            {
                                if (it.first == boundImage) {
                                    logoView.setImageBitmap(it.second)
                                }
                                // Cached so later binds of the same URL skip the network.
                                imageCache[it.first] = it.second
                            },
                            {
                                Ln.w(it)
                                // On failure the placeholder stays, and the null entry is recorded
                                // under the URL.
                                if (item.itemImage == boundImage) {
                                    logoView.setImageResource(R.drawable.ic_place_holder)
                                }
                                imageCache[item.itemImage] = null
                            }
                        ))
            }
        }
    }

    private inner class ItemFilter : Filter() {
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val filterResults = FilterResults()

            val matchedItems = ArrayList<WellarenDialogItem>()
            for (item in items) {
                // Case-insensitive substring match on the name, so an empty constraint matches
                // every item.
                if (item.itemName.contains(constraint, true)) matchedItems.add(item)
            }
            filterResults.values = matchedItems
            filterResults.count = matchedItems.size

            return filterResults
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            displayedItems = results.values as MutableList<WellarenDialogItem>
            // The whole list is rebound because the old and new lists are not diffed.
            notifyDataSetChanged()
        }
    }
}
