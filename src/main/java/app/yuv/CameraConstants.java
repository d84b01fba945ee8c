package app.yuv;

/**
 * Size of the face camera's view, shared with the frame handler that maps frames onto it.
 */
public class CameraConstants {
    public static int viewWidth = 0;
    public static int viewHeight = 0;
}
