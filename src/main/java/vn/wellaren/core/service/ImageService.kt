package vn.wellaren.core.service

import android.content.Context
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient

/**
 * Process-wide image loader: a [NetworkClient] over an OkHttp client whose HTTP cache lives in the
 * app's cache folder. initialize() sets it up once; getInstance() throws before that.
 */
class ImageService private constructor(val networkClient: NetworkClient, val isDevMode: Boolean) {

    companion object {
        private const val CACHE_SIZE_BYTES = 10L * 1024 * 1024

        @Volatile
        private var instance: ImageService? = null

        @JvmStatic
        fun getInstance(): ImageService =
            instance ?: throw IllegalStateException("ImageService has to be initialized first: call ImageService.initialize()")

        @JvmStatic
        fun initialize(context: Context, devMode: Boolean) {
            synchronized(ImageService::class.java) {
                if (instance == null) {
                    val client = OkHttpClient.Builder()
                        .cache(Cache(File(context.cacheDir, "wellaren_images"), CACHE_SIZE_BYTES))
                        .connectTimeout(2, TimeUnit.MINUTES)
                        .readTimeout(2, TimeUnit.MINUTES)
                        .build()
                    instance = ImageService(NetworkClient.getInstance(client), devMode)
                }
            }
        }
    }
}
