package listener;

import ai.icenter.face3d.native_lib.Utils;

/**
 * Progress of the 3D face capture: the stage reached (1 far photo taken, 2 near photo taken) and
 * the hint for the face in view.
 */
public interface CaptureStateListener {
    void onStateChanged(int stage);

    void onFaceMessage(Utils.MESSAGE message);
}
