package ekyc.listener;

/**
 * Moves from a help screen to the capture it leads to.
 */
public interface FlowListener {
    void onCameraReady();

    void onNextStep();

    void onRetryStep();
}
