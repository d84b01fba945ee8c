/*
 * Loads bitmaps for image paths through three tiers: an in-memory LRU cache, a disk cache and a
 * network loader backed by OkHttp. loadImage(String) tries them in that order and stops at the
 * first hit, copying disk hits into memory and network results into both caches.
 * loadImageWithoutCache goes straight to the network at a given size. The other loadImage overload
 * fills an image view from an OkHttp request, posting view changes to the main thread through a
 * shared handler. One instance is shared through getInstance.
 */
package vn.wellaren.paybillsdk.ui.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import vn.wellaren.paybillsdk.util.Ln;

public class ImageService {
    private final MemoryImageCache memoryBitmapCache;

    /**
     * Package-visible so ImageFetchCallable can reach the loader through NetworkImageFunction's
     * service field.
     */
    final RemoteImageLoader networkClient;
    private final Handler handler;

    private static volatile ImageService instance;

    private final DiskImageCache diskBitmapCache;

    private ImageService(MemoryImageCache memoryImageCache, DiskImageCache diskImageCache, RemoteImageLoader remoteImageLoader) {
        memoryBitmapCache = memoryImageCache;
        diskBitmapCache = diskImageCache;
        networkClient = remoteImageLoader;
        // Bound to the main looper so callbacks on OkHttp's worker threads can update views.
        handler = new Handler(Looper.getMainLooper());
    }



    private Function<String, ObservableSource<Bitmap>> fetchImage() {
        return new Function<String, ObservableSource<Bitmap>>() {
            public ObservableSource<Bitmap> apply(final String imagePath) {
                // Both cache lookups run as soon as apply builds these arguments; only the network
                // step is deferred until concat reaches it. firstElement stops after the first
                // bitmap, so a memory hit never subscribes to the disk or network sources.
                return Observable.concat(
                        loadFromCache(imagePath, memoryBitmapCache),
                        loadFromCache(imagePath, diskBitmapCache)
                                .doOnNext(saveToCache(imagePath, memoryBitmapCache)),
                        Observable.defer(new Callable<ObservableSource<? extends Bitmap>>() {
                            public ObservableSource<? extends Bitmap> call() {
                                // Requests with width and height 0; doOnNext writes the result to
                                // memory and then to disk before it is emitted downstream.
                                return networkClient.loadBitmap(imagePath, 0, 0).subscribeOn(Schedulers.io())
                                        .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends Bitmap>>() {
                                            public ObservableSource<? extends Bitmap> apply(Throwable th) {
                                                return Observable.error(th);
                                            }
                                        })
                                        .doOnNext(saveToCache(imagePath, memoryBitmapCache))
                                        .doOnNext(saveToCache(imagePath, diskBitmapCache));
                            }
                        })
                ).firstElement().toObservable();
            }
        };
    }

    private Function<String, ObservableSource<Bitmap>> fetchImageFromNetwork(int width, int height) {
        return new NetworkImageFunction(this, width, height);
    }

    public static ImageService getInstance(Context context, OkHttpClient okHttpClient) {
        ImageService result = instance;
        if (result == null) {
            synchronized (ImageService.class) {
                result = instance;
                if (result == null) {
                    // Later calls return this instance without using their context or client.
                    result = new ImageService(MemoryImageCache.getInstance(), DiskImageCache.getInstance(context), RemoteImageLoader.getOrCreate(okHttpClient));
                    instance = result;
                }
            }
        }
        return result;
    }

    private Observable<Bitmap> loadFromCache(String imagePath, ImageCache imageCache) {
        Bitmap bitmap = imageCache.getBitmap(imagePath);
        if (bitmap == null) {
            // An empty source lets concat move on to the next tier.
            return Observable.empty();
        }
        return Observable.just(bitmap);
    }

    private Consumer<Bitmap> saveToCache(final String imagePath, final ImageCache imageCache) {
        return new Consumer<Bitmap>() {
            public void accept(Bitmap bitmap) {
                // Skips null so the cache never stores a missing bitmap.
                if (bitmap == null) {
                    return;
                }
                imageCache.putBitmap(imagePath, bitmap);
            }
        };
    }

    public void clearCache() {
        diskBitmapCache.clear();
        memoryBitmapCache.clear();
    }

    public Observable<Bitmap> loadImage(String imagePath) {
        return Observable.just(imagePath).flatMap(fetchImage());
    }

    public void loadImage(final String path, final AppCompatImageView imageView) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // This overload bypasses both caches and the Rx chain, requesting the path directly with
        // the loader's OkHttp client.
        networkClient.getClient().newCall(new Request.Builder().url(path).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // View changes are posted to the main thread because OkHttp calls back on a
                // background thread; on failure the view is cleared and hidden.
                handler.post(() -> {
                    imageView.setImageBitmap(null);
                    imageView.setVisibility(View.GONE);
                });
                Ln.w(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    // decodeStream yields null for data it cannot decode, in which case the view
                    // is made visible with no image.
                    final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    handler.post(() -> {
                        imageView.setImageBitmap(bitmap);
                        imageView.setVisibility(View.VISIBLE);
                    });
                } else {
                    handler.post(() -> {
                        imageView.setImageBitmap(null);
                        imageView.setVisibility(View.GONE);
                    });
                    Ln.w(response.message());
                }
                // Closes the response after the body has been decoded or after an error status.
                response.close();
            }
        });
    }

    public Observable<Bitmap> loadImageWithoutCache(String imagePath, int width, int height) {
        return Observable.just(imagePath).flatMap(fetchImageFromNetwork(width, height));
    }
}
