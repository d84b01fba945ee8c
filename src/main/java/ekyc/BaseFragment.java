package ekyc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.telviren.idg.sdk.utils.SDKConfig;
import com.telviren.idg.sdk.utils.SDKEnum;

import ekyc.ui.BaseEkycActivity;

/**
 * Base of the eKYC screens and cameras. currentUiState is the screen in view (an
 * SDKEnum.UIFragmentEnum value), shared by all screens.
 */
public class BaseFragment extends Fragment {
    public static int currentUiState = SDKEnum.UIFragmentEnum.INIT.getValue();
    static final long CLICK_INTERVAL_MS = 500;
    long lastClickTime = 0;

    /** The eKYC activity hosting this screen, or null when detached or hosted elsewhere. */
    public BaseEkycActivity getHostActivity() {
        return getActivity() instanceof BaseEkycActivity ? (BaseEkycActivity) getActivity() : null;
    }

    public Context getAppContext() {
        return getContext() == null ? null : getContext().getApplicationContext();
    }

    /** With single clicks on, a click that follows the last one too closely is dropped. */
    public boolean isClickLocked() {
        long now = SystemClock.elapsedRealtime();
        if (SDKConfig.singleClickEnabled && now - lastClickTime < CLICK_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** Logs the click as one action-log line: step, time, ON_CLICK, the view's name. */
    public void onViewClicked(View view) {
        String name = view.getId() == View.NO_ID ? "view" : getResources().getResourceEntryName(view.getId());
        SDKConfig.actionLog.append(SDKConfig.stepId + "_" + System.currentTimeMillis() + "_"
                + SDKEnum.ValueIdEnum.ON_CLICK.getValue() + "_" + name + "\n");
    }

    /** The same click hook, under the name PortraitFragment and BackButtonListener call. */
    public void onButtonClicked(View view) {
        onViewClicked(view);
    }

    /** A camera hands a captured portrait to the screen in view. */
    public void onBitmapCaptured(Bitmap bitmap) {
    }

    public void onCaptureStepShown() {
    }

    public void onPreviewStepShown() {
    }
}
