/*
 * Pairs a RecyclerView view holder with its bound item and position; position is NO_POSITION until
 * something sets it.
 */
package vn.wellaren.paycodesdk.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemViewHolder<Item>(itemView: View) : RecyclerView.ViewHolder(itemView) {
  @JvmField
  var item: Item? = null
  @JvmField
  var position: Int = RecyclerView.NO_POSITION
}
