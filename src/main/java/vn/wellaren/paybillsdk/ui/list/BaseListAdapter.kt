/*
 * Base RecyclerView adapter that inflates one fixed layout for every row and turns row clicks into
 * onItemClick calls. The item count follows the list passed in.
 */
package vn.wellaren.paybillsdk.ui.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseListAdapter<T>(private val items: List<T>, private val layoutResId: Int)
    : RecyclerView.Adapter<BaseListAdapter.ListViewHolder>() {

    protected abstract fun onItemClick(itemView: View, position: Int)

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        val holder = ListViewHolder(itemView)
        // The listener is set once per holder and reads the position at click time, so it stays
        // correct after rows move.
        holder.itemView.setOnClickListener {
            val adapterPosition = holder.adapterPosition
            // Clicks during removal or a pending layout have no position and are ignored.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return@setOnClickListener
            }
            val view = holder.itemView
            onItemClick(view, adapterPosition)
        }
        return holder
    }

    class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
