// Replacement for the camera preview surface under Robolectric: a SurfaceView whose holder has a
// surface, created (surfaceCreated) once the view is laid out, as on a device.
package ekycdevice;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

@Implements(SurfaceView.class)
public class ShadowPreviewSurfaceView extends ShadowSurfaceView {
    @RealObject
    SurfaceView view;
    final PreviewHolder holder = new PreviewHolder();
    boolean created;
    final ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
        if (!created && view.getWidth() > 0) {
            created = true;
            view.post(() -> {
                // Only surfaceCreated is called; a real SurfaceView follows it with surfaceChanged
                // carrying the format and size, which never comes here.
                for (SurfaceHolder.Callback callback : holder.callbacks) {
                    callback.surfaceCreated(holder);
                }
            });
        }
    };

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    protected void onAttachedToWindow() {
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Implementation
    protected void onDetachedFromWindow() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        if (created) {
            created = false;
            for (SurfaceHolder.Callback callback : holder.callbacks) {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    class PreviewHolder implements SurfaceHolder {
        final Set<Callback> callbacks = new CopyOnWriteArraySet<>();
        /** The display's surface: valid while created. */
        final Surface surface = new Surface(new SurfaceTexture(0)) {
            @Override
            public boolean isValid() {
                return created;
            }
        };

        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        public boolean isCreating() {
            return false;
        }

        public void setType(int type) {
        }

        public void setFixedSize(int width, int height) {
        }

        public void setSizeFromLayout() {
        }

        public void setFormat(int format) {
        }

        public void setKeepScreenOn(boolean screenOn) {
        }

        /**
         * Gives null even while the surface is created, where a real holder gives a canvas on a
         * valid surface.
         */
        public Canvas lockCanvas() {
            return null;
        }

        public Canvas lockCanvas(Rect dirty) {
            return null;
        }

        public void unlockCanvasAndPost(Canvas canvas) {
        }

        public Rect getSurfaceFrame() {
            return new Rect(0, 0, view.getWidth(), view.getHeight());
        }

        public Surface getSurface() {
            return surface;
        }
    }
}
