// Replacement for the camera's image readers under Robolectric: they hand out the frames the
// sensor stand-in (CameraSensor) puts in them, and tell their listener as a device's reader does.
package ekycdevice;

import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

@Implements(ImageReader.class)
public class ShadowCameraImageReader extends ShadowImageReader {
    @RealObject
    ImageReader reader;
    final Deque<Image> queue = new ConcurrentLinkedDeque<>();
    volatile ImageReader.OnImageAvailableListener listener;
    volatile Handler handler;

    @Implementation
    protected Surface nativeGetSurface() {
        Surface surface = super.nativeGetSurface();
        CameraSensor.readers.put(surface, reader);
        return surface;
    }

    @Implementation
    protected void setOnImageAvailableListener(ImageReader.OnImageAvailableListener listener, Handler handler) {
        this.handler = handler != null || listener == null ? handler : new Handler(Looper.myLooper());
        this.listener = listener;
    }

    @Implementation
    protected Image acquireNextImage() {
        // Hands out queued frames without limit; a real ImageReader throws IllegalStateException
        // once maxImages images are acquired and not closed.
        return queue.poll();
    }

    @Implementation
    protected Image acquireLatestImage() {
        Image latest = null;
        for (Image next = queue.poll(); next != null; next = queue.poll()) {
            if (latest != null) {
                latest.close();
            }
            latest = next;
        }
        return latest;
    }
}
