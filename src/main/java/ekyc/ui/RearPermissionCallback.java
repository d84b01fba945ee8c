/*
 * Confirm-dialog callback: confirming requests the activity's permissions under code 20210, unlike
 * the 20190 used by the other callbacks, and cancelling finishes the activity.
 */
package ekyc.ui;

import androidx.core.app.ActivityCompat;

import com.telviren.idg.sdk.activity.VnptRearActivity;
import com.telviren.idg.sdk.utils.DialogUtils;

public class RearPermissionCallback implements DialogUtils.ConfirmCallback {
    public final VnptRearActivity activity;

    public RearPermissionCallback(VnptRearActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        ActivityCompat.requestPermissions(activity, activity.permissions, 20210);
    }

    @Override
    public void onCancel() {
        activity.finish();
    }
}
