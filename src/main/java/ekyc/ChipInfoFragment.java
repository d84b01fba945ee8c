package ekyc;

import android.os.Bundle;
import android.view.View;

import com.google.zxing.Result;
import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.SDKConfig;
import com.telviren.idg.sdk.utils.SDKEnum;
import com.telviren.idg.sdk.view.ZXingScannerView2;

/**
 * The chip ID card's first screen (IS_ENABLE_SCAN_QR): it scans the card's QR code, whose text
 * goes back as QR_CODE_RESULT, then goes on to the front capture.
 */
public class ChipInfoFragment extends AnimatedGuideFragment implements ZXingScannerView2.ResultHandler {
    public interface ChipListener {
        void onBackToFront();
    }

    public ChipListener listener;

    public int layoutRes() { return R.layout.fragment_ekyc_qr; }

    public int titleRes() { return R.string.ekyc_help_chip_title; }

    public int guideRes() { return R.string.ekyc_help_chip_guide; }

    public String stepId() { return SDKEnum.StepIdEnum.QR_SCREEN.getValue(); }

    public String lastStep() { return SDKEnum.LastStepEnum.Scan_QR.getValue(); }

    public void onContinue() {
        if (listener != null) {
            listener.onBackToFront();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        overlayLayout = view.findViewById(R.id.qrScanner);
        // A code counts only when it lies wholly in the frame laid over the scanner.
        View frame = view.findViewById(R.id.qrFrame);
        frame.post(new HitRectUpdater(this, frame));
    }

    @Override
    public void onResume() {
        super.onResume();
        overlayLayout.setResultHandler(this);
        overlayLayout.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        overlayLayout.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        SDKConfig.qrCodeResult = rawResult.getText();
        onContinue();
    }
}
