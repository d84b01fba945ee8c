/*
 * Maps an image path to a deferred network load sized by width and height, bypassing both caches;
 * the request starts only when the returned observable is subscribed.
 */
package vn.wellaren.paybillsdk.ui.service;

import android.graphics.Bitmap;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class NetworkImageFunction implements Function<String, ObservableSource<Bitmap>> {
    final int height;
    final int width;
    final ImageService service;

    NetworkImageFunction(ImageService imageService, int width, int height) {
        service = imageService;
        this.width = width;
        this.height = height;
    }

    @Override
    public ObservableSource<Bitmap> apply(String imagePath) {
        return Observable.defer(new ImageFetchCallable(this, imagePath));
    }
}
