/*
 * Configures a RecyclerView in one call: it sets the layout manager, then builds a ListAdapter
 * over the items, installs it and returns it. By default, clicks do nothing and rows stack
 * vertically.
 */
package vn.wellaren.paybillsdk.ui.list

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

fun <T> RecyclerView.setUp(items: List<T>,
                           layoutResId: Int,
                           bindHolder: (View, T) -> Unit,
                           itemClick: (T) -> Unit = {},
                           manager: RecyclerView.LayoutManager = LinearLayoutManager(context)
): ListAdapter<T> {
    layoutManager = manager
    val adapter = ListAdapter(items, layoutResId, bindHolder, itemClick)
    setAdapter(adapter)
    return adapter
}
