// Stand-in for the barcode scanner library's BarcodeScannerView (me.dm7.barcodescanner:core), which
// can't be had here: just the members ZXingScannerView2 and its screen call. It shows the back
// camera's preview (android.hardware.Camera) at the preview's own pixel size, centred in the view;
// the part in view is the framing rect a frame is decoded in. Frames come one at a time (one-shot
// preview callbacks) to onPreviewFrame, which asks for the next one.
package me.dm7.barcodescanner.core;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

@SuppressWarnings("deprecation")
public abstract class BarcodeScannerView extends FrameLayout implements Camera.PreviewCallback {
    final SurfaceView preview;
    Camera camera;
    boolean started, surfaceReady;
    int displayOrientation;

    public BarcodeScannerView(Context context) {
        this(context, null);
    }

    public BarcodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                if (started) {
                    openCamera();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                releaseCamera();
            }
        });
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** Opens the back camera; its preview starts once the preview surface exists. */
    public void startCamera() {
        started = true;
        if (surfaceReady) {
            openCamera();
        }
    }

    public void stopCamera() {
        started = false;
        releaseCamera();
    }

    void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(id, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    camera = Camera.open(id);
                    int display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() * 90;
                    displayOrientation = (info.orientation - display + 360) % 360;
                }
            }
            if (camera == null) {
                return;
            }
            camera.setDisplayOrientation(displayOrientation);
            Camera.Size size = camera.getParameters().getPreviewSize();
            boolean turned = getRotationCount() % 2 == 1;
            preview.setLayoutParams(new LayoutParams(turned ? size.height : size.width, turned ? size.width : size.height, Gravity.CENTER));
            camera.setPreviewDisplay(preview.getHolder());
            resumeCameraPreview();
        } catch (Exception e) {
            Log.e("BarcodeScannerView", "cannot start the camera", e);
            releaseCamera();
        }
    }

    void releaseCamera() {
        if (camera != null) {
            stopCameraPreview();
            camera.release();
            camera = null;
        }
    }

    public void stopCameraPreview() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
        }
    }

    public void resumeCameraPreview() {
        if (camera != null) {
            camera.startPreview();
            camera.setOneShotPreviewCallback(this);
        }
    }

    /** The part of an upright width x height frame that is in view, or null before layout. */
    public Rect getFramingRectInPreview(int width, int height) {
        int w = Math.min(width, getWidth());
        int h = Math.min(height, getHeight());
        if (w <= 0 || h <= 0) {
            return null;
        }
        return new Rect((width - w) / 2, (height - h) / 2, (width - w) / 2 + w, (height - h) / 2 + h);
    }

    /** Quarter turns (clockwise) that bring a frame upright on the display. */
    public int getRotationCount() {
        return displayOrientation / 90;
    }

    /** The frame's luminance turned upright. */
    public byte[] getRotatedData(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        for (int i = 0; i < getRotationCount(); i++) {
            byte[] turned = new byte[data.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    turned[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            data = turned;
            int swap = width;
            width = height;
            height = swap;
        }
        return data;
    }
}
