package ekyc.listener;

/**
 * Moves between the identity flow's screens.
 */
public interface FlowListener {
    void onShowDocument();

    void onCameraReady();

    void onNextStep();

    void onRetryStep();

    void onBackToFront();

    void onCaptureAgain();
}
