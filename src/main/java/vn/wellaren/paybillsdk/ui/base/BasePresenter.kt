/*
 * Base presenter that turns streams of user actions into view states through a Store and delivers
 * them to a callback on the main thread. The view is held weakly, and all subscriptions share one
 * CompositeDisposable that start clears for reuse and detachView disposes for good.
 */
package vn.wellaren.paybillsdk.ui.base

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import vn.wellaren.core.ext.addTo
import vn.wellaren.core.util.Ln

abstract class BasePresenter<V : BaseView, VS, A : Any> : Presenter<V> {

    protected lateinit var store: Store<VS, A>

    private var viewRef: WeakReference<V>? = null

    protected val disposables: CompositeDisposable by lazy(LazyThreadSafetyMode.NONE) {
        CompositeDisposable()
    }

    override fun start() {
        disposables.clear()
        viewRef?.clear()
        viewRef = null
    }

    protected fun bindActions(actions: List<Observable<out A>>, func: ((VS) -> Unit)) {
        // Errors from one action stream are held until the others end; each action passes through
        // the store with the current view, and errors are logged, not thrown.
        Observable.mergeDelayError(actions)
                .compose(ObservableTransformer<A, VS> { action -> store.dispatchAction(action, getView()) })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(func) { throwable -> Ln.w(throwable) }
                .addTo(disposables)
    }

    override fun attachView(view: V) {
        viewRef = WeakReference(view)
    }

    override fun detachView() {
        // After dispose, any subscription bindActions adds is disposed immediately.
        disposables.dispose()
    }

    // The attached view, if it renders states
    @Suppress("UNCHECKED_CAST")
    protected fun getView() = viewRef?.get() as? StateRenderer<VS>
}
