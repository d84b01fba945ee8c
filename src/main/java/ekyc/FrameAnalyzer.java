/*
 * Surface callbacks drive the camera. surfaceCreated opens the lens matching facing, and its
 * onOpened starts one repeating request that feeds both the preview surface and a YUV ImageReader,
 * with all callbacks on a dedicated handler thread. onFrame turns each frame upright and keeps it
 * in latestFrame under frameLock. captureFrame copies that frame on a worker thread and posts the
 * pictures to the main thread. The active flag and scanStart control frame intake and the
 * time-out; reset, setCameraActive and stopScanning change them. closeCamera and onDestroyView
 * tear down the session and device, and onDestroyView also closes the reader and the thread.
 */
package ekyc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import ai.icenter.face3d.native_lib.Utils;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.view.AutoFitSurfaceView;

import java.util.Arrays;

import app.yuv.YuvConverter;
import ekyc.listener.CardStateListener;
import ekyc.ui.BaseEkycActivity;

/**
 * The card camera (camera2, back lens): a preview plus a 1280x720 frame stream. captureFrame
 * takes the latest frame, cuts the card's frame out of it and hands both pictures to the
 * capture screen of the side being scanned (scanStep 0 front, 1 rear). When no capture comes
 * within TIMEOUT_MS of the last reset, the listener gets TIME_EXCEED.
 */
public class FrameAnalyzer extends BaseFragment {
    static final String TAG = "IDG_FrameAnalyzer";
    /**
     * In milliseconds, compared against SystemClock.elapsedRealtime differences in onFrame.
     */
    public static final long TIMEOUT_MS = 120000;
    /**
     * Buffer size asked of the ImageReader. After onFrame rotates by a 90 or 270 degree sensor
     * orientation it becomes 720x1280.
     */
    static final int FRAME_WIDTH = 1280;
    static final int FRAME_HEIGHT = 720;
    /** Width over height of an ID card (85.6 x 54 mm). */
    static final float CARD_RATIO = 1.585f;

    /**
     * Set in openCamera once the reader exists, before the device has actually opened.
     */
    public boolean ready = false;
    public ReadyListener readyListener;
    public Size previewSize;
    /**
     * Chooses which capture screen deliver feeds and is passed as the side with TIME_EXCEED; other
     * values make deliver drop the pictures.
     */
    public int scanStep = 0;
    public CardStateListener listener;
    /**
     * Read only by openCamera, so a change takes effect at the next open.
     */
    public int facing = CameraCharacteristics.LENS_FACING_BACK;

    public AutoFitSurfaceView surfaceView;
    public HandlerThread cameraThread;
    public Handler cameraHandler;
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public ImageReader frameReader;
    public YuvConverter converter;
    public int sensorOrientation = 0;
    /**
     * latestFrame is written on the camera thread and read by captureFrame's worker thread and by
     * reset, so every access goes through this lock.
     */
    public final Object frameLock = new Object();
    public Bitmap latestFrame;
    /**
     * When false, onFrame drops frames unconverted and skips the time-out check.
     */
    public boolean active = true;
    /**
     * Time of the last (re)start; the time-out is measured from here.
     */
    public long scanStart = 0;

