/*
 * Base RecyclerView adapter over a caller-supplied mutable list. Each view holder is inflated from
 * the subclass's item layout and initialized once through onInit, and replaceItems swaps the
 * list's contents in place and redraws every row.
 */
package vn.wellaren.paybillsdk.ui.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

abstract class BaseListAdapter<Item>(val items: MutableList<Item>) :
    RecyclerView.Adapter<ItemViewHolder<Item>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<Item> {
        return LayoutInflater.from(parent.context).inflate(getItemLayoutId(), parent, false)
            .let { ItemViewHolder<Item>(it) }
            .also { it.onInit() }
    }

    @LayoutRes
    protected abstract fun getItemLayoutId(): Int

    protected abstract fun ItemViewHolder<Item>.onInit()

    protected abstract fun ItemViewHolder<Item>.onBind(item: Item, position: Int)

    /**
     * Changes the same list object passed to the constructor, so callers holding that list see the
     * new contents.
     */
    open fun replaceItems(newList: List<Item>) {
        items.clear()
        items.addAll(newList)
        notifyDataSetChanged()
    }

}
