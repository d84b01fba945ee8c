package ekyc;

import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.widget.Toast;

import com.telviren.idg.sdk.R;
import com.telviren.innovation.ai.cv.Core;

import ekyc.ui.BaseEkycActivity;

/**
 * The portrait camera (camera2, front lens first) of the standard flow. PortraitFragment takes
 * the latest frame with refreshFrame/getFrameBitmap, cuts it, and submits the pair here; the
 * portrait screen then gets the full frame as its source and the cut one to preview.
 */
public class CameraFragment2 extends FrameAnalyzer {
    public Bitmap frameBitmap;
    public Bitmap croppedFrame;
    public Bitmap fullFrame;
    /** 0 while idle; 1 from a submitted capture until the next refresh. */
    public int captureState = 0;
    public boolean verifyBeforeSubmit = false;

    public CameraFragment2() {
        facing = CameraCharacteristics.LENS_FACING_FRONT;
    }

    public void refreshFrame() {
        synchronized (frameLock) {
            frameBitmap = latestFrame == null ? null : latestFrame.copy(Bitmap.Config.ARGB_8888, false);
        }
        captureState = 0;
    }

    public Bitmap getFrameBitmap() {
        return frameBitmap;
    }

    /** Submits only a frame in which a face is found. */
    public void verifyCapture() {
        if (Core.processLiveFace(croppedFrame) != null) {
            submitCapture();
        } else {
            showError(getString(R.string.cannot_capture_image));
        }
    }

    public void submitCapture() {
        BaseEkycActivity host = getHostActivity();
        if (host == null || host.portraitFragment == null) {
            return;
        }
        captureState = 1;
        host.portraitFragment.sourceBitmap = fullFrame;
        host.portraitFragment.onBitmapCaptured(croppedFrame);
    }

    public void showError(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void switchCamera() {
        closeCamera();
        facing = facing == CameraCharacteristics.LENS_FACING_FRONT
                ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT;
        openCamera();
    }
}
