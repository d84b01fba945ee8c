package face3d.camera;

import android.util.Size;

import java.util.Comparator;

/**
 * Orders camera output sizes by area.
 */
public class SizeComparator implements Comparator<Size> {
    @Override
    public int compare(Size a, Size b) {
        return Long.signum((long) a.getWidth() * a.getHeight() - (long) b.getWidth() * b.getHeight());
    }
}
