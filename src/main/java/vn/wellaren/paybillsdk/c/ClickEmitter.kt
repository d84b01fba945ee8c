package vn.wellaren.paybillsdk.c

import android.view.View
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposables

/**
 * Emits true for every click while the stream is live.
 */
internal class ClickEmitter(private val emitter: ObservableEmitter<Boolean>) : View.OnClickListener {
    override fun onClick(v: View) {
        // Once the stream is disposed, the click listener is removed instead of emitting
        if (!emitter.isDisposed)
            emitter.onNext(true)
        else
            emitter.setDisposable(Disposables.fromAction(ClickDisposer(v)))
    }
}
