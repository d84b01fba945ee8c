/*
 * Converts a camera rotation in degrees, together with a mirror flag, into one of the eight
 * ExifInterface orientation codes. It then turns such a code into a Matrix built from a mirror
 * scale followed by a rotation. The two methods are meant to be chained: computeRotation's result
 * goes into rotationMatrix. Any angle that is not a multiple of 90 ends up as the identity matrix.
 */
package app.yuv;

import android.graphics.Matrix;
import android.media.ExifInterface;

/**
 * Turns a sensor rotation into an EXIF orientation code, and that code into the matrix that
 * puts the picture upright.
 */
public class ImageRotationUtils {
    public static int computeRotation(int rotationDegrees, boolean mirrored) {
        // The value is normalised into 0..359 before the switch, so negative input works: -90
        // gives (-90 + 360) % 360 = 270.
        int degrees = ((rotationDegrees % 360) + 360) % 360;
        switch (degrees) {
            case 0:
                return mirrored ? ExifInterface.ORIENTATION_FLIP_HORIZONTAL : ExifInterface.ORIENTATION_NORMAL;
            case 90:
                return mirrored ? ExifInterface.ORIENTATION_TRANSPOSE : ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return mirrored ? ExifInterface.ORIENTATION_FLIP_VERTICAL : ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return mirrored ? ExifInterface.ORIENTATION_TRANSVERSE : ExifInterface.ORIENTATION_ROTATE_270;
            default:
                // An angle off the right angles, such as 45, falls through to here.
                return ExifInterface.ORIENTATION_UNDEFINED;
        }
    }

    public static Matrix rotationMatrix(int exifOrientation) {
        Matrix matrix = new Matrix();
        // Each mirrored code mirrors on x first and then rotates, because post operations apply in
        // call order. For example, TRANSVERSE becomes scale(-1, 1) followed by rotate(90).
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1f, 1f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180f);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postScale(1f, -1f);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.postScale(-1f, 1f);
                matrix.postRotate(270f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90f);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.postScale(-1f, 1f);
                matrix.postRotate(90f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270f);
                break;
            // NORMAL, UNDEFINED and any unknown code leave the matrix as the identity.
            default:
                break;
        }
        return matrix;
    }
}
