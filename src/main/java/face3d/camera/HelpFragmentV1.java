package face3d.camera;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.SDKEnum;

import ekyc.AnimatedGuideFragment;

/**
 * Help before the 3D face capture (MODE_HELP_OVAL 1); Continue opens the face camera.
 */
public class HelpFragmentV1 extends AnimatedGuideFragment {
    public interface HelpListener {
        void onNextStep();

        void onRetryStep();
    }

    public HelpListener listener;

    public int titleRes() { return R.string.ekyc_help_face_title; }

    public int guideRes() { return R.string.ekyc_help_face_guide; }

    public String stepId() { return SDKEnum.StepIdEnum.HELP_OVAL.getValue(); }

    public String lastStep() { return SDKEnum.LastStepEnum.Help_Oval.getValue(); }

    public void onContinue() {
        if (listener != null) {
            listener.onNextStep();
        }
    }
}
