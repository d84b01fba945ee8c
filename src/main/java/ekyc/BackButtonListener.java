/*
 * Click listener that reports the click to an AnimatedGuideFragment and then, only when that
 * fragment's activity is a BaseEkycActivity, runs that activity's back handling.
 */
package ekyc;

import android.view.View;

import ekyc.ui.BaseEkycActivity;

public class BackButtonListener implements View.OnClickListener {
    public final AnimatedGuideFragment fragment;

    public BackButtonListener(AnimatedGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onButtonClicked(view);
        if (fragment.getActivity() != null && fragment.getActivity() instanceof BaseEkycActivity) {
            ((BaseEkycActivity) fragment.getActivity()).onBackPressed();
        }
    }
}
