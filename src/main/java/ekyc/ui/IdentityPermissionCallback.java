/*
 * Confirm-dialog callback: confirming requests the activity's cameraPermissions array, with the
 * result returned to its onRequestPermissionsResult under code 20190, and cancelling finishes the
 * activity.
 */
package ekyc.ui;

import androidx.core.app.ActivityCompat;

import com.telviren.idg.sdk.activity.VnptIdentityActivity;
import com.telviren.idg.sdk.utils.DialogUtils;

public class IdentityPermissionCallback implements DialogUtils.ConfirmCallback {
    public final VnptIdentityActivity activity;

    public IdentityPermissionCallback(VnptIdentityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        ActivityCompat.requestPermissions(activity, activity.cameraPermissions, 20190);
    }

    @Override
    public void onCancel() {
        activity.finish();
    }
}
