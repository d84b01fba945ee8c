package face3d.camera;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.SDKEnum;

import ekyc.AnimatedGuideFragment;

/**
 * The short help before the 3D face capture (MODE_HELP_OVAL 2); Continue opens the face camera.
 */
public class HelpFragmentV2 extends AnimatedGuideFragment {
    public interface HelpListener {
        void onCameraReady();
    }

    public HelpListener listener;

    public int titleRes() { return R.string.ekyc_help_face_title; }

    public int guideRes() { return R.string.ekyc_help_face_short_guide; }

    public String stepId() { return SDKEnum.StepIdEnum.HELP_OVAL.getValue(); }

    public String lastStep() { return SDKEnum.LastStepEnum.Help_Oval.getValue(); }

    public void onContinue() {
        if (listener != null) {
            listener.onCameraReady();
        }
    }
}
