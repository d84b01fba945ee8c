/*
 * Runnable that reads a view's hit rectangle, in its parent's coordinates, and passes it to the
 * fragment's overlayLayout through setRect.
 */
package ekyc;

import android.graphics.Rect;
import android.view.View;

public class HitRectUpdater implements Runnable {
    public final View targetView;
    public final AnimatedGuideFragment fragment;

    public HitRectUpdater(AnimatedGuideFragment fragment, View targetView) {
        this.fragment = fragment;
        this.targetView = targetView;
    }

    @Override
    public void run() {
        Rect bounds = new Rect();
        targetView.getHitRect(bounds);
        fragment.overlayLayout.setRect(bounds);
    }
}
