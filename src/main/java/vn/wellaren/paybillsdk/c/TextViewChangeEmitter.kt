/*
 * Sends each text change, trimmed, into an Rx emitter; once the emitter is disposed, further
 * changes are dropped without emitting.
 */
package vn.wellaren.paybillsdk.c

import io.reactivex.ObservableEmitter
import vn.wellaren.paybillsdk.ui.widget.SimpleTextWatcher

class TextViewChangeEmitter(private val emitter: ObservableEmitter<String>) : SimpleTextWatcher() {
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (!emitter.isDisposed)
            emitter.onNext(s.toString().trim())
    }
}
