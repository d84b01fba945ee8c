/*
 * Error handler that re-emits the throwable it receives, so an onErrorResumeNext using it passes
 * the same failure downstream.
 */
package vn.wellaren.paybillsdk.ui.service;

import android.graphics.Bitmap;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class ErrorFallbackFunction implements Function<Throwable, ObservableSource<? extends Bitmap>> {
    @Override
    public ObservableSource<? extends Bitmap> apply(Throwable th) {
        return Observable.error(th);
    }
}
