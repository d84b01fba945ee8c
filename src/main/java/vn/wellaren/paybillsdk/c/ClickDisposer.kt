/*
 * Rx Action that clears a view's click listener when run.
 */
package vn.wellaren.paybillsdk.c

import android.view.View
import io.reactivex.functions.Action

internal class ClickDisposer(private val v: View) : Action {
    override fun run() {
        v.setOnClickListener(null)
    }
}
