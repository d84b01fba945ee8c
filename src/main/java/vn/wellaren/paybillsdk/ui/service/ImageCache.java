/*
 * Lookup and storage of bitmaps keyed by image path.
 */
package vn.wellaren.paybillsdk.ui.service;

import android.graphics.Bitmap;

public interface ImageCache {
    Bitmap getBitmap(String imagePath);

    void putBitmap(String imagePath, Bitmap bitmap);
}
