/*
 * Shows card-type suppliers in a RecyclerView as selectable rows, each with a name, a logo loaded
 * remotely and a check mark on the chosen one, and lets a name search narrow the rows. The full
 * list lives in the base adapter's items, while filterList holds the rows on screen. Row count,
 * lookup and binding read filterList, but selection and the filter itself read items. A click
 * selects by code across the full list, redraws the rows and then passes the item to onItemClick.
 */
package vn.wellaren.paycodesdk.ui.supplier

import android.widget.Filter
import android.widget.Filterable
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import vn.wellaren.core.ext.gone
import vn.wellaren.core.ext.visible
import vn.wellaren.core.widget.WellarenImageView
import vn.wellaren.core.widget.WellarenTextView
import vn.wellaren.paycodesdk.WellarenPaycodeSDK
import vn.wellaren.paycodesdk.R
import vn.wellaren.paycodesdk.base.BaseListAdapter
import vn.wellaren.paycodesdk.base.ItemViewHolder
import vn.wellaren.paycodesdk.data.model.CardTypeItem

internal class SupplierAdapter(list: MutableList<CardTypeItem>) : BaseListAdapter<CardTypeItem>(list), Filterable {

    override val layoutId: Int
        get() = R.layout.pc_item_select_supplier
    var onItemClick: ((item: CardTypeItem) -> Unit)? = null
    /**
     * Rows currently on screen. It starts as the whole list and is replaced by each filter run or
     * setItems call.
     */
    private var filterList: List<CardTypeItem> = list
    private val filter = SupplierFilter()
    override fun getItem(position: Int): CardTypeItem {
        return filterList[position]
    }
    override fun setItems(newList: List<CardTypeItem>) {
        // A new list clears any active search, because the shown rows are reset to the whole list.
        filterList = newList
        super.setItems(newList)
    }
    override fun initHolder(holder: ItemViewHolder<CardTypeItem>) {
        holder.itemView.setOnClickListener {
            // holder.item is set only in bindItemView, so a click on a row that was never bound
            // throws IllegalStateException here.
            val item = checkNotNull(holder.item)
            selectItem(item)
            notifyDataSetChanged()
            onItemClick?.invoke(item)
        }
    }

    override fun bindHolder(holder: ItemViewHolder<CardTypeItem>, position: Int) {
        bindItemView(holder, filterList[position], position)
    }

    override fun bindItem(holder: ItemViewHolder<CardTypeItem>, item: CardTypeItem, position: Int) {
        bindItemView(holder, item, position)
    }

    /**
     * Both bind paths share this method. It stores the item and position on the holder so that the
     * click listener and the logo check below can read them.
     */
    private fun bindItemView(holder: ItemViewHolder<CardTypeItem>, item: CardTypeItem, position: Int) {
        holder.item = item
        holder.position = position
        if (item.selected) {
            holder.itemView.findViewById<AppCompatImageView>(R.id.iv_select_state).visible()
        } else {
            holder.itemView.findViewById<AppCompatImageView>(R.id.iv_select_state).gone()
        }
        holder.itemView.findViewById<WellarenTextView>(R.id.tv_supplier_name).text = item.cardTypeName
        // The logo is fetched in a coroutine on the main dispatcher. A null result shows the
        // placeholder drawable instead.
        CoroutineScope(Dispatchers.Main).launch {
            val logo = WellarenPaycodeSDK.getInstance().imageService.loadImage(item.logoUrl.toString())
            // A row rebound to another supplier meanwhile keeps that supplier's logo.
            if (holder.item !== item) return@launch
            logo?.let{
                holder.itemView.findViewById<WellarenImageView>(R.id.iv_supplier_logo).setImageBitmap(it)
            }?: run{
                holder.itemView.findViewById<WellarenImageView>(R.id.iv_supplier_logo).setImageResource(R.drawable.pc_icon_placeholder)
            }
        }
    }
    /**
     * Marks each item in the full list whose cardTypeCode equals the given one. Rows hidden by a
     * search are updated too, and items that share a code are all marked selected.
     */
    fun selectItem(item: CardTypeItem) {
        items.forEach { supplier ->
            supplier.selected = supplier.cardTypeCode == item.cardTypeCode
        }
        notifyDataSetChanged()
    }

    /**
     * Searches the full list, so a selection hidden by the current filter is still returned.
     * Returns null when nothing is selected.
     */
    fun getSelectedItem(): CardTypeItem? {
        return items.firstOrNull { supplier -> supplier.selected }
    }

    override fun getFilter(): Filter {
        return filter
    }

    inner class SupplierFilter : Filter() {
        /**
         * Keeps items whose name contains the constraint, ignoring case. For example "ab" keeps
         * "Cab" and "ABC", and an empty constraint keeps every item. Android runs this method on a
         * worker thread and publishResults on the UI thread.
         */
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val filteredList = items.filter { cardType ->
                cardType.cardTypeName.toString().contains(constraint, ignoreCase = true)
            }
            val result = FilterResults()
            result.values = filteredList
            result.count = filteredList.size
            return result
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // The list built in performFiltering replaces the shown rows, and every row is
            // redrawn.
            filterList = results.values as List<CardTypeItem>
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return filterList.size
    }

    /**
     * Every holder is cast to ItemViewHolder and bound from filterList, so positions refer to
     * filtered rows.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as ItemViewHolder<CardTypeItem>, position)
    }
}
