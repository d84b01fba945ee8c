package listener;

/**
 * The 3D face capture failed and must start over.
 */
public interface CaptureErrorListener {
    void onError(String reason);
}
