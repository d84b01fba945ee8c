package ekyc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.SDKConfig;
import com.telviren.idg.sdk.view.ZXingScannerView2;

/**
 * A guide screen of the flow (tutorials and help): a title, the tinted guide animation, the guide
 * text, Continue and Back. Each screen gives its texts, its step and what Continue does.
 */
public abstract class AnimatedGuideFragment extends BaseFragment {
    /** The view that takes the framing rectangle (HitRectUpdater), on guides that have one. */
    public ZXingScannerView2 overlayLayout;

    public abstract int titleRes();

    public abstract int guideRes();

    public abstract String stepId();

    public abstract String lastStep();

    public abstract void onContinue();

    /** The screen's layout: it holds tvGuideTitle, animationGuide, tvGuideText, btnContinue and btnBack. */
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
        ((LottieAnimationView) view.findViewById(R.id.animationGuide)).addValueCallback(
                new KeyPath("**"), LottieProperty.COLOR_FILTER, new EkycColorFilterCallback(this));
        view.findViewById(R.id.btnContinue).setOnClickListener(v -> {
            if (!isClickLocked()) {
                onContinue();
                onViewClicked(v);
            }
        });
        view.findViewById(R.id.btnBack).setOnClickListener(new BackButtonListener(this));
        return view;
    }
}
