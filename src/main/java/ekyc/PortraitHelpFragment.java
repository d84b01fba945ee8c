/*
 * Fills AnimatedGuideFragment's hooks with the face help's strings and step ids. Continue calls
 * only onCameraReady on the flow listener, and does nothing when that listener is null.
 */
package ekyc;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.SDKEnum;

import ekyc.listener.FlowListener;

/**
 * The standard flow's portrait help; Continue opens the portrait camera.
 */
public class PortraitHelpFragment extends AnimatedGuideFragment {
    public FlowListener listener;

    public int titleRes() { return R.string.ekyc_help_face_title; }

    public int guideRes() { return R.string.ekyc_help_face_basic_guide; }

    public String stepId() { return SDKEnum.StepIdEnum.HELP_BASIC.getValue(); }

    public String lastStep() { return SDKEnum.LastStepEnum.Help_Face_Basic.getValue(); }

    public void onContinue() {
        if (listener != null) {
            listener.onCameraReady();
        }
    }
}
