/*
 * Base RecyclerView adapter that shows a mutable list of items with one layout. Subclasses supply
 * layoutId and bindItem. onCreateViewHolder inflates the layout into an ItemViewHolder and calls
 * initHolder once per holder, and onBindViewHolder goes through bindHolder to bindItem with the
 * item at that position.
 */
package vn.wellaren.paycodesdk.base

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * The list passed in is used as is, so setItems clears and refills the caller's own list.
 */
abstract class BaseListAdapter<Item>(
  val items: MutableList<Item>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  protected abstract val layoutId: Int

  open fun getItem(position: Int): Item = items[position]

  open fun setItems(newList: List<Item>) {
    items.clear()
    items.addAll(newList)
    // Redraws every row, since no diff is computed.
    notifyDataSetChanged()
  }

  protected abstract fun bindItem(holder: ItemViewHolder<Item>, item: Item, pos: Int)

  protected open fun initHolder(holder: ItemViewHolder<Item>) {}

  open fun bindHolder(holder: ItemViewHolder<Item>, pos: Int) {
    bindItem(holder, items[pos], pos)
  }

  override fun getItemCount() = items.size

  @Suppress("UNCHECKED_CAST")
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
    bindHolder(holder as ItemViewHolder<Item>, position)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
    return ItemViewHolder<Item>(view).also { initHolder(it) }
  }

}
