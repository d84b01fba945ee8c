/*
 * Three transformers, for Completable, Single and Observable, each put both subscription and
 * delivery on the Android main thread. Any work the upstream does when subscribed therefore runs
 * on the main thread too. observeOn queues each signal on the main looper, so delivery is not
 * immediate even when the caller is already on that thread.
 */
package vn.wellaren.core.util;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Transformers that subscribe and deliver on the main thread, where ProgressService's dialog lives.
 */
public final class RxUtils {
    private RxUtils() {
    }

    public static CompletableTransformer completableTransformer() {
        return new CompletableTransformer() {
            @Override
            public CompletableSource apply(Completable upstream) {
                return upstream.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * A new transformer comes back on each call, typed to the caller's T.
     */
    public static <T> SingleTransformer<T, T> singleTransformer() {
        return new SingleTransformer<T, T>() {
            @Override
            public SingleSource<T> apply(Single<T> upstream) {
                return upstream.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public static <T> ObservableTransformer<T, T> observableTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
