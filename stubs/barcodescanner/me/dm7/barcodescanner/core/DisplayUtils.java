// Stand-in for the barcode scanner library's DisplayUtils (me.dm7.barcodescanner:core), which can't
// be had here: just the member ZXingScannerView2 calls.
package me.dm7.barcodescanner.core;

import android.content.Context;

public class DisplayUtils {
    /** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE. */
    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
