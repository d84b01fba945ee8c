package face3d.camera;

import android.hardware.camera2.CameraCharacteristics;
import android.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * Opens the face camera once its surface is laid out. The camera lock is held until the device
 * answers (CameraFragment's callbacks release it).
 */
public class OpenCameraRunnable implements Runnable {
    public final CameraFragment fragment;

    public OpenCameraRunnable(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.cameraManager == null || fragment.characteristics == null || fragment.cameraHandler == null) {
            return;
        }
        try {
            if (!fragment.cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                Log.e(fragment.logTag, "Time out waiting to lock camera opening.");
                return;
            }
        } catch (InterruptedException e) {
            return;
        }
        Integer orientation = fragment.characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        fragment.sensorRotation = orientation == null ? 0 : orientation;
        fragment.openCamera(fragment.cameraManager, fragment.cameraId, fragment.cameraHandler);
    }
}
