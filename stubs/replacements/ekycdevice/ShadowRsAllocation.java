// Replacement for RenderScript allocations under Robolectric (the device's compute runtime is not
// there): an allocation keeps the bytes copied in, and copies out what the YUV script made of its
// source, converted here from NV21 to ARGB.
package ekycdevice;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.renderscript.Allocation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Allocation.class)
public class ShadowRsAllocation {
    byte[] data;
    ShadowRsAllocation source;

    @Implementation
    protected void copyFrom(byte[] d) {
        data = d.clone();
    }

    @Implementation
    protected void copyTo(Bitmap bitmap) {
        if (source == null || source.data == null) {
            return;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        byte[] nv21 = source.data;
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int luma = nv21[y * w + x] & 0xff;
                int i = w * h + (y / 2) * w + (x / 2) * 2;
                int v = (nv21[i] & 0xff) - 128, u = (nv21[i + 1] & 0xff) - 128;
                argb[y * w + x] = Color.rgb(clamp(luma + 1.402 * v), clamp(luma - 0.344 * u - 0.714 * v), clamp(luma + 1.772 * u));
            }
        }
        bitmap.setPixels(argb, 0, w, 0, 0, w, h);
    }

    static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
