/*
 * Loads bitmaps by URL through three tiers: an in-memory cache, then a disk cache, then a network
 * download through ImageDownloader. A disk hit is copied into memory. A download is written to
 * disk and then to memory, so a later request for the same URL stops at an earlier tier. Any
 * exception along the way produces null instead of being thrown. The companion builds one shared
 * instance lazily.
 */
package vn.wellaren.paycodesdk.data.service

import android.content.Context
import android.graphics.Bitmap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import vn.wellaren.paycodesdk.data.service.cache.DiskCache
import vn.wellaren.paycodesdk.data.service.cache.ImageCache
import vn.wellaren.paycodesdk.data.service.cache.MemoryCache

class ImageService private constructor(
    private val memoryBitmapCache: MemoryCache,
    private val diskBitmapCache: DiskCache,
    private val networkClient: ImageDownloader,
) {

    /**
     * Empties both tiers. The disk files are deleted while holding the cache directory object's
     * lock, which only excludes other code that synchronizes on that same object.
     */
    fun clearCache() {
        synchronized(diskBitmapCache.cacheDir) {
            diskBitmapCache.cacheDir.listFiles()?.forEach { it.delete() }
        }
        memoryBitmapCache.cache.evictAll()
    }

    private fun loadFromCache(cacheKey: String, cache: ImageCache): Bitmap? {
        return cache.getBitmap(cacheKey)
    }

    private fun saveToCache(bitmap: Bitmap, cacheKey: String, cache: ImageCache) {
        cache.putBitmap(cacheKey, bitmap)
    }

    suspend fun loadImage(url: String): Bitmap? {
        return withContext(Dispatchers.IO) {
            loadImageFromUrl(url)
        }
    }

    internal suspend fun loadImageFromUrl(imageUrl: String): Bitmap? {
        try {
            // The URL string itself is the key in every tier, so a repeat call with the identical
            // URL returns here without touching disk or network.
            loadFromCache(imageUrl, memoryBitmapCache)?.let {
                return it
            }
            val cachedBitmap = loadFromCache(imageUrl, diskBitmapCache)
            cachedBitmap?.let { bitmap ->
                saveToCache(bitmap, imageUrl, memoryBitmapCache)
            }
            if (cachedBitmap != null) return cachedBitmap
            val bitmap = networkClient.downloadBitmap(imageUrl)
            saveToCache(bitmap, imageUrl, diskBitmapCache)
            saveToCache(bitmap, imageUrl, memoryBitmapCache)
            return bitmap
        } catch (e: Exception) {
            return null
        }
    }

    companion object {
        @Volatile
        private var instance: ImageService? = null

        /**
         * The context from the first call fixes the disk cache for the whole process, and later
         * calls return that same object.
         */
        fun getInstance(context: Context, isDevMode: Boolean): ImageService {
            return requireNotNull(instance ?: synchronized(ImageService::class.java) {
                instance ?: ImageService(
                    memoryBitmapCache = MemoryCache(),
                    diskBitmapCache = DiskCache.getInstance(context),
                    networkClient = ImageDownloader.getOrCreate(
                        httpClient = OkHttpClient.Builder()
                                .connectTimeout(120, TimeUnit.SECONDS)
                                .readTimeout(120, TimeUnit.SECONDS)
                                .writeTimeout(120, TimeUnit.SECONDS)
                                .retryOnConnectionFailure(true)
                                .build(),
                    ),
                )
                    .apply { instance = this }
            })
        }
    }
}
