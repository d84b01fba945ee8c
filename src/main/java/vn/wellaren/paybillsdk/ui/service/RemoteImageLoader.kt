/*
 * Downloads an image over HTTP with a shared OkHttpClient and decodes it into a Bitmap, shrinking
 * it toward a requested size when one is given. The companion lazily creates one process-wide
 * instance. loadBitmap runs the request synchronously on the calling thread and returns an
 * Observable that already holds either the bitmap or an error.
 */
package vn.wellaren.paybillsdk.ui.service

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.reactivex.Observable
import java.io.ByteArrayOutputStream
import okhttp3.OkHttpClient
import okhttp3.Request

internal class RemoteImageLoader private constructor(
    val client: OkHttpClient
) {

    companion object ImageLoaderFactory {

        @Volatile
        private var instance: RemoteImageLoader? = null

        @JvmStatic
        fun getOrCreate(okHttpClient: OkHttpClient): RemoteImageLoader {
            // Double-checked locking: the volatile field lets the unsynchronized first read see a
            // fully built instance. Once it exists, later calls return it and ignore the client
            // they pass.
            return instance ?: synchronized(RemoteImageLoader::class.java) {
                instance ?: RemoteImageLoader(okHttpClient).also { instance = it }
            }
        }
    }

    // Largest power of two that keeps both halved dimensions at or above the requested size.
    private fun calculateInSampleSize(
        options: BitmapFactory.Options, reqWidth: Int,
        reqHeight: Int
    ): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {

            val halfHeight = height / 2
            val halfWidth = width / 2
            // Example: a 1000x800 image with 200x200 requested gives halves of 500x400. The loop
            // doubles to 2, then to 4, and stops when 125 drops below 200, so it returns 4.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    fun loadBitmap(imageUrl: String, reqWidth: Int, reqHeight: Int): Observable<Bitmap> {
        return try {
            val request = Request.Builder().url(imageUrl).build()
            val response = client.newCall(request).execute()
            val bitmap: Bitmap? = if (reqWidth != 0 && reqHeight != 0) {
                // The body is buffered into a byte array because decoding runs twice, once for
                // bounds and once for pixels, and the response stream can be read only once.
                val buffer = ByteArrayOutputStream()
                var len: Int
                val body = response.body()!!.byteStream()
                val bytes = ByteArray(1024)
                while (body.read(bytes).also { len = it } > 0) {
                    buffer.write(bytes, 0, len)
                }
                val byteArray = buffer.toByteArray()

                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, options)
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
                options.inJustDecodeBounds = false

                val newBitmap =
                    BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, options)
                buffer.close()
                newBitmap
            } else {
                BitmapFactory.decodeStream(response.body()!!.byteStream())
            }
            response.close()
            if (bitmap == null) {
                Observable.error(NullPointerException())
            } else {
                Observable.just(bitmap)
            }
        } catch (exception: Exception) {
            // Any failure while requesting or decoding is reported as the same generic error,
            // without the original cause.
            Observable.error(Throwable("Unknown Exception"))
        }
    }
}
