/*
 * Fetches images over HTTP and decodes them through one process-wide client.
 */
package vn.wellaren.core.service

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.Request

class NetworkClient(private val okHttpClient: OkHttpClient) {
    companion object {
        @Volatile
        private var instance: NetworkClient? = null

        /**
         * Uses double-checked locking, so the first caller's OkHttpClient is kept and later
         * arguments are ignored.
         */
        fun getInstance(okHttpClient: OkHttpClient): NetworkClient =
                instance ?: synchronized(NetworkClient::class.java) {
                    instance ?: NetworkClient(okHttpClient).also { instance = it }
                }
    }

    fun fetchImage(imageUrl: String): Observable<Bitmap> {
       return try {
            val request = Request.Builder()
                    .url(imageUrl)
                    .build()

            // The call runs synchronously on the calling thread before the Observable exists, so
            // subscribers only receive the finished result.
            val response = okHttpClient.newCall(request).execute()
            val byteStream = response.body()?.byteStream()
            val bitmap = BitmapFactory.decodeStream(byteStream)
           // A missing body or bytes that cannot be decoded leave bitmap null, which is reported
           // as a NullPointerException error.
           if (bitmap == null) {
               Observable.error(NullPointerException())
           } else {
               Observable.just(bitmap)
           }
        } catch (e: Exception) {
           Observable.error(e)
        }
    }
}
