/*
 * Deferred network fetch for one image path: when subscribed, it asks the owning service's loader
 * for the bitmap at the function's width and height, runs the request on the io scheduler and
 * forwards any error unchanged.
 */
package vn.wellaren.paybillsdk.ui.service;

import android.graphics.Bitmap;

import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

class ImageFetchCallable implements Callable<ObservableSource<? extends Bitmap>> {
    final String imagePath;
    final NetworkImageFunction networkImageFunction;

    ImageFetchCallable(NetworkImageFunction networkImageFunction, String imagePath) {
        this.networkImageFunction = networkImageFunction;
        this.imagePath = imagePath;
    }

    public ObservableSource<? extends Bitmap> call() {
        return networkImageFunction.service.networkClient.loadBitmap(imagePath, networkImageFunction.width, networkImageFunction.height)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ErrorFallbackFunction());
    }
}
