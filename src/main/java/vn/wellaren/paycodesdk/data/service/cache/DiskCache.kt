/*
 * Stores bitmaps as PNG files in a private subfolder of the app cache directory, one file per key,
 * each named by its URL-encoded key. getBitmap finds the file with exactly that name and decodes
 * it, and putBitmap overwrites it. IO errors are logged and give a null bitmap or no write, and
 * getInstance shares one instance.
 */
package vn.wellaren.paycodesdk.data.service.cache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import vn.wellaren.core.util.Ln
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FilenameFilter
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class DiskCache private constructor(context: Context) : ImageCache {
    /**
     * A folder of its own in the application context's cache dir, so the singleton never holds on
     * to an Activity and clearing it leaves the app's other cached files alone.
     */
    internal val cacheDir: File = File(context.applicationContext.cacheDir, "paycode_images").apply { mkdirs() }

    override fun getBitmap(key: String): Bitmap? {
        // Reads hold the cacheDir monitor while listing and decoding; putBitmap does not take it.
        synchronized(cacheDir) {
            val encodedName = encodeKey(key)
            // Only a file named exactly like the encoded key passes; listFiles gives null if the
            // folder cannot be read, and the result is then null.
            val files = cacheDir.listFiles(KeyFilter(encodedName))
            return if (files != null && files.isNotEmpty()) decodeFile(files[0]) else null
        }
    }

    override fun putBitmap(key: String, bitmap: Bitmap) {
        val encodedName = encodeKey(key)
        // A failed encoding returns null, which counts as empty and skips the write.
        if (TextUtils.isEmpty(encodedName)) return
        val file = File(cacheDir, encodedName!!)
        try {
            FileOutputStream(file).use {
                // PNG is lossless, so quality 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        } catch (e: FileNotFoundException) {
            Ln.w(e)
        } catch (e: IOException) {
            Ln.w(e)
        }
    }

    private class KeyFilter(private val key: String?) : FilenameFilter {
        override fun accept(dir: File?, name: String?): Boolean = name == key
    }

    companion object {

        @Volatile
        private var instance: DiskCache? = null

        fun getInstance(context: Context): DiskCache {
            return instance ?: synchronized(DiskCache::class.java) {
                instance ?: DiskCache(context).also { instance = it }
            }
        }

        /**
         * Turns any key into one flat file name, e.g. "a/b c" becomes "a%2Fb+c".
         */
        private fun encodeKey(key: String): String? {
            return try {
                URLEncoder.encode(key, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                Ln.w(e)
                null
            }
        }

        private fun decodeFile(file: File): Bitmap? {
            try {
                return FileInputStream(file).use { BitmapFactory.decodeStream(it) }
            } catch (e: FileNotFoundException) {
                Ln.w(e)
            }
            return null
        }
    }

}
