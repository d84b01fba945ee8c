// Replacement for a camera frame under Robolectric: an Image whose planes hold a picture (the
// sensor stand-in's scene) as YUV_420_888 or as one JPEG.
package ekycdevice;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.Image;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class FrameImage extends Image {
    final int format, width, height;
    final long timestamp;
    final Plane[] planes;

    FrameImage(int format, int width, int height, long timestamp, Plane... planes) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.timestamp = timestamp;
        this.planes = planes;
        mIsImageValid = true;
    }

    static FrameImage yuv(Bitmap scene, int w, int h, long timestamp) {
        Bitmap frame = Bitmap.createScaledBitmap(scene, w, h, true);
        int[] argb = new int[w * h];
        frame.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] y = new byte[w * h], u = new byte[w * h / 4], v = new byte[w * h / 4];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int c = argb[row * w + col];
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                y[row * w + col] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
                if (row % 2 == 0 && col % 2 == 0) {
                    int i = row / 2 * (w / 2) + col / 2;
                    u[i] = (byte) clamp(Math.round(-0.169 * r - 0.331 * g + 0.5 * b + 128));
                    v[i] = (byte) clamp(Math.round(0.5 * r - 0.419 * g - 0.081 * b + 128));
                }
            }
        }
        return new FrameImage(ImageFormat.YUV_420_888, w, h, timestamp,
                new BufferPlane(y, w, 1), new BufferPlane(u, w / 2, 1), new BufferPlane(v, w / 2, 1));
    }

    static FrameImage jpeg(Bitmap scene, int w, int h, long timestamp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createScaledBitmap(scene, w, h, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] data = out.toByteArray();
        return new FrameImage(ImageFormat.JPEG, w, h, timestamp, new BufferPlane(data, data.length, 1));
    }

    static long clamp(long value) {
        return Math.max(0, Math.min(255, value));
    }

    @Override
    public int getFormat() {
        return format;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int getTransform() {
        return 0;
    }

    @Override
    public int getScalingMode() {
        return 0;
    }

    @Override
    public Plane[] getPlanes() {
        return planes;
    }

    @Override
    public void close() {
        // Closing only marks the image invalid; the getters still answer afterwards, where
        // Android's Image throws IllegalStateException.
        mIsImageValid = false;
    }

    static class BufferPlane extends Plane {
        final byte[] data;
        final int rowStride, pixelStride;

        BufferPlane(byte[] data, int rowStride, int pixelStride) {
            this.data = data;
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return pixelStride;
        }

        @Override
        public ByteBuffer getBuffer() {
            // Each call wraps the array in a new heap buffer at position 0; a device's plane gives
            // a direct buffer.
            return ByteBuffer.wrap(data);
        }
    }
}
