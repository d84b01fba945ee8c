// Replacement for the camera device's capture session under Robolectric: repeating requests
// stream the sensor stand-in's frames, still captures take one picture of its scene.
package ekycdevice;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;

@Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
public class ShadowCameraSession extends ShadowCameraCaptureSessionImpl {
    @RealObject
    CameraCaptureSessionImpl session;

    /**
     * Always returns id 1 and ignores the callback; Android gives each request a new sequence id
     * and reports its captures to the callback.
     */
    @Implementation
    protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) throws CameraAccessException {
        CameraSensor.repeat(session, request.getTargets());
        return 1;
    }

    @Implementation
    protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) throws CameraAccessException {
        CameraSensor.still(session, request, callback, handler);
        return 1;
    }

    @Implementation
    protected void close() {
        CameraSensor.stop(session);
        super.close();
    }
}
