// Replacement for the old camera API's device (android.hardware.Camera) under Robolectric:
// Robolectric's camera, whose open cameras the sensor stand-in knows, so that a previewing one gets
// its frames (NV21) when frames(n) is called.
package ekycdevice;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@SuppressWarnings("deprecation")
@Implements(Camera.class)
public class ShadowPreviewCamera extends ShadowCamera {
    @RealObject
    Camera camera;

    @Implementation
    protected static Camera open(int cameraId) {
        Camera camera = ShadowCamera.open(cameraId);
        CameraSensor.cameras.add(camera);
        return camera;
    }

    @Override
    @Implementation
    protected void release() {
        super.release();
        CameraSensor.cameras.remove(camera);
    }
}
