/*
 * Confirm-dialog callback: confirming requests the activity's permissions array, with the result
 * returned to its onRequestPermissionsResult under code 20190, and cancelling finishes the
 * activity.
 */
package ekyc.ui;

import androidx.core.app.ActivityCompat;

import com.telviren.idg.sdk.activity.VnptPortraitActivity;
import com.telviren.idg.sdk.utils.DialogUtils;

public class PortraitPermissionCallback implements DialogUtils.ConfirmCallback {
    public final VnptPortraitActivity activity;

    public PortraitPermissionCallback(VnptPortraitActivity activity) {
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
