/*
 * Concrete adapter that hands row binding and clicks to lambdas, each given the item at the row's
 * position in the list.
 */
package vn.wellaren.paybillsdk.ui.list

import android.view.View

class ListAdapter<T>(private val items: List<T>, layoutResId: Int, private val bindHolder: (View, T) -> Unit,
                     private val itemClick: (T) -> Unit)
    : BaseListAdapter<T>(items, layoutResId) {

    override fun onItemClick(itemView: View, position: Int) {
        itemClick(items[position])
    }


    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        bindHolder(holder.itemView, items[position])
    }
}
