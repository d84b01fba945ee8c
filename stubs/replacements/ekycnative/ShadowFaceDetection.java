// Replacement for the vendor's native face detector (FaceDetection's native methods), which
// can't be had here. Plain stand-in: the "face" is the region whose pixels differ from the
// picture's own background (its corner colour); the box and six landmarks are laid on that region,
// in the source picture's coordinates as the native code gives them; the pose is read from the
// landmarks.
package ekycnative;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.telviren.innovation.ai.cv.FaceDetection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FaceDetection.class)
public class ShadowFaceDetection {
    static final int TARGET = 128;
    static final int MIN_DIFF = 40;
    static final int MIN_PIXELS = 12;

    @Implementation
    public static boolean openModelDetect(AssetManager manager, long[] handles) {
        handles[0] = 1;
        return true;
    }

    @Implementation
    public static void closeModelDetect(long[] handles) {
        handles[0] = 0;
    }

    @Implementation
    public static boolean predictModelDetect(Bitmap image, long[] handles, float threshold, float[] result) {
        result[0] = 0;
        int w = (int) handles[4], h = (int) handles[5];
        if (w <= 0 || h <= 0) {
            return false;
        }
        // Same placing as FaceDetection.detectFace: scaled to fit 128, centred.
        float scale = (w > h ? w : h) / (float) TARGET;
        int dw = (int) (w / scale), dh = (int) (h / scale);
        int ox = (TARGET - dw) / 2, oy = (TARGET - dh) / 2;
        int background = image.getPixel(ox + 1, oy + 1);
        int left = TARGET, top = TARGET, right = -1, bottom = -1, count = 0;
        for (int y = oy + 1; y < oy + dh - 1; y++) {
            for (int x = ox + 1; x < ox + dw - 1; x++) {
                int c = image.getPixel(x, y);
                int diff = Math.abs(Color.red(c) - Color.red(background)) + Math.abs(Color.green(c) - Color.green(background))
                        + Math.abs(Color.blue(c) - Color.blue(background));
                if (diff > MIN_DIFF) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                    count++;
                }
            }
        }
        if (count < MIN_PIXELS) {
            return false;
        }
        float l = (left - ox) * scale, t = (top - oy) * scale, r = (right + 1 - ox) * scale, b = (bottom + 1 - oy) * scale;
        float fw = r - l, fh = b - t;
        float[] box = {l, t, r, b,
                l + fw * 0.3f, t + fh * 0.4f, l + fw * 0.7f, t + fh * 0.4f, l + fw * 0.5f, t + fh * 0.6f,
                l + fw * 0.35f, t + fh * 0.8f, l + fw * 0.65f, t + fh * 0.8f, l + fw * 0.5f, b};
        result[0] = 1;
        System.arraycopy(box, 0, result, 1, box.length);
        return true;
    }

    @Implementation
    public static String getFaceAction(float[] box) {
        float eyes = (box[4] + box[6]) / 2, span = Math.abs(box[6] - box[4]);
        float turn = span == 0 ? 0 : (box[8] - eyes) / span;
        return turn > 0.15f ? "TURN_LEFT" : turn < -0.15f ? "TURN_RIGHT" : "STRAIGHT";
    }

    @Implementation
    public static String getFaceActionV2(float[] box) {
        return getFaceAction(box);
    }
}
