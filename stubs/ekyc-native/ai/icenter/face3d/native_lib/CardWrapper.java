// Stand-in for the vendor's native card check, which can't be had here. It accepts a picture
// whose pixels show a document (enough contrast between them) and refuses a plain one: the
// luminance spread over a grid of samples must pass a fixed floor.
package ai.icenter.face3d.native_lib;

import android.graphics.Bitmap;
import android.graphics.Color;

public class CardWrapper {
    static final double MIN_SPREAD = 12.0;

    public static boolean validate(Bitmap card, CardConfig config) {
        if (card == null || card.isRecycled() || card.getWidth() < 2 || card.getHeight() < 2) {
            return false;
        }
        int steps = 16;
        double sum = 0, sumSq = 0;
        int n = 0;
        for (int y = 0; y < steps; y++) {
            for (int x = 0; x < steps; x++) {
                int c = card.getPixel(x * (card.getWidth() - 1) / (steps - 1), y * (card.getHeight() - 1) / (steps - 1));
                double l = 0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c);
                sum += l;
                sumSq += l * l;
                n++;
            }
        }
        double mean = sum / n;
        return Math.sqrt(Math.max(0, sumSq / n - mean * mean)) >= MIN_SPREAD;
    }
}
