/*
 * Runnable that hides the activity's loading dialog and then hands it to the static
 * finishWithResult to end the screen.
 */
package ekyc.ui;

import com.telviren.idg.sdk.activity.VnptPortraitActivity;

public class PortraitDismissTask implements Runnable {
    public final VnptPortraitActivity activity;

    public PortraitDismissTask(VnptPortraitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideLoading();
        VnptPortraitActivity.finishWithResult(activity);
    }
}
