/*
 * Builds absolute paths for the SDK's files inside one eKYC folder and writes captured bitmaps
 * there as JPEG. The folder sits under the app's external files directory, or under internal
 * storage when that is unavailable. getFolder creates the folder on every call, so saveBitmap
 * never has to prepare it. deleteDirectory removes a whole tree, deepest entries first.
 */
package app.yuv;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The SDK's files (captured images, scans, videos) live in one folder of the app's storage, each
 * under a fixed name, so the screen that writes a file and the one that reports it agree.
 */
public class FileUtils {
    public static String getSaveFolderName() {
        return "eKYC";
    }

    public static File getFolder(Context context) {
        // getExternalFilesDir answers null when shared storage is not available, which makes
        // getFilesDir the base instead.
        File base = context.getExternalFilesDir(null);
        File folder = new File(base != null ? base : context.getFilesDir(), getSaveFolderName());
        // The result is ignored because mkdirs also returns false when the folder already exists.
        folder.mkdirs();
        return folder;
    }

    public static String getImagePath(Context context, String name) {
        // For example, the name "front" gives <base>/eKYC/front.jpg.
        return getImagePath(context, name, "jpg");
    }

    public static String getImagePath(Context context, String name, String extension) {
        return new File(getFolder(context), name + "." + extension).getAbsolutePath();
    }

    public static String getVideoPath(Context context, String name) {
        // No extension is added here, so the name passed in must already carry one.
        return new File(getFolder(context), name).getAbsolutePath();
    }

    public static void saveBitmap(Context context, Bitmap bitmap, String name) {
        saveBitmap(getImagePath(context, name), bitmap);
    }

    public static void saveBitmap(String path, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The file is always JPEG at quality 95, whatever extension the path has; a failed
            // write is only printed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteDirectory(File directory) {
        // listFiles answers null for a plain file or on an I/O error; the final delete still runs
        // in either case.
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        directory.delete();
    }
}
