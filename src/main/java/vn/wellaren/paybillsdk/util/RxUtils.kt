package vn.wellaren.paybillsdk.util

import io.reactivex.CompletableTransformer
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxUtils {
    /**
     * Work on the io scheduler, results on the main thread.
     */
    @JvmStatic
    fun <T> applySchedulers(): SingleTransformer<T, T> =
        SingleTransformer { it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()) }

    /**
     * Subscribes on the main thread, where a progress dialog can be created.
     */
    @JvmStatic
    fun completableTransformer(): CompletableTransformer =
        CompletableTransformer { it.subscribeOn(AndroidSchedulers.mainThread()) }

    @JvmStatic
    fun <T> singleTransformer(): SingleTransformer<T, T> =
        SingleTransformer { it.subscribeOn(AndroidSchedulers.mainThread()) }
}
