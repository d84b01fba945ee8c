package ekyc;

/**
 * Callbacks of the capture screens to their activity.
 */
public class ImageCapture {
    /** The front-only flow's intro is done: show the capture screen. */
    public interface ImageCallback {
        void showUiFragment();
    }
}
