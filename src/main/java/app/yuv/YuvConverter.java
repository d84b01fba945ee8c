/*
 * Converts a YUV_420_888 camera Image into an RGBA Bitmap in two stages. First, the crop region of
 * the Y, U and V planes is copied into one NV21 byte array. Then the RenderScript YUV-to-RGB
 * intrinsic renders that array into the bitmap. The byte array, the luma size and both allocations
 * are created on the first call and reused on later ones, so every call reads and writes the same
 * shared state.
 */
package app.yuv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import java.nio.ByteBuffer;

public class YuvConverter {
    public final RenderScript renderScript;
    public final ScriptIntrinsicYuvToRGB yuvToRgbScript;
    /**
     * Created lazily in convert and kept for later calls; the output allocation takes its shape
     * from the first output bitmap passed in.
     */
    public Allocation inputAllocation;
    public Allocation outputAllocation;
    /**
     * NV21 staging buffer filled by convert; its length also sets the size of inputAllocation.
     */
    public byte[] yuvBytes;
    /**
     * Number of luma bytes in the crop, which is also where the interleaved chroma begins; -1
     * until the first convert.
     */
    public int ySize = -1;

    public YuvConverter(Context context) {
        renderScript = RenderScript.create(context);
        yuvToRgbScript = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
    }

    public void convert(Image image, Bitmap output) {
        if (yuvBytes == null || yuvBytes.length == 0) {
            // The buffer holds 12 bits per pixel: a 640x480 crop gives ySize 307200 and 307200 *
            // 12 / 8 = 460800 bytes.
            ySize = image.getCropRect().width() * image.getCropRect().height();
            int bpp = ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888);
            yuvBytes = new byte[ySize * bpp / 8];
        }

        byte[] data = yuvBytes;

        assert (image.getFormat() == ImageFormat.YUV_420_888);

        int offset = 0;
        Rect croppedRect = image.getCropRect();
        Image.Plane[] planes = image.getPlanes();
        // Each plane's start and step are chosen so that V lands on even bytes and U on odd bytes
        // after the luma block.
        for (int i = 0; i < planes.length; ++i) {
            int elementPixelOffset;
            Image.Plane plane = planes[i];
            // Y is copied as is, then V and U are interleaved after it (NV21 layout)
            switch (i) {
                case 0:
                    elementPixelOffset = 1;
                    offset = 0;
                    break;
                case 1:
                    elementPixelOffset = 2;
                    offset = ySize + 1;
                    break;
                case 2:
                    elementPixelOffset = 2;
                    offset = ySize;
                    break;
                // Planes past the third end the loop.
                default:
                    elementPixelOffset = 0;
                    break;
            }
            if (elementPixelOffset == 0) {
                break;
            }

            ByteBuffer buffer = plane.getBuffer();
            int rowStride = plane.getRowStride();
            int elementStride = plane.getPixelStride();

            // Chroma is subsampled by two, so the crop is halved: (10, 20, 650, 500) becomes (5,
            // 10, 325, 250).
            Rect crop = i == 0? croppedRect :
                    new Rect(croppedRect.left / 2, croppedRect.top / 2,
                            croppedRect.right / 2, croppedRect.bottom / 2);
            int w = crop.width();
            int h = crop.height();

            byte[] row = new byte[plane.getRowStride()];
            int bytesPerPixel = 1, length;
            // Packed luma is read in one block. Otherwise the read stops at the last sample
            // needed: w 320 with pixel stride 2 reads 1 + 319 * 2 = 639 bytes rather than a full
            // stride.
            if (elementStride == 1 && elementPixelOffset == 1) {
                length = w * bytesPerPixel;
            } else {
                length = bytesPerPixel + (w - 1) * elementStride;
            }

            for (int y = 0; y < h; y++) {
                int startRow = (crop.top + y) * rowStride;
                // Seeks to the first cropped sample of this row within the plane buffer.
                buffer.position(startRow + crop.left * elementStride);
                if (elementStride == 1 && elementPixelOffset == 1) {
                    buffer.get(data, offset, length);
                    offset += length;
                } else {
                    buffer.get(row, 0, length);
                    for (int x = 0; x < w; x++) {
                        // Takes every elementStride-th byte of the row and writes it every
                        // elementPixelOffset bytes into data.
                        data[offset] = row[x * elementStride];
                        offset += elementPixelOffset;
                    }
                }
            }
        }

        if (inputAllocation == null) {
            Type yuvType = new Type.Builder(renderScript, Element.YUV(renderScript))
                    .setYuvFormat(ImageFormat.NV21)
                    .create();
            inputAllocation = Allocation.createSized(renderScript, yuvType.getElement(), data.length);
        }
        if (outputAllocation == null) {
            outputAllocation = Allocation.createFromBitmap(renderScript, output);
        }

        // The intrinsic reads the NV21 bytes and writes four-byte RGBA pixels into the output
        // allocation, which is then copied back into the bitmap.
        inputAllocation.copyFrom(data);
        yuvToRgbScript.setInput(inputAllocation);
        yuvToRgbScript.forEach(outputAllocation);
        outputAllocation.copyTo(output);
    }
}
