package ekyc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.SDKConfig;

/**
 * A guide screen of the flow (tutorials and help): a title, the guide text, Continue and Back.
 * Each screen gives its texts, its step and what Continue does.
 */
public abstract class GuideFragment extends BaseFragment {
    public abstract int titleRes();

    public abstract int guideRes();

    public abstract String stepId();

    public abstract String lastStep();

    public abstract void onContinue();

    /** The screen's layout: it holds tvGuideTitle, tvGuideText, btnContinue and btnBack. */
    public int layoutRes() {
        return R.layout.fragment_ekyc_guide;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutRes(), container, false);
        SDKConfig.stepId = stepId();
        SDKConfig.lastStep = lastStep();
        ((TextView) view.findViewById(R.id.tvGuideTitle)).setText(titleRes());
        ((TextView) view.findViewById(R.id.tvGuideText)).setText(guideRes());
        View.OnClickListener clicks = v -> {
            if (isClickLocked()) {
                return;
            }
            if (v.getId() == R.id.btnContinue) {
                onContinue();
            } else if (getHostActivity() != null) {
                getHostActivity().onBackPressed();
            }
            onViewClicked(v);
        };
        view.findViewById(R.id.btnContinue).setOnClickListener(clicks);
        view.findViewById(R.id.btnBack).setOnClickListener(clicks);
        return view;
    }
}
