package vn.wellaren.paybillsdk.c

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import io.reactivex.Observable
import io.reactivex.disposables.Disposables

/**
 * setOnClickListener replaces any earlier listener, so only the latest subscription to the same
 * view gets clicks. A null view gives a stream that never emits. Disposing the subscription
 * removes the listener.
 */
public fun observeClicks(view: View?): Observable<Boolean> =
    Observable.create { emitter ->
        view?.setOnClickListener(ClickEmitter(emitter))
        emitter.setDisposable(Disposables.fromAction { view?.setOnClickListener(null) })
    }

public fun observeEditText(editText: AppCompatEditText?): Observable<String> =
    Observable.create { e ->
        val watcher = TextChangeEmitter(e)
        editText?.addTextChangedListener(watcher)
        // Disposing the subscription removes this watcher, so the EditText stops pushing text into
        // a dead stream.
        e.setDisposable(Disposables.fromAction { editText?.removeTextChangedListener(watcher) })
    }

fun View.clicks(): Observable<Boolean> = observeClicks(this)

fun AppCompatEditText.textChanges(): Observable<String> = observeEditText(this)

fun AppCompatTextView.textChanges(): Observable<String> = observeTextView(this)

//AppCompatTextView
public fun observeTextView(textView: AppCompatTextView?): Observable<String> =
    Observable.create { e ->
        val watcher = TextViewChangeEmitter(e)
        textView?.addTextChangedListener(watcher)
        // Same as observeEditText. A null textView never emits.
        e.setDisposable(Disposables.fromAction { textView?.removeTextChangedListener(watcher) })
    }
