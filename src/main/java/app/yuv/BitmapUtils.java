package app.yuv;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.LinearLayout;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small checks and conversions shared by the eKYC screens.
 */
public class BitmapUtils {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The date and time a record was made, as its extra_info carries it. */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** A bitmap that is null or already recycled holds nothing. */
    public static boolean isEmpty(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    public static boolean areImagesInvalid(Bitmap first, Bitmap second) {
        return isEmpty(first) || isEmpty(second);
    }

    public static boolean isSameBitmap(Bitmap first, Bitmap second) {
        return first != null && second != null && first.sameAs(second);
    }

    /** Width, height, then the ARGB pixels row by row: the form Core.process takes and gives. */
    public static int[] toArray(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] data = new int[2 + w * h];
        data[0] = w;
        data[1] = h;
        bitmap.getPixels(data, 2, w, 0, 0, w, h);
        return data;
    }

    public static Bitmap toBitmap(int[] data) {
        if (data == null || data.length < 2 || data.length < 2 + data[0] * data[1]) {
            return null;
        }
        return Bitmap.createBitmap(data, 2, data[0], data[0], data[1], Bitmap.Config.ARGB_8888);
    }

    /** The LOGO setting names an asset, or else a file, drawn as the layout's background. */
    public static void loadLogo(LinearLayout layout, Activity activity, String logo) {
        if (layout == null || activity == null || isEmpty(logo)) {
            return;
        }
        Bitmap bitmap = null;
        try (InputStream in = activity.getAssets().open(logo)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            if (new File(logo).isFile()) {
                bitmap = BitmapFactory.decodeFile(logo);
            }
        }
        if (bitmap != null) {
            layout.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
        }
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    /** The camera2 API (and the frame capture built on it) is there from Lollipop on. */
    public static boolean isCamera2Supported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
