package face3d.camera;

import android.os.Handler;
import android.os.Looper;

import video.VideoRecorder;

/**
 * When the face video is written, the camera closes and the captured files are handed on, as
 * without a video.
 */
public class VideoFrameListener implements VideoRecorder.FrameListener {
    public final CameraFragment fragment;

    public VideoFrameListener(CameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFinished() {
        new Handler(Looper.getMainLooper()).post(() -> {
            fragment.closeCamera();
            fragment.processCapturedImages();
        });
    }
}
