package face3d.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;

import ai.icenter.face3d.native_lib.Utils;

import com.telviren.idg.sdk.utils.SDKConfig;
import com.telviren.innovation.ai.cv.Core;

import app.yuv.YuvConverter;

/**
 * Handles each 320x240 analysis frame of the face camera: converts it, keeps a copy for the video
 * when recording, finds the face, and tells the user how to move. The far photo (stage 0) is
 * taken when the face sits inside the inner oval box; the near photo (stage 1) when it fills more
 * than that box and stays inside the outer one. A photo is taken after STEADY_FRAMES good frames
 * in a row.
 */
public class ImageAvailableHandler implements ImageReader.OnImageAvailableListener {
    static final int STEADY_FRAMES = 2;
    public final CameraFragment fragment;
    public final YuvConverter converter;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    Utils.MESSAGE lastMessage;

    public ImageAvailableHandler(CameraFragment fragment, YuvConverter converter) {
        this.fragment = fragment;
        this.converter = converter;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        try {
            if (fragment.previewBitmap == null || fragment.previewBitmap.isRecycled()) {
                fragment.previewBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            }
            converter.convert(image, fragment.previewBitmap);
        } finally {
            image.close();
        }
        if (SDKConfig.isEnableRecordingVideo && fragment.frameBuffer != null && fragment.captureStage < 2) {
            fragment.frameBuffer.add(fragment.previewBitmap.copy(Bitmap.Config.ARGB_8888, false));
        }
        if (!fragment.ready || fragment.captureStage > 1 || fragment.innerRect == null) {
            return;
        }
        Core.Box box = Core.processLiveFace(fragment.previewBitmap);
        Utils.MESSAGE message;
        boolean good;
        if (box == null) {
            message = Utils.MESSAGE.NO_FACE;
            good = false;
        } else {
            int[] b = box.getBox();
            Rect face = new Rect(b[0], b[1], b[2], b[3]);
            if (fragment.captureStage == 0) {
                good = fragment.innerRect.contains(face);
                message = good ? null : Utils.MESSAGE.FACE_NEAR;
            } else if (!fragment.outerRect.contains(face)) {
                good = false;
                message = Utils.MESSAGE.FACE_NEAR;
            } else {
                good = face.width() > fragment.innerRect.width() || face.height() > fragment.innerRect.height();
                message = good ? null : Utils.MESSAGE.FACE_FAR;
            }
        }
        report(message);
        fragment.pendingCount = good ? fragment.pendingCount + 1 : 0;
        if (fragment.pendingCount >= STEADY_FRAMES) {
            fragment.pendingCount = 0;
            fragment.ready = false;
            fragment.captureStillImage();
        }
    }

    void report(final Utils.MESSAGE message) {
        if (message == lastMessage) {
            return;
        }
        lastMessage = message;
        mainHandler.post(() -> {
            if (fragment.captureListener != null) {
                fragment.captureListener.onFaceMessage(message);
            }
        });
    }
}
