/*
 * Text watcher that sends each changed text, trimmed of surrounding whitespace, to an Rx emitter
 * until that emitter is disposed.
 */
package vn.wellaren.paybillsdk.c

import io.reactivex.ObservableEmitter
import vn.wellaren.paybillsdk.ui.widget.SimpleTextWatcher

class TextChangeEmitter(private val emitter: ObservableEmitter<String>) : SimpleTextWatcher() {
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (!emitter.isDisposed)
            emitter.onNext(s.toString().trim())
    }
}
