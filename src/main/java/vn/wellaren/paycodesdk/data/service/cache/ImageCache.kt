/*
 * Contract for string-keyed bitmap caches, implemented by the memory and disk caches.
 */
package vn.wellaren.paycodesdk.data.service.cache

import android.graphics.Bitmap

interface ImageCache {
    fun getBitmap(key: String): Bitmap?
    fun putBitmap(key: String, bitmap: Bitmap)
}
