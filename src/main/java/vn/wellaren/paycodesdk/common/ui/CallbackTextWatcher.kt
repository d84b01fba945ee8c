/*
 * Passes each text change to a callback as a String, after a 150 ms delay on the main thread.
 */
package vn.wellaren.paycodesdk.common.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import vn.wellaren.paycodesdk.common.text.SimpleTextWatcher

/**
 * Callback text-changed.
 *
 * @property callback Callback text-changed.
 */
class CallbackTextWatcher(private val callback: (String) -> Unit) : SimpleTextWatcher() {

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Every change launches its own coroutine, so one callback fires per change, 150 ms later.
        CoroutineScope(Dispatchers.Main).launch {
            delay(150)
            callback.invoke(s.toString())
        }
    }
}
