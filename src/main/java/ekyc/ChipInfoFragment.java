package ekyc;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.SDKEnum;

/**
 * The chip ID card's first screen (chip reading on); Continue goes on to the front capture.
 */
public class ChipInfoFragment extends GuideFragment {
    public interface ChipListener {
        void onBackToFront();
    }

    public ChipListener listener;

    public int titleRes() { return R.string.ekyc_help_chip_title; }

    public int guideRes() { return R.string.ekyc_help_chip_guide; }

    public String stepId() { return SDKEnum.StepIdEnum.QR_SCREEN.getValue(); }

    public String lastStep() { return SDKEnum.LastStepEnum.Scan_QR.getValue(); }

    public void onContinue() {
        if (listener != null) {
            listener.onBackToFront();
        }
    }
}
