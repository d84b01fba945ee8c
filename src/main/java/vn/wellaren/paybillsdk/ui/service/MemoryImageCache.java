/*
 * In-memory LRU map from image path to bitmap, shared through a static instance.
 */
package vn.wellaren.paybillsdk.ui.service;

import android.graphics.Bitmap;
import android.util.LruCache;

public class MemoryImageCache implements ImageCache {
    /**
     * LruCache counts entries here because sizeOf is not overridden; with a 256 MB heap limit this
     * gives 268435456 / 1024 / 2000 = 131 bitmaps.
     */
    private static final int cacheSize = (int)(Runtime.getRuntime().maxMemory() / 1024 / 2000);

    private static final MemoryImageCache sInstance = new MemoryImageCache();

    private final LruCache<String, Bitmap> cache;

    public static MemoryImageCache getInstance() {
        return sInstance;
    }

    public MemoryImageCache() {
        cache = new LruCache<>(cacheSize);
    }

    public Bitmap getBitmap(String imagePath) {
        return cache.get(imagePath);
    }

    public void clear() {
        cache.evictAll();
    }

    public void putBitmap(String imagePath, Bitmap bitmap) {
        cache.put(imagePath, bitmap);
    }
}
