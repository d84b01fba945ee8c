/*
 * Groups dialog click adapters: two listeners forward the clicked button or item index to a
 * lambda, and NoOpItemListener is a lambda that ignores it.
 */
package vn.wellaren.paycodesdk.common.ui

import android.content.DialogInterface

class DialogListeners {

    /**
     * The dialog argument is dropped; only which reaches callback.
     */
    class DialogClickListener(private val callback: (which: Int) -> Unit) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            callback.invoke(which)
        }
    }

    class DialogActionListener(private val callback: (which: Int) -> Unit) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            callback.invoke(which)
        }
    }

    object NoOpItemListener : Function1<Int, Unit> {
        override fun invoke(which: Int) {
            // do nothing
        }
    }
}