    public static FrameAnalyzer newInstance() {
        FrameAnalyzer fragment = new FrameAnalyzer();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ekyc_camera2_v2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Camera callbacks and frame conversion run on this thread, not the main thread.
        cameraThread = new HandlerThread("CardCameraThread");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        surfaceView = view.findViewById(R.id.cameraSurfaceView);
        // The camera follows the surface: it opens when the surface is created and closes when it
        // is destroyed.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                openCamera();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                closeCamera();
            }
        });
    }

    public void openCamera() {
        if (getContext() == null || cameraDevice != null) {
            return;
        }
        CameraManager manager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = null;
            // Takes the first camera id whose LENS_FACING equals facing; if none matches, the
            // method logs and returns without opening anything.
            for (String id : manager.getCameraIdList()) {
                Integer lens = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (lens != null && lens == facing) {
                    cameraId = id;
                    break;
                }
            }
            if (cameraId == null) {
                Log.e(TAG, "no camera facing " + facing);
                return;
            }
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            // A missing orientation counts as 0, which means onFrame does no rotation.
            sensorOrientation = orientation == null ? 0 : orientation;
            previewSize = new Size(FRAME_WIDTH, FRAME_HEIGHT);
            // Sides are swapped, 720 by 1280, to match the frame once onFrame has turned it
            // upright.
            surfaceView.setAspectRatio(FRAME_HEIGHT, FRAME_WIDTH);
            converter = new YuvConverter(getContext());
            // Two buffers, because acquireLatestImage in onFrame needs at least two to drop older
            // frames and keep only the newest.
            frameReader = ImageReader.newInstance(FRAME_WIDTH, FRAME_HEIGHT, ImageFormat.YUV_420_888, 2);
            frameReader.setOnImageAvailableListener(this::onFrame, cameraHandler);
            // The time-out clock starts here, before the first frame arrives.
            scanStart = SystemClock.elapsedRealtime();
            ready = true;
            if (readyListener != null) {
                readyListener.onReady();
            }
            // On disconnect or error the device is closed and the field cleared, which lets a
            // later openCamera pass its guard again.
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    cameraDevice = camera;
                    startPreview();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                    cameraDevice = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    Log.e(TAG, "camera error " + error);
                    camera.close();
                    cameraDevice = null;
                }
            }, cameraHandler);
        } catch (CameraAccessException | SecurityException e) {
            // Covers a missing camera permission as well as access failures; in both cases the
            // error is only logged.
            Log.e(TAG, "cannot open the camera", e);
        }
    }

    public void startPreview() {
        // surfaceView is null after onDestroyView.
        if (surfaceView == null) {
            return;
        }
        final Surface preview = surfaceView.getHolder().getSurface();
        try {
            // A session must list every surface its requests target, so both the preview and the
            // reader are declared here.
            cameraDevice.createCaptureSession(Arrays.asList(preview, frameReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    captureSession = session;
                    try {
                        CaptureRequest.Builder request = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        request.addTarget(preview);
                        request.addTarget(frameReader.getSurface());
                        request.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        // Repeats with no capture callback; frames keep flowing to both targets
                        // until the session is closed.
                        session.setRepeatingRequest(request.build(), null, cameraHandler);
                    } catch (CameraAccessException | IllegalStateException e) {
                        Log.e(TAG, "cannot start the preview", e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.e(TAG, "session configuration failed");
                }
            }, cameraHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "cannot create the session", e);
        }
    }

    /** Keeps the newest frame (upright) and reports TIME_EXCEED once the scan has run too long. */
    public void onFrame(ImageReader reader) {
        // Older queued images are discarded, so a slow conversion skips frames instead of falling
        // behind.
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        // The finally block closes the image even on the inactive return; with only two buffers,
        // an unclosed image would stall the reader.
        try {
            if (!active) {
                return;
            }
            Bitmap frame = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            converter.convert(image, frame);
            // Example: with sensorOrientation 90, a 1280x720 frame becomes 720x1280.
            if (sensorOrientation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(sensorOrientation);
                frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
            }
            // Only the reference is swapped under the lock; readers copy the bitmap while holding
            // the same lock.
            synchronized (frameLock) {
                latestFrame = frame;
            }
        } finally {
            image.close();
        }
        // Reached only while active, since the inactive return leaves the method. Clearing active
        // makes the report fire once, until reset(true) or setCameraActive(true).
        if (listener != null && SystemClock.elapsedRealtime() - scanStart > TIMEOUT_MS) {
            active = false;
            // The listener is called on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onDocumentMessage(Utils.MESSAGE.TIME_EXCEED, false, scanStep);
                }
            });
        }
    }

    /**
     * Runs on a worker thread; the pictures are handed over on the main thread. The card is the centred band of the frame with a card's
     * proportions; its place in the frame goes to doubleBuffer (left and top as fractions).
     */
    public void captureFrame() {
        Bitmap full;
        synchronized (frameLock) {
            // The frame is copied under the lock, so the crop and the full picture come from the
            // same frame.
            full = latestFrame == null ? null : latestFrame.copy(Bitmap.Config.ARGB_8888, false);
        }
        // No frame has arrived yet, or reset has just cleared it; nothing is delivered and no
        // message is shown.
        if (full == null) {
            return;
        }
        // Worked example for a 720x1280 frame: width 648, height = min(1280, round(648 / 1.585 =
        // 408.8)) = 409, left 36, top 435.
        int width = Math.round(full.getWidth() * 0.9f);
        // The min keeps the band inside frames that are wider than the card's proportions.
        int height = Math.min(full.getHeight(), Math.round(width / CARD_RATIO));
        int left = (full.getWidth() - width) / 2;
        int top = (full.getHeight() - height) / 2;
        Bitmap preview = Bitmap.createBitmap(full, left, top, width, height);
        // The example above stores 36/720 = 0.05 and 435/1280 ≈ 0.34 in this static array.
        BaseEkycActivity.doubleBuffer[0] = (double) left / full.getWidth();
        BaseEkycActivity.doubleBuffer[1] = (double) top / full.getHeight();
        new Handler(Looper.getMainLooper()).post(() -> deliver(full, preview));
    }

    /** On the main thread, since the capture screens show their preview or the retry sheet. */
    public void deliver(Bitmap full, Bitmap preview) {
        BaseEkycActivity host = getHostActivity();
        if (host == null) {
            return;
        }
        // A scanStep other than 0 or 1, or a missing screen, drops the pictures.
        if (scanStep == 0 && host.frontFragment != null) {
            host.frontFragment.onImagesCaptured(full, preview);
        } else if (scanStep == 1 && host.rearFragment != null) {
            host.rearFragment.onImagesCaptured(full, preview);
        }
    }

    /** Starts the scan over: frames are taken again and the time-out counts from now. */
    public void reset(boolean restart) {
        // With the frame cleared, captureFrame does nothing until a new frame arrives. With
        // restart false, the active flag and the clock are left as they were.
        synchronized (frameLock) {
            latestFrame = null;
        }
        if (restart) {
            scanStart = SystemClock.elapsedRealtime();
            active = true;
        }
    }

    public void stopScanning() {
        active = false;
        // Unlike setCameraActive(false), this also closes the session and the device.
        closeCamera();
    }

    public void setCameraActive(boolean enabled) {
        // Only gates frame handling; this does not reopen a closed camera.
        active = enabled;
        if (enabled) {
            scanStart = SystemClock.elapsedRealtime();
        }
    }

    public void closeCamera() {
        // The session is closed before the device that owns it.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The camera is closed before the reader it feeds and the thread its callbacks run on.
        // quitSafely lets callbacks already queued finish first.
        closeCamera();
        if (frameReader != null) {
            frameReader.close();
            frameReader = null;
        }
        if (cameraThread != null) {
            cameraThread.quitSafely();
            cameraThread = null;
        }
        // With this null, a late startPreview returns early.
        surfaceView = null;
    }
}
