/*
 * Supplies the card tutorial's title, guide text and step ids to AnimatedGuideFragment. Its
 * Continue goes to the listener's onCaptureAgain and does nothing when no listener is set.
 */
package ekyc;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.SDKEnum;

/**
 * The document tutorial shown before the card capture (IS_SHOW_TUTORIAL).
 */
public class InfoFragment extends AnimatedGuideFragment {
    public interface InfoListener {
        void onCaptureAgain();
    }

    public InfoListener listener;

    public int titleRes() { return R.string.ekyc_help_card_title; }

    public int guideRes() { return R.string.ekyc_help_card_guide; }

    public String stepId() { return SDKEnum.StepIdEnum.HELP_CARD.getValue(); }

    public String lastStep() { return SDKEnum.LastStepEnum.Help_Document.getValue(); }

    public void onContinue() {
        if (listener != null) {
            listener.onCaptureAgain();
        }
    }
}
