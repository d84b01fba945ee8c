// Replacement for the camera device under Robolectric: the "sensor" sees a picture (the scene a
// test sets, e.g. decoded from a file) instead of the world. Repeating requests get frames of it
// in their readers' format when frames(n) is called, and so do old-API cameras' previews (NV21); a still capture gets one JPEG of it and its
// capture result. Used by ShadowCameraSession and ShadowCameraImageReader.
package ekycdevice;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.TotalCaptureResultBuilder;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import static org.robolectric.Shadows.shadowOf;

@SuppressWarnings("deprecation")
public class CameraSensor {
    public static volatile Bitmap scene;
    static final Map<Surface, ImageReader> readers = new ConcurrentHashMap<>();
    static final Map<CameraCaptureSession, Collection<Surface>> repeating = new ConcurrentHashMap<>();
    static final AtomicLong clock = new AtomicLong(1_000_000L);
    static final List<Camera> cameras = new CopyOnWriteArrayList<>();

    public static void reset() {
        scene = null;
        readers.clear();
        repeating.clear();
        cameras.clear();
    }

    static void repeat(CameraCaptureSession session, Collection<Surface> targets) {
        repeating.put(session, targets);
    }

    static void stop(CameraCaptureSession session) {
        repeating.remove(session);
    }

    /** Hands n frames of the scene to every streaming reader and lets their handlers run them. */
    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            for (Collection<Surface> targets : repeating.values()) {
                for (Surface surface : targets) {
                    ImageReader reader = readers.get(surface);
                    if (reader != null && reader.getImageFormat() == ImageFormat.YUV_420_888 && scene != null) {
                        push(reader, FrameImage.yuv(scene, reader.getWidth(), reader.getHeight(), clock.addAndGet(33_000_000L)));
                    }
                }
            }
            for (Camera camera : cameras) {
                ShadowCamera shadow = Shadow.extract(camera);
                if (shadow.isPreviewing() && scene != null) {
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    shadow.invokePreviewCallback(nv21(scene, size.width, size.height));
                }
            }
        }
    }

    /** The scene as an old-API preview frame: the Y plane, then V and U interleaved. */
    static byte[] nv21(Bitmap scene, int w, int h) {
        Image.Plane[] planes = FrameImage.yuv(scene, w, h, 0).getPlanes();
        byte[] u = planes[1].getBuffer().array();
        byte[] v = planes[2].getBuffer().array();
        byte[] data = new byte[w * h + 2 * u.length];
        System.arraycopy(planes[0].getBuffer().array(), 0, data, 0, w * h);
        for (int i = 0; i < u.length; i++) {
            data[w * h + 2 * i] = v[i];
            data[w * h + 2 * i + 1] = u[i];
        }
        return data;
    }

    static void still(CameraCaptureSession session, CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        long timestamp = clock.addAndGet(33_000_000L);
        for (Surface surface : request.getTargets()) {
            ImageReader reader = readers.get(surface);
            if (reader != null && reader.getImageFormat() == ImageFormat.JPEG && scene != null) {
                push(reader, FrameImage.jpeg(scene, reader.getWidth(), reader.getHeight(), timestamp));
            }
        }
        if (callback != null) {
            TotalCaptureResult result = TotalCaptureResultBuilder.newBuilder().set(CaptureResult.SENSOR_TIMESTAMP, timestamp).build();
            post(handler, () -> callback.onCaptureCompleted(session, request, result));
        }
    }

    static void push(ImageReader reader, Image image) {
        ShadowCameraImageReader shadow = Shadow.extract(reader);
        shadow.queue.add(image);
        ImageReader.OnImageAvailableListener listener = shadow.listener;
        if (listener != null) {
            post(shadow.handler, () -> listener.onImageAvailable(reader));
        }
    }

    static void post(Handler handler, Runnable task) {
        Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
        target.post(task);
        if (target.getLooper() != Looper.getMainLooper()) {
            shadowOf(target.getLooper()).idle();
        }
    }
}
