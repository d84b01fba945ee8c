/*
 * Called by FrameAnalyzer.openCamera once its frame reader is set up.
 */
package ekyc;

public interface ReadyListener {
    void onReady();
}
