/*
 * Runs a front-camera capture flow on the camera2 API. When the preview surface appears, it sizes
 * the preview view and the overlay panels, then opens the camera and starts a repeating request.
 * That request feeds the on-screen surface and a 320x240 YUV reader. Each captureStillImage call
 * takes a 1280x720 JPEG, rotates and saves it, and moves captureStage from 0 to 1 to 2; the second
 * capture also writes a 3D scan text file. After stage 2 the camera is closed and
 * processCapturedImages hands the saved paths to resultCallback, or, with video recording on, the
 * buffered frames go to the recorder. Fields are shared between the main thread and three handler
 * threads started in onViewCreated and quit in onDestroy.
 */
package face3d.camera;

import ai.icenter.face3d.native_lib.Face3DConfig;
import ai.icenter.face3d.native_lib.Face3DWrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.SDKConfig;
import com.telviren.idg.sdk.view.AutoFitSurfaceView;
import com.telviren.innovation.ai.cv.Core;

import ekyc.BaseFragment;
import listener.CaptureErrorListener;
import listener.CaptureStateListener;
import listener.ScanCallback;
import ekyc.ui.BaseEkycActivity;
import app.yuv.BitmapUtils;
import app.yuv.CameraConstants;
import app.yuv.FileUtils;
import app.yuv.ImageRotationUtils;
import app.yuv.YuvConverter;
import video.VideoRecorder;
import video.VideoRecorderConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Semaphore;

/**
 * Hosts the camera pipeline; most state lives in public fields that the callbacks below read and
 * write across threads.
 */
public class CameraFragment extends BaseFragment {

    public static final int NO_FLAG = 0;
    /**
     * Only released here, in onDestroyView, which recycles it when it is still live.
     */
    public Bitmap previewBitmap;
    /**
     * Receives the saved paths, or three nulls when fewer than three paths exist; onDestroyView
     * nulls it and the listeners below.
     */
    public ScanCallback resultCallback;
    public CaptureStateListener captureListener;
    public CaptureErrorListener errorCallback;
    public AutoFitSurfaceView cameraSurfaceView;
    public CaptureRequest.Builder requestBuilder = null;
    public String cameraId;
    public CameraManager cameraManager;
    public String logTag = new StringBuilder("Face3D_").append("e").toString();
    /**
     * Starts with one permit; every open outcome (opened, disconnected, error) releases it, and
     * closeCamera acquires and then releases it before closing the device.
     */
    public Semaphore cameraLock = new Semaphore(1);
    public CameraDevice cameraDevice;
    public CameraCharacteristics characteristics;
    public CameraCaptureSession captureSession;
    public float scale = 1.0f;
    public ImageReader previewReader;
    public HandlerThread cameraThread;
    public HandlerThread imageReaderThread;
    public HandlerThread previewReaderThread;
    public Handler cameraHandler;
    public Handler imageReaderHandler;
    public Handler previewReaderHandler;
    public int pendingCount = 0;
    /**
     * Zero means not yet measured; surfaceCreated fills both from the root view only while either
     * is still zero.
     */
    public int previewWidth = 0;
    public int previewHeight = 0;
    public ImageReader captureReader;
    /**
     * Used both as maxImages of the JPEG reader and as the capacity of the per-capture blocking
     * queue in captureStillImage.
     */
    public int imageQueueSize = 3;
    /**
     * maxImages of the 320x240 YUV preview reader.
     */
    public int previewQueueSize = 2;
    /**
     * Created only in onOpened when video recording is enabled; after the second capture its
     * frames are fed to videoRecorder in order.
     */
    public List<Bitmap> frameBuffer;
    /**
     * Filled in capture order: stage-0 JPEG at index 0, stage-1 JPEG at index 1, then the 3D scan
     * file at index 2, each only if its write succeeded.
     */
    public List<String> savedPaths = new ArrayList<>();
    /**
     * 0 before the first capture, 1 after it, 2 after the second; createOutputFile reads it to
     * choose the far or near file prefix.
     */
    public int captureStage = 0;
    public Core.Result frontResult;
    public Core.Result backResult;
    public VideoRecorder videoRecorder;
    /**
     * Truncated to int and passed as the display rotation when the saved JPEG's rotation is
     * computed.
     */
    public float sensorRotation;
    /**
     * Set back to true on the UI thread once the first capture has been saved.
     */
    public boolean ready = true;
    /**
     * All three rectangles are in 320x240 preview-reader coordinates and are computed in onOpened.
     */
    public Rect cropRect;
    public Rect innerRect;
    public Rect outerRect;

