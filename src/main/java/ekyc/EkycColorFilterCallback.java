/*
 * Lottie value callback that tints animation layers with the colorEKYCAnimation color resource,
 * using PorterDuff SRC_ATOP so the color is painted only where the layer already has pixels.
 */
package ekyc;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.telviren.idg.sdk.R;

public class EkycColorFilterCallback implements SimpleLottieValueCallback {

    public final AnimatedGuideFragment fragment;

    public EkycColorFilterCallback(AnimatedGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Object getValue(LottieFrameInfo frameInfo) {
        // A new filter is built on every call, and requireContext throws IllegalStateException
        // when the fragment is not attached.
        return new PorterDuffColorFilter(
                ContextCompat.getColor(fragment.requireContext(), R.color.colorEKYCAnimation),
                PorterDuff.Mode.SRC_ATOP);
    }
}
