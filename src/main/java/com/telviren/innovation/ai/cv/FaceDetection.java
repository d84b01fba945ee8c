package com.telviren.innovation.ai.cv;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

public class FaceDetection {
    public native static boolean openModelDetect(AssetManager mgr, long[] handles);
    public native static void closeModelDetect(long[] handles);
    public native static boolean predictModelDetect(Bitmap bitmap, long[] handles, float threshold, float[] result);
    public native static String getFaceAction(float[] bboxes);
    public native static String getFaceActionV2(float[] bboxes);

    public static boolean detectFace(Bitmap image, long[] handles, float threshold, float[] result) {
        int width = image.getWidth();
        int height = image.getHeight();
        int TARGET_SIZE = 128;
        float scaleFactor;

        // The longer side sets the scale, so the whole image fits in 128x128, and a square uses
        // the height. For 640x480 the scale is 640 / 128 = 5 and the image becomes 128x96.
        if (width > height) {
            scaleFactor = width;
        } else {
            scaleFactor = height;
        }
        scaleFactor /= TARGET_SIZE;

        // The original size is handed to the native predictor through handle slots 4 and 5.
        handles[4] = image.getWidth();
        handles[5] = image.getHeight();
        int dstWidth = (int)(image.getWidth() / scaleFactor);
        int dstHeight = (int)(image.getHeight() / scaleFactor);
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(image, dstWidth, dstHeight, true);
        Bitmap paddedImage;
        Canvas canvas;
        // The scaled image is centred on a blank 128x128 bitmap. A 128x96 image spans rows 16 to
        // 112.
        paddedImage = Bitmap.createBitmap(TARGET_SIZE, TARGET_SIZE, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(paddedImage);
        canvas.drawBitmap(resizedBitmap, null,
                new RectF((TARGET_SIZE - dstWidth) / 2, (TARGET_SIZE - dstHeight) / 2, (TARGET_SIZE + dstWidth) / 2, (TARGET_SIZE + dstHeight) / 2),
                null);

        // The resized copy is no longer needed once it has been drawn into paddedImage.
        resizedBitmap.recycle();
        return predictModelDetect(paddedImage, handles, threshold, result);
    }
}
