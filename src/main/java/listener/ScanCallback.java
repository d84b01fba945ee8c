package listener;

/**
 * The 3D face capture's result: the near and far portrait files and the 3D scan file, or three
 * nulls when the capture did not complete.
 */
public interface ScanCallback {
    void onScanComplete(String nearPath, String farPath, String scanPath);
}
