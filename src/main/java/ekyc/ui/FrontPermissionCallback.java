/*
 * Confirm-dialog callback: confirming requests the activity's permissions array, with the result
 * returned to its onRequestPermissionsResult under code 20190, and cancelling finishes the
 * activity.
 */
package ekyc.ui;

import androidx.core.app.ActivityCompat;

import com.telviren.idg.sdk.activity.VnptFrontActivity;
import com.telviren.idg.sdk.utils.DialogUtils;

public class FrontPermissionCallback implements DialogUtils.ConfirmCallback {
    public final VnptFrontActivity activity;

    public FrontPermissionCallback(VnptFrontActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        ActivityCompat.requestPermissions(activity, activity.permissions, 20190);
    }

    @Override
    public void onCancel() {
        activity.finish();
    }
}