    /**
     * Returns a fragment carrying an empty arguments bundle.
     */
    public static CameraFragment newInstance() {
        Bundle args = new Bundle();
        CameraFragment fragment = new CameraFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs a callback and at least three saved paths. Example: if the 3D file write failed, only
     * two paths exist, so the list is cleared and onScanComplete(null, null, null) is sent.
     * Without a callback the method just returns.
     */
    public final void processCapturedImages() {
        if (resultCallback == null || savedPaths == null || savedPaths.size() < 3) {
            if (resultCallback != null) {
                if (savedPaths != null) {
                    savedPaths.clear();
                }
                resultCallback.onScanComplete(null, null, null);
            }
            return;
        }
        // With watermarking on, both JPEGs are decoded and run through Core.process before the
        // callback fires; the work runs on whatever thread calls this method.
        if (SDKConfig.isEnableWatermark) {
            Bitmap bitmapFront = BitmapFactory.decodeFile(savedPaths.get(1));
            Bitmap bitmapBack = BitmapFactory.decodeFile(savedPaths.get(0));
            frontResult = Core.process(BitmapUtils.toArray(bitmapFront));
            backResult = Core.process(BitmapUtils.toArray(bitmapBack));
            // The secret key is replaced by the front result's token only when
            // BitmapUtils.isEmpty says so, and only if the front result exists.
            if (BitmapUtils.isEmpty(SDKConfig.secretKey)) {
                if (frontResult != null) {
                    SDKConfig.secretKey = frontResult.getTk();
                }
            }
            // Files are overwritten in place under their existing paths, so the callback below
            // reports the same paths either way; nothing is rewritten when isSameBitmap reports
            // the two processed bitmaps as equal.
            if (frontResult != null && backResult != null) {
                Bitmap frontBmp = BitmapUtils.toBitmap(frontResult.getArray());
                Bitmap backBmp = BitmapUtils.toBitmap(backResult.getArray());
                if (!BitmapUtils.isSameBitmap(frontBmp, backBmp)) {
                    FileUtils.saveBitmap(savedPaths.get(1), frontBmp);
                    FileUtils.saveBitmap(savedPaths.get(0), backBmp);
                }
            }
        }
        // Argument order is index 1 (stage-1 JPEG), index 0 (stage-0 JPEG), index 2 (3D scan
        // file).
        resultCallback.onScanComplete(savedPaths.get(1), savedPaths.get(0), savedPaths.get(2));
    }

    /**
     * Drops the preview bitmap, the listeners and the view references; callers of errorCallback
     * and captureListener check for null, so late camera callbacks skip them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.previewBitmap != null && !this.previewBitmap.isRecycled()) {
            this.previewBitmap.recycle();
            this.previewBitmap = null;
        }
        resultCallback = null;
        captureListener = null;
        errorCallback = null;
        previewReader = null;
        cameraSurfaceView = null;
    }

    /**
     * Creates the native Face3DWrapper instance, which onDestroy deletes, and three handler
     * threads: camera callbacks, JPEG reader and preview reader. Camera setup is driven by the
     * surface callback, not by this method directly.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Face3DWrapper.createInstance(requireContext(), new Face3DConfig(120));

        cameraThread = new HandlerThread("CameraThread");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        imageReaderThread = new HandlerThread("imageReaderThread");
        imageReaderThread.start();
        imageReaderHandler = new Handler(imageReaderThread.getLooper());
        previewReaderThread = new HandlerThread("previewImageReaderThread");
        previewReaderThread.start();
        previewReaderHandler = new Handler(previewReaderThread.getLooper());
        cameraSurfaceView = view.findViewById(R.id.cameraSurfaceView);
        cameraSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.d("Face3D_cameraView", "surfaceCreated");
                // Later surface recreations reuse the first measured size.
                if (previewWidth == 0 || previewHeight == 0) {
                    previewWidth = view.getMeasuredWidth();
                    previewHeight = view.getMeasuredHeight();
                }
                // Looks up a front-facing camera id each time the surface is created; findCameraId
                // falls back to a fixed id when none matches.
                cameraManager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
                cameraId = findCameraId(cameraManager, CameraCharacteristics.LENS_FACING_FRONT);

                try {
                    characteristics = cameraManager.getCameraCharacteristics(cameraId);
                    // Caps the short side of the preview size. Example: previewWidth 720 gives
                    // limit 720, so chooseOutputSize only keeps 4:3 sizes whose short side is at
                    // most 720.
                    int maxSize = Math.min(previewWidth, 1080);
                    Size chosenSize = chooseOutputSize(characteristics, maxSize);
                    Log.d(logTag, "chosen size: " + chosenSize);
                    cameraSurfaceView.setAspectRatio(chosenSize.getWidth(), chosenSize.getHeight());
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
                // The camera frame is a 3:4 portrait box as wide as the view, and topMargin works
                // out to a quarter of the leftover height. Example: previewWidth 1080 and
                // previewHeight 2000 give viewHeight 1440, ratio about 1.852, (1.852 - 1.333) *
                // 1080 * 0.25 = 140, leaving a bottom panel of 2000 - 1440 - 140 = 420.
                CameraConstants.viewWidth = previewWidth;
                CameraConstants.viewHeight = (int) (CameraConstants.viewWidth * 1.3333334f);
                float ratio = (float) previewHeight / CameraConstants.viewWidth;
                int topMargin = (int) ((ratio - (float) CameraConstants.viewHeight / CameraConstants.viewWidth) * CameraConstants.viewWidth * 0.25f);
                cameraSurfaceView.setTopMargin(topMargin);
                int cameraFrameHeight = CameraConstants.viewHeight;
                int bottomPanelHeight = previewHeight - cameraFrameHeight - topMargin;
                // The host activity must be a BaseEkycActivity; this cast sits outside the try
                // below, so any other host throws here.
                CameraLayoutHolder faceOval = ((BaseEkycActivity) getActivity()).faceOvalFragment;

                // Any failure while resizing the overlay is printed and swallowed, so the camera
                // still opens.
                try {
                    LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) faceOval.topPanel.getLayoutParams();
                    topParams.height = topMargin;
                    faceOval.topPanel.setLayoutParams(topParams);
                    LinearLayout.LayoutParams frameParams = (LinearLayout.LayoutParams) faceOval.cameraFrame.getLayoutParams();
                    frameParams.height = cameraFrameHeight;
                    faceOval.cameraFrame.setLayoutParams(frameParams);
                    LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) faceOval.bottomPanel.getLayoutParams();
                    bottomParams.height = bottomPanelHeight;
                    faceOval.bottomPanel.setLayoutParams(bottomParams);
                    // Clamped at zero because the bottom panel height goes negative when the
                    // screen is shorter than the 3:4 frame plus top margin.
                    faceOval.guideView.getLayoutParams().height = Math.max(bottomPanelHeight, 0);
                    faceOval.guideView.requestLayout();
                    RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) faceOval.captureButtonContainer.getLayoutParams();
                    buttonParams.bottomMargin = faceOval.getResources().getDimensionPixelSize(R.dimen._44sdp);
                    faceOval.captureButtonContainer.setLayoutParams(buttonParams);
                    // Fades the hint text out over three seconds.
                    faceOval.hintText.animate().alpha(0f).setDuration(3000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Deferred through view.post so the camera opens after this callback
                // returns and the layout changes above are queued.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Adds a second hop by posting an OpenCameraRunnable that holds this
                            // fragment to the main looper.
                            new Handler(Looper.getMainLooper()).post(new OpenCameraRunnable(CameraFragment.this));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.d("Face3D_cameraView", "surfaceChanged");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.d("Face3D_cameraView", "surfaceDestroyed");
            }
        });

        // On tablets the root view is centred and fixed at 600 dp, converted as 600 * densityDpi /
        // 160; for example, densityDpi 320 gives 1200 px.
        if (BitmapUtils.isTablet(requireContext())) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.width = (int) (600.0f * (requireContext().getResources().getDisplayMetrics().densityDpi / 160.0f));
            view.setLayoutParams(params);
            view.requestLayout();
        }
    }

    /**
     * Keeps ids whose capabilities include BACKWARD_COMPATIBLE and whose lens faces the requested
     * way, and returns the first in getCameraIdList order. With no match, or an access error
     * before any match, it returns "1" for front and "0" for any other facing.
     */
    public final String findCameraId(CameraManager manager, int facing) {
        ArrayList<String> matchingCameras = new ArrayList<>();

        try {
            String[] availableCameras = manager.getCameraIdList();
            if (availableCameras.length > 0) {
                for (String id : availableCameras) {
                    CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                    int[] capabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
                    int lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    if (capabilities != null) {
                        for (int cap : capabilities) {
                            if (cap == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE && lensFacing == facing) {
                                matchingCameras.add(id);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        if (!matchingCameras.isEmpty()) {
            return matchingCameras.get(0);
        } else {
            return facing == CameraCharacteristics.LENS_FACING_FRONT ? "1" : "0";
        }
    }

    /**
     * Opening is asynchronous: the session, readers, recorder and crop rectangles are all set up
     * in onOpened, which runs on the given handler.
     */
    public final void openCamera(CameraManager manager, String cameraId, Handler handler) {
        try {
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    cameraLock.release();
                    cameraDevice = camera;
                    // Low-resolution YUV frames for per-frame analysis; the video recorder below
                    // is sized from this reader, so video is also 320x240.
                    previewReader = ImageReader.newInstance(320, 240, ImageFormat.YUV_420_888, previewQueueSize);
                    if (SDKConfig.isEnableRecordingVideo) {
                        int w = previewReader.getWidth();
                        int h = previewReader.getHeight();
                        // The recorder is configured and started before its frame listener is
                        // attached; frameBuffer is created fresh here.
                        videoRecorder = new VideoRecorderConfig();
                        videoRecorder.outputPath = FileUtils.getVideoPath(getAppContext(), "video_face.mp4");
                        videoRecorder.height = h;
                        videoRecorder.width = w;
                        videoRecorder.start();
                        videoRecorder.frameListener = new VideoFrameListener(CameraFragment.this);
                        frameBuffer = Collections.synchronizedList(new ArrayList<>());
                        frameBuffer.clear();
                    }

                    try {
                        // With viewHeight = viewWidth * 4/3, targetWidth is 240 * 4/3 = 320, so
                        // cropRect spans the whole 320x240 frame. The inner box is then 208x139 at
                        // (56, 50, 264, 189), and the outer box is 320x211 at (0, 14, 320, 225).
                        int targetWidth = (int) ((float) CameraConstants.viewHeight / CameraConstants.viewWidth * 240.0f);
                        int left = (320 - targetWidth) / 2;
                        int right = (320 + targetWidth) / 2;
                        cropRect = new Rect(left, 0, right, 240);
                        float innerWidthRatio = 0.65f;
                        float innerHeightRatio = 0.58f;
                        float outerWidthRatio = 1.0F;
                        float outerHeightRatio = 0.88f;
                        int innerWidth = (int) ((float) cropRect.width() * innerWidthRatio);
                        int innerHeight = (int) ((float) cropRect.height() * innerHeightRatio);
                        int outerWidth = (int) ((float) cropRect.width() * outerWidthRatio);
                        int outerHeight = (int) ((float) cropRect.height() * outerHeightRatio);
                        innerRect = new Rect(cropRect.left + (cropRect.width() - innerWidth) / 2, cropRect.top + (cropRect.height() - innerHeight) / 2, cropRect.left + (cropRect.width() + innerWidth) / 2, cropRect.top + (cropRect.height() + innerHeight) / 2);
                        outerRect = new Rect(cropRect.left + (cropRect.width() - outerWidth) / 2, cropRect.top + (cropRect.height() - outerHeight) / 2, cropRect.left + (cropRect.width() + outerWidth) / 2, cropRect.top + (cropRect.height() + outerHeight) / 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    YuvConverter converter = new YuvConverter(getContext());
                    // Preview frames are converted and handled on the preview reader thread, apart
                    // from camera callbacks.
                    previewReader.setOnImageAvailableListener(new ImageAvailableHandler(CameraFragment.this, converter), previewReaderHandler);
                    // Still images come from a separate 1280x720 JPEG reader that only
                    // captureStillImage targets.
                    captureReader = ImageReader.newInstance(1280, 720, ImageFormat.JPEG, imageQueueSize);
                    // All three surfaces must be declared at session creation, because later
                    // requests can only target surfaces in this list.
                    List<Surface> surfaces = new ArrayList<>();
                    surfaces.add(cameraSurfaceView.getHolder().getSurface());
                    surfaces.add(captureReader.getSurface());
                    surfaces.add(previewReader.getSurface());
                    // With an invalid view surface no session is created and the failure is only
                    // logged.
                    if (!cameraSurfaceView.getHolder().getSurface().isValid()) {
                        Log.e(logTag, "surface is closed");
                    } else {
                        createCaptureSession(cameraDevice, surfaces, cameraHandler);
                    }

                }

                // The device is closed and the lock released, but no listener is told.
                @Override
                public void onDisconnected(CameraDevice camera) {
                    cameraLock.release();
                    camera.close();
                    Log.w(logTag, new StringBuilder("Camera ").append(cameraId).append(" has been disconnected").toString());
                }

                // Maps the error code to a description for the log; the RuntimeException is only
                // logged, never thrown, and codes not listed keep "Unknown".
                @Override
                public void onError(CameraDevice camera, int error) {
                    cameraLock.release();
                    camera.close();
                    String errorDescription = "Unknown";
                    switch (error) {
                        case ERROR_CAMERA_SERVICE:
                            errorDescription = "Fatal (service)";
                            break;
                        case ERROR_CAMERA_DEVICE:
                            errorDescription = "Fatal (device)";
                            break;
                        case ERROR_CAMERA_DISABLED:
                            errorDescription = "Device policy";
                            break;
                        case ERROR_MAX_CAMERAS_IN_USE:
                            errorDescription = "Maximum cameras in use";
                            break;
                        case ERROR_CAMERA_IN_USE:
                            errorDescription = "Camera in use";
                    }

                    RuntimeException exc = new RuntimeException(new StringBuilder("Camera ").append(cameraId).append(" error: (").append(error).append(")").append(errorDescription).toString());
                    Log.e(logTag, exc.getMessage(), exc);
                }
            }, handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * Once configured, the session stores itself in captureSession and starts a repeating preview
     * request to the view surface and the preview reader. Failures other than
     * CameraAccessException are reported through errorCallback with an empty message.
     */
    public final void createCaptureSession(final CameraDevice device, List<Surface> targets, final Handler handler) {
        try {
            device.createCaptureSession(targets, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    CameraFragment.this.captureSession = session;

                    try {
                        // Stored in the field, so a failed build leaves any earlier builder in
                        // place and the null check below skips only when none was ever built.
                        requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        if (errorCallback != null) {
                            errorCallback.onError("");
                        }
                    }

                    if (requestBuilder != null) {
                        requestBuilder.addTarget(cameraSurfaceView.getHolder().getSurface());
                        requestBuilder.addTarget(previewReader.getSurface());

                        try {
                            // No capture callback is attached, so preview frames reach consumers
                            // only through the two target surfaces.
                            captureSession.setRepeatingRequest(requestBuilder.build(), null, cameraHandler);
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            if (errorCallback != null) {
                                errorCallback.onError("");
                            }
                        }
                    }

                }

                // Configuration failure is only logged; no preview starts and no listener is told.
                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    RuntimeException exc = new RuntimeException(new StringBuilder("Camera ").append(device.getId()).append(" session configuration failed").toString());
                    Log.e(logTag, exc.getMessage(), exc);
                }
            }, handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
            if (errorCallback != null) {
                errorCallback.onError("");
            }
        }

    }

    /**
     * Only JPEGs get the stage prefix: at stage 0 a "jpg" request yields far_portrait_preview and
     * at stage 1 near_portrait_preview. Any other extension always maps to 3DFace_portrait with
     * that extension.
     */
    public final File createOutputFile(String extension) {
        String filePrefix = "";
        if (this.captureStage == 0) {
            filePrefix = "far";
        } else {
            filePrefix = "near";
        }

        if (extension.equals("jpg")) {
            String fileName = filePrefix + "_portrait_preview";
            return new File(FileUtils.getImagePath(getContext(), fileName));
        } else {
            return new File(FileUtils.getImagePath(getContext(), "3DFace_portrait", extension));
        }
    }

    /**
     * The acquire blocks until an open callback has released the permit, then gives it straight
     * back; any Throwable from closing, including a null device, is logged rather than thrown.
     */
    public void closeCamera() {
        try {
            cameraLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            cameraLock.release();
        }

        try {
            cameraDevice.close();
        } catch (Throwable exc) {
            Log.e(logTag, "Error closing camera", exc);
        }
    }

    /**
     * A JPEG image holds its bytes in plane 0, which is decoded, rotated through the given angle
     * and re-encoded at quality 100. Returns null when writing fails; the caller still owns and
     * closes the Image.
     */
    public static File saveRotatedJpeg(CameraFragment fragment, Image image, int rotation) {
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        int size = buffer.remaining();
        byte[] bytes = new byte[size];
        buffer.get(bytes);
        Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);
        Matrix matrix = ImageRotationUtils.rotationMatrix(rotation);
        // Filtering is on for the rotation; the decoded source is recycled straight after because
        // only the rotated copy is written.
        Bitmap rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        decoded.recycle();
        File savedFile = null;

        try {
            File outputFile = fragment.createOutputFile("jpg");
            FileOutputStream stream = new FileOutputStream(outputFile);
            rotated.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();
            savedFile = outputFile;
        } catch (IOException e) {
            Log.e(fragment.logTag, "Unable to write JPEG image to file", e);
            e.printStackTrace();
        }

        return savedFile;
    }

    public final void captureStillImage() {
        // Drain any stale images left in the reader
        Image staleImage;
        // acquireNextImage returns null once the reader is empty, ending the drain.
        while ((staleImage = captureReader.acquireNextImage()) != null) {
            staleImage.close();
        }

        // Fresh per capture and bounded by imageQueueSize; add throws when full, and the catch
        // below prints that failure.
        final ArrayBlockingQueue<Image> imageQueue = new ArrayBlockingQueue<>(imageQueueSize);
        // Runs on the JPEG reader thread and only queues images; matching them to the capture
        // happens in onCaptureCompleted.
        captureReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(final ImageReader reader) {
                try {
                    Image image = reader.acquireNextImage();
                    if (image != null) {
                        Log.d(logTag, "Image available in queue: " + image.getTimestamp());
                        imageQueue.add(image);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

            }
        }, imageReaderHandler);

        try {
            // Only the JPEG reader is targeted, so the preview stream keeps running.
            CaptureRequest.Builder requestBuilder = captureSession.getDevice().createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            requestBuilder.addTarget(captureReader.getSurface());
            captureSession.capture(requestBuilder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                    long resultTimestamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
                    Log.d(logTag, "Capture result received: " + resultTimestamp);

                    try {
                        Image image;
                        // Wait for the image that belongs to this capture result
                        while (true) {
                            image = imageQueue.take();
                            // Below Android Q, or for a DEPTH_JPEG image, the first queued image
                            // is accepted as is; otherwise only an image whose timestamp equals
                            // the result's SENSOR_TIMESTAMP ends the loop, and others are closed.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || image.getFormat() == ImageFormat.DEPTH_JPEG || image.getTimestamp() == resultTimestamp) {
                                break;
                            }

                            Log.d(logTag, "Matching image dequeued: " + image.getTimestamp());
                            image.close();
                        }

                        // The listener is removed before the leftover images are closed, so no
                        // more images enter the queue during the drain.
                        captureReader.setOnImageAvailableListener(null, null);

                        while (imageQueue.size() > 0) {
                            imageQueue.take().close();
                        }

                        int lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                        // Front-lens output is flagged for mirroring when the rotation is
                        // computed.
                        boolean mirrorOutput = lensFacing == CameraCharacteristics.LENS_FACING_FRONT;
                        int displayRotation = (int) sensorRotation;
                        int rotation = ImageRotationUtils.computeRotation(displayRotation, mirrorOutput);
                        // captureStage has not advanced yet at this point, so the file gets the
                        // prefix of the capture in progress.
                        File path = CameraFragment.saveRotatedJpeg(CameraFragment.this, image, rotation);
                        image.close();
                        if (path != null) {
                            savedPaths.add(path.getAbsolutePath());
                            Log.d(logTag, "Image saved: " + path.getAbsolutePath());
                        }

                        // The 3D scan is fetched and written only during the second capture; its
                        // path is added only when the write succeeds, which processCapturedImages
                        // needs for its three-path check.
                        if (captureStage == 1) {
                            String scan = Face3DWrapper.get3DScan(SDKConfig.actionLog);
                            File filePath = createOutputFile("3dobj");

                            boolean status;
                            try {
                                FileWriter writer = new FileWriter(filePath);
                                writer.append(scan);
                                writer.flush();
                                writer.close();
                                status = true;
                            } catch (IOException e) {
                                status = false;
                                e.printStackTrace();
                            }

                            if (status) {
                                savedPaths.add(filePath.getAbsolutePath());
                                Log.d(logTag, "3DObject saved: " + filePath.getAbsolutePath());
                            }
                        }

                        // Stage changes and listener calls happen on the UI thread, after this
                        // capture's files have been written.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // There is no case for stage 2, so a capture taken after that
                                // saves files but fires no listener and triggers nothing.
                                switch (captureStage) {
                                    case 0:
                                        captureStage = 1;
                                        if (captureListener != null) {
                                            captureListener.onStateChanged(1);
                                        }

                                        ready = true;
                                        break;
                                    case 1:
                                        captureStage = 2;
                                        if (captureListener != null) {
                                            captureListener.onStateChanged(2);
                                        }

                                        if (SDKConfig.isEnableRecordingVideo) {
                                            // After 500 ms every buffered frame is fed to the
                                            // recorder in order, with finishMode set to 2 just
                                            // before the last one; this path neither closes the
                                            // camera nor calls processCapturedImages.
                                            cameraSurfaceView.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The size is read on each pass, so frames added
                                                    // during the loop are also fed and only the final
                                                    // one gets the finish flag.
                                                    for (int i = 0; i < frameBuffer.size(); i++) {
                                                        if (i == frameBuffer.size() - 1) {
                                                            videoRecorder.finishMode = 2;
                                                        }
                                                        videoRecorder.addFrame(frameBuffer.get(i));
                                                    }
                                                }
                                            }, 500);
                                        } else {
                                            // Without video, the camera is closed and the results
                                            // are delivered 1.5 seconds after the second capture.
                                            cameraSurfaceView.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    closeCamera();
                                                    processCapturedImages();
                                                }
                                            }, 1500);
                                        }

                                }
                            }
                        });
                    } catch (InterruptedException exception) {
                        exception.printStackTrace();
                    }

                }

                // A failed capture is only logged; the stage does not advance and the queued-image
                // listener stays set.
                @Override
                public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                    super.onCaptureFailed(session, request, failure);
                    Log.d(logTag, "onCaptureFailed");
                }
            }, cameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ekyc_camera2_v2, container, false);
    }

    /**
     * Releases what onViewCreated and onOpened set up: buffered frames, the recorder when
     * recording is enabled, the three handler threads and the native Face3DWrapper instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (frameBuffer != null && !frameBuffer.isEmpty()) {
            frameBuffer.clear();
        }

        if (SDKConfig.isEnableRecordingVideo && videoRecorder != null) {
            if (videoRecorder != null) {
                videoRecorder.stop();
            }
        }

        if (cameraThread != null) {
            // quitSafely lets messages already due finish and drops later ones.
            cameraThread.quitSafely();
        }

        if (imageReaderThread != null) {
            imageReaderThread.quitSafely();
        }

        if (previewReaderThread != null) {
            previewReaderThread.quitSafely();
        }

        Face3DWrapper.deleteInstance();
    }

    /**
     * Closes the camera whenever the fragment stops; it is reopened only when the surface is
     * created again.
     */
    @Override
    public void onStop() {
        super.onStop();
        closeCamera();
    }

    /**
     * Each size is turned to landscape and kept only when it is exactly 4:3 (w * 240 == h * 320)
     * with short side within the limit. Example with limit 1080: 1920x1080 fails the ratio test,
     * while 1440x1080, 1280x960 and 640x480 all pass. SizeComparator then picks among several
     * candidates.
     */
    public static Size chooseOutputSize(CameraCharacteristics characteristics, int width) {
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = map.getOutputSizes(SurfaceHolder.class);
        ArrayList<Size> candidateSizes = new ArrayList<>();

        // Keep only 4:3 sizes whose short side fits the limit
        for (Size size : sizes) {
            int w = Math.max(size.getWidth(), size.getHeight());
            int h = Math.min(size.getWidth(), size.getHeight());
            if (w * 240 == h * 320 && h <= width) {
                candidateSizes.add(new Size(w, h));
            }
        }

        Size chosenSize;
        // With no candidates it falls back to 960x720, which is not checked against the limit.
        if (candidateSizes.size() == 0) {
            chosenSize = new Size(960, 720);
        } else if (candidateSizes.size() == 1) {
            chosenSize = candidateSizes.get(0);
        } else {
            chosenSize = Collections.max(candidateSizes, new SizeComparator());
        }

        return chosenSize;
    }
}
