package vn.wellaren.core.ext

import android.content.Context
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import vn.wellaren.model.Language

fun Double?.orZero(): Double = this ?: 0.0

fun Disposable.addTo(compositeDisposable: CompositeDisposable): Disposable {
    compositeDisposable.add(this)
    return this
}

/**
 * The same as [Context.wrap] (ContextWrap.kt); the two forms share a JVM signature, so they live
 * in separate files.
 */
fun wrap(context: Context, language: Language): Context = context.wrap(language)
