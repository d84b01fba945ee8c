/*
 * Shows Bill rows that all use one shared logo bitmap, and lets the user narrow the rows with a
 * case-insensitive name search. The adapter keeps two lists. The base adapter's items holds
 * everything, and displayedItems is what counting and binding read. replaceItems resets both
 * lists, while the filter rebuilds only displayedItems from items. A row click passes the bound
 * Bill to the listener set by setOnItemClick.
 */
package vn.wellaren.paybillsdk.ui.provider

import android.graphics.Bitmap
import android.widget.Filter
import android.widget.Filterable
import androidx.appcompat.widget.AppCompatImageView
import vn.wellaren.core.ext.visible
import vn.wellaren.core.widget.WellarenTextView
import vn.wellaren.paybillsdk.R
import vn.wellaren.paybillsdk.data.model.Bill
import vn.wellaren.paybillsdk.ui.base.BaseListAdapter
import vn.wellaren.paybillsdk.ui.base.ItemViewHolder

/**
 * Adapter for 'search' function on [BillSelectDialog]
 *
 */
internal class BillListAdapter(newList: MutableList<Bill>) : BaseListAdapter<Bill>(newList), Filterable {
    /**
     * The subset currently shown. It starts as the constructor list and is replaced by
     * replaceItems or by a filter result.
     */
    private var displayedItems: List<Bill> = newList
    /**
     * One bitmap is shared by every row; null makes each row show the placeholder drawable.
     */
    private var logo: Bitmap? = null

    private var onItemClick: ((Bill) -> Unit)? = null

    private val billFilter = BillFilter()

    override fun getItemLayoutId(): Int = R.layout.paybill_item_select_bottom

    fun setLogo(logo: Bitmap?) {
        this.logo = logo
        notifyDataSetChanged()
    }

    /**
     * Also resets displayedItems, so a new list is not hidden behind an earlier filter result.
     */
    override fun replaceItems(newItems: List<Bill>) {
        displayedItems = newItems
        super.replaceItems(newItems)
    }

    override fun ItemViewHolder<Bill>.onInit() {
        itemView.setOnClickListener {
            // item is assigned in onBind, so requireNotNull fails only for a click on a holder
            // that was never bound.
            val bill = requireNotNull(item)
            notifyDataSetChanged()
            onItemClick?.invoke(bill)
        }
    }

    fun setOnItemClick(listener: ((Bill) -> Unit)) {
        onItemClick = listener
    }

    override fun getFilter(): Filter {
        return billFilter
    }

    fun clearListener() {
        if (onItemClick != null) {
            onItemClick = null
        }
    }

    /**
     * Counts the filtered subset, so the position passed to onBindViewHolder indexes
     * displayedItems, not items.
     */
    override fun getItemCount(): Int = displayedItems.size

    override fun onBindViewHolder(holder: ItemViewHolder<Bill>, position: Int) {
        holder.onBind(displayedItems[position], position)
    }

    override fun ItemViewHolder<Bill>.onBind(item: Bill, position: Int) {
        val view = itemView
        this.item = item
        val name = view.findViewById<WellarenTextView>(R.id.tv_supplier_name)
        name.text = item.duplicatedBillItemName

        val logoView = view.findViewById<AppCompatImageView>(R.id.iv_supplier_logo)
        logoView.visible()
        if (logo != null) {
            logoView.setImageBitmap(logo)
        } else {
            logoView.setImageResource(R.drawable.ic_place_holder)
        }
    }

    private inner class BillFilter : Filter() {
        // Filters the full item list of the base adapter, not the currently shown subset
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val filteredList = mutableListOf<Bill>()
            items.forEach {
                val name = it.duplicatedBillItemName
                if (name != null) {
                    // Case-insensitive substring match. Bills with a null name never match, and an
                    // empty constraint keeps every bill that has a name.
                    if (name.contains(constraint, true)) {
                        filteredList.add(it)
                    }
                }

            }

            return FilterResults().also {
                it.apply {
                    values = filteredList
                    count = filteredList.size
                }
            }
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // Unchecked cast; performFiltering always stores a List<Bill> in values.
            displayedItems = results.values as List<Bill>
            notifyDataSetChanged()
        }

    }
}
