/*
 * Fetches an image over HTTP and decodes the response body into a Bitmap on the IO dispatcher. The
 * companion keeps one process-wide instance.
 */
package vn.wellaren.paycodesdk.data.service

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class ImageDownloader private constructor(
    private val httpClient: OkHttpClient,
) {
    suspend fun downloadBitmap(url: String): Bitmap = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(url).build()
        val response = httpClient.newCall(request).execute()
        response.use { BitmapFactory.decodeStream(it.body()?.byteStream()) }
    }

    companion object Factory {
        @Volatile
        private var instance: ImageDownloader? = null

        fun getOrCreate(httpClient: OkHttpClient): ImageDownloader {
            return instance ?: synchronized(this) {
                // The first client passed wins, and later calls ignore their argument and get the
                // existing instance back.
                instance ?: ImageDownloader(httpClient)
                    .apply { instance = this }
            }
        }
    }
}
