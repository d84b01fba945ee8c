/*
 * Keeps recent bitmaps in an in-process LRU map.
 */
package vn.wellaren.paycodesdk.data.service.cache

import android.graphics.Bitmap
import android.util.LruCache

class MemoryCache : ImageCache {

    internal val cache: LruCache<String, Bitmap>

    init {
        cache = LruCache(cacheSize)
    }

    override fun getBitmap(key: String): Bitmap? {
        return cache.get(key)
    }

    override fun putBitmap(key: String, bitmap: Bitmap) {
        cache.put(key, bitmap)
    }

    companion object {
        /**
         * Without a sizeOf override, LruCache counts entries, so this caps the number of bitmaps:
         * a 512 MB heap gives 536870912 / 1024 / 2000 = 262.
         */
        private val cacheSize = (Runtime.getRuntime().maxMemory() / 1024L / 2000L).toInt()
    }
}
