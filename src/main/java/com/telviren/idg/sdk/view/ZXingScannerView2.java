/*
 * Decodes camera preview frames with ZXing and reports a barcode only when all of its result
 * points fall inside the rectangle set through setRect. Each frame goes from onPreviewFrame
 * through rotation and buildLuminanceSource to the reader, which tries the normal image and then
 * the inverted one. If nothing is found, or the code lies outside the rectangle, the view asks the
 * camera for one more frame. A result is handed to the ResultHandler on the main thread. That step
 * clears the handler and stops the preview, so resumeCameraPreview must be called with a handler
 * to scan again.
 */
package com.telviren.idg.sdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.DisplayUtils;

public class ZXingScannerView2 extends BarcodeScannerView {
    private static final String TAG = "ZXingScannerView2";

    /**
     * The default format list, used whenever setFormats has not supplied one.
     */
    public static final List<BarcodeFormat> ALL_FORMATS = new ArrayList<>();

    private MultiFormatReader mMultiFormatReader;
    private List<BarcodeFormat> mFormats;
    private ResultHandler mResultHandler;
    /**
     * The rectangle that result points are checked against. onPreviewFrame calls contains on it
     * whenever a code decodes, so it must be set before scanning starts.
     */
    private Rect mRect = null;

    static {
        ALL_FORMATS.add(BarcodeFormat.AZTEC);
        ALL_FORMATS.add(BarcodeFormat.CODABAR);
        ALL_FORMATS.add(BarcodeFormat.CODE_39);
        ALL_FORMATS.add(BarcodeFormat.CODE_93);
        ALL_FORMATS.add(BarcodeFormat.CODE_128);
        ALL_FORMATS.add(BarcodeFormat.DATA_MATRIX);
        ALL_FORMATS.add(BarcodeFormat.EAN_8);
        ALL_FORMATS.add(BarcodeFormat.EAN_13);
        ALL_FORMATS.add(BarcodeFormat.ITF);
        ALL_FORMATS.add(BarcodeFormat.MAXICODE);
        ALL_FORMATS.add(BarcodeFormat.PDF_417);
        ALL_FORMATS.add(BarcodeFormat.QR_CODE);
        ALL_FORMATS.add(BarcodeFormat.RSS_14);
        ALL_FORMATS.add(BarcodeFormat.RSS_EXPANDED);
        ALL_FORMATS.add(BarcodeFormat.UPC_A);
        ALL_FORMATS.add(BarcodeFormat.UPC_E);
        ALL_FORMATS.add(BarcodeFormat.UPC_EAN_EXTENSION);
    }

    public ZXingScannerView2(Context context) {
        super(context);
        initMultiFormatReader();
    }

    public ZXingScannerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMultiFormatReader();
    }

    public void setRect(Rect rect) {
        this.mRect = rect;
    }

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    /**
     * Hints are set only when the reader is built, so a change of formats needs a rebuild, as
     * setFormats does.
     */
    private void initMultiFormatReader() {
        Map<DecodeHintType,Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, getFormats());
        mMultiFormatReader = new MultiFormatReader();
        mMultiFormatReader.setHints(hints);
    }

    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // Crops to the framing rectangle the parent class computes for these frame sizes; with no
        // rectangle, the frame is skipped.
        Rect rect = getFramingRectInPreview(width, height);
        if (rect == null) {
            return null;
        }
        // Go ahead and assume it's YUV rather than die.
        PlanarYUVLuminanceSource source = null;

        // The constructor throws when the crop does not fit inside the frame. The exception is
        // swallowed and null is returned, so that frame is not decoded.
        try {
            source = new PlanarYUVLuminanceSource(data, width, height, rect.left,
                    rect.top, rect.width(), rect.height(), false);
        } catch(Exception e) {}

        return source;
    }

    public Collection<BarcodeFormat> getFormats() {
        if(mFormats == null) {
            return ALL_FORMATS;
        }
        return mFormats;
    }

    @Override
    public void onPreviewFrame(byte[] data, final Camera camera) {
        // With no handler, the frame is dropped and no further preview callback is requested.
        if (mResultHandler == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            int width = size.width;
            int height = size.height;

            // In portrait the frame is rotated to match the screen. For quarter-turn rotations the
            // sides swap, so a 1280x720 preview becomes 720x1280 before cropping.
            if (DisplayUtils.getScreenOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                int rotationCount = getRotationCount();
                if (rotationCount == 1 || rotationCount == 3) {
                    int tmp = width;
                    width = height;
                    height = tmp;
                }
                data = getRotatedData(data, camera);
            }
            Result rawResult = null;
            PlanarYUVLuminanceSource source = buildLuminanceSource(data, width, height);

            if (source != null) {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

                try {
                    rawResult = mMultiFormatReader.decodeWithState(bitmap);
                } catch (ReaderException re) {
                    // continue
                } catch (NullPointerException npe) {

                } catch (ArrayIndexOutOfBoundsException aoe) {

                } finally {
                    // reset clears the reader's state after each attempt, whether it succeeded or
                    // failed.
                    mMultiFormatReader.reset();
                }

                if (rawResult == null) {
                    // A second attempt on the inverted image can find light codes on a dark
                    // background.
                    LuminanceSource invertedSource = source.invert();
                    bitmap = new BinaryBitmap(new HybridBinarizer(invertedSource));
                    try {
                        rawResult = mMultiFormatReader.decodeWithState(bitmap);
                    } catch (NotFoundException e) {
                        // continue
                    } finally {
                        mMultiFormatReader.reset();
                    }
                }
            }

            if (rawResult != null) {
                boolean inFocus = true;
                // Result points are in the coordinates of the cropped source. Every point must lie
                // in mRect, so a single point outside rejects the whole result.
                for (ResultPoint resultPoint : rawResult.getResultPoints()) {
                    if (!mRect.contains((int) resultPoint.getX(), (int) resultPoint.getY())) {
                        inFocus = false;
                        break;
                    }
                }
                if(!inFocus) {
                    // Preview callbacks here are one-shot, so each rejected frame must request the
                    // next one, or scanning stalls.
                    camera.setOneShotPreviewCallback(this);
                    return;
                }
            } else {
                camera.setOneShotPreviewCallback(this);
                return;
            }

            final Result finalRawResult = rawResult;
            // Posting to the main looper runs the preview stop and the caller's handler on the UI
            // thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    // The handler is taken and cleared first. A frame that arrives before the
                    // preview stops then returns early and cannot report a second result.
                    ResultHandler tmpResultHandler = mResultHandler;
                    mResultHandler = null;

                    stopCameraPreview();
                    if (tmpResultHandler != null) {
                        tmpResultHandler.handleResult(finalRawResult);
                    }
                }
            });
        } catch (RuntimeException e) {
            // On a runtime failure the error is logged and no new callback is requested.
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Restores the handler that was cleared after the last result, then restarts the preview.
     */
    public void resumeCameraPreview(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
        super.resumeCameraPreview();
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.mResultHandler = resultHandler;
    }

    /**
     * Rebuilds the reader so the new list takes effect; passing null falls back to ALL_FORMATS.
     */
    public void setFormats(List<BarcodeFormat> formats) {
        mFormats = formats;
        initMultiFormatReader();
    }
}
