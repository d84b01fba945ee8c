/*
 * Runs the legacy android.hardware.Camera preview on an AutoFitSurfaceView. The camera opens when
 * the surface is created or when the fragment resumes, and it is released when the surface is
 * destroyed or the fragment pauses. takePicture decodes the JPEG and hands the result to the
 * matching screen of the host activity. A portrait goes to portraitFragment. A card picture is
 * cropped to a centred band and goes to rearFragment or frontFragment.
 */
package ekyc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.SDKEnum;
import com.telviren.idg.sdk.view.AutoFitSurfaceView;

import ekyc.ui.BaseEkycActivity;

/**
 * The camera of devices without camera2 (android.hardware.Camera). takePicture(false) takes a
 * card: the picture and its centred card band go to the capture screen in view; takePicture(true)
 * takes a portrait for the portrait screen.
 */
@SuppressWarnings("deprecation")
public class CameraFragment extends BaseFragment {
    /**
     * Chooses which lens startCamera opens; the first camera whose facing matches it is used.
     */
    public int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    public Camera camera;
    public AutoFitSurfaceView surfaceView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ekyc_camera2_v2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        surfaceView = view.findViewById(R.id.cameraSurfaceView);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                startCamera();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                stopCamera();
            }
        });
    }

    public void startCamera() {
        // Both surfaceCreated and onResume call this method, and the guard keeps a second call
        // from opening the camera again.
        if (camera != null || surfaceView == null) {
            return;
        }
        try {
            for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(id, info);
                if (info.facing == cameraFacing) {
                    camera = Camera.open(id);
                    break;
                }
            }
            // When no camera has the requested facing, nothing opens and the preview stays blank.
            if (camera == null) {
                return;
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            // The width and height are swapped, so a 1280x720 preview size gives the surface a
            // ratio of 720/1280 = 0.5625.
            surfaceView.setAspectRatio(size.height, size.width);
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            Log.e("IDG_CameraFragment", "cannot start the camera", e);
        }
    }

    /**
     * Clearing the field lets a later startCamera reopen the camera.
     */
    public void stopCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void takePicture(final boolean portrait) {
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, (data, cam) -> {
            // The legacy API stops the preview after takePicture, so it is restarted before the
            // picture is handled.
            cam.startPreview();
            Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
            BaseEkycActivity host = getHostActivity();
            if (picture == null || host == null) {
                return;
            }
            if (portrait) {
                if (host.portraitFragment != null) {
                    // The portrait screen keeps its own immutable ARGB_8888 copy as sourceBitmap,
                    // separate from the bitmap passed to onBitmapCaptured.
                    host.portraitFragment.sourceBitmap = picture.copy(Bitmap.Config.ARGB_8888, false);
                    host.portraitFragment.onBitmapCaptured(picture);
                }
                return;
            }
            // The band is 90% of the picture's width, with its height taken from CARD_RATIO but
            // capped at the picture's height, and it is centred on both axes. For example, a
            // 4000x3000 picture gives width 3600 and an x offset of 200.
            int width = Math.round(picture.getWidth() * 0.9f);
            int height = Math.min(picture.getHeight(), Math.round(width / FrameAnalyzer.CARD_RATIO));
            Bitmap card = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2, (picture.getHeight() - height) / 2, width, height);
            // In the REAR state with a rear screen present, the rear screen gets the picture;
            // every other case goes to the front screen, if there is one.
            if (currentUiState == SDKEnum.UIFragmentEnum.REAR.getValue() && host.rearFragment != null) {
                host.rearFragment.onImagesCaptured(picture, card);
            } else if (host.frontFragment != null) {
                host.frontFragment.onImagesCaptured(picture, card);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released on pause, and onResume opens it again.
        stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        startCamera();
    }
}
