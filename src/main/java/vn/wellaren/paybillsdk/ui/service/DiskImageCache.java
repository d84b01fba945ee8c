/*
 * Stores bitmaps as PNG files in the application's cache directory, one file per image path, with
 * the path URL-encoded into a file name. One instance is shared through getInstance. getBitmap and
 * clear lock on the cache directory object, and each lookup scans the directory for a file whose
 * name equals the encoded key.
 */
package vn.wellaren.paybillsdk.ui.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import vn.wellaren.paybillsdk.util.Ln;

public class DiskImageCache implements ImageCache {

    /**
     * Volatile so the unlocked read in getInstance sees a fully built instance.
     */
    private static volatile DiskImageCache sInstance = null;

    private final File cacheDir;

    private DiskImageCache(Context context) {
        // Only the File is kept, taken from the application context, so the passed context itself
        // is not retained.
        cacheDir = context.getApplicationContext().getCacheDir();
    }

    private Bitmap readFromFile(File f) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            // Yields null when the file cannot be decoded as a bitmap; a missing file is logged
            // and also yields null.
            return BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            Ln.w(e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Ln.w(e);
                }
            }
        }
    }

    public static DiskImageCache getInstance(Context context) {
        DiskImageCache result = sInstance;
        if (result == null) {
            synchronized (DiskImageCache.class) {
                result = sInstance;
                if (result == null) {
                    // Only the first caller's context is used; later calls return this instance
                    // without using their argument.
                    sInstance = result = new DiskImageCache(context);
                }
            }
        }

        return result;
    }

    private void writeBitmap(Bitmap bitmap, FileOutputStream out) throws IOException {
        try {
            // PNG is lossless, so the quality argument of 100 has no effect; the finally block
            // closes the stream even if compression throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    private String encodeKey(String imagePath) {
        try {
            return URLEncoder.encode(imagePath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Ln.w(e);
            // A null key makes putBitmap skip the write and makes getBitmap find no match.
            return null;
        }
    }

    public Bitmap getBitmap(String imagePath) {
        synchronized (cacheDir) {
            final String encodedKey = encodeKey(imagePath);
            File[] childFiles = cacheDir.listFiles(new FilenameFilter() {
                public boolean accept(File file, String name) {
                    return name.equals(encodedKey);
                }
            });

            if (childFiles != null && childFiles.length >= 1) {
                return readFromFile(childFiles[0]);
            }

            return null;
        }
    }

    public void clear() {
        synchronized (cacheDir) {
            File[] childFiles = cacheDir.listFiles();
            if (childFiles != null) {
                for (File child : childFiles) {
                    child.delete();
                }
            }
            // A directory can only be removed once it is empty, hence the child deletions first;
            // failed deletions are ignored.
            cacheDir.delete();
        }
    }

    public void putBitmap(String imagePath, Bitmap bitmap) {
        String encodedKey = encodeKey(imagePath);
        if (TextUtils.isEmpty(encodedKey)) {
            return;
        }
        File file = new File(cacheDir, encodedKey);

        try {
            FileOutputStream out = new FileOutputStream(file);
            writeBitmap(bitmap, out);
        } catch (IOException e) {
            Ln.w(e);
        }
    }
}
