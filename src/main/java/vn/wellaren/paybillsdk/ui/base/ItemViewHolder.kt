/*
 * RecyclerView holder that keeps a mutable, initially null item.
 */
package vn.wellaren.paybillsdk.ui.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemViewHolder<Item>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var item: Item? = null
}
