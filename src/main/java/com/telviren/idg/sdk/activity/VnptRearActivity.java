/*
 * Captures only the back of a document. Setup adds a camera fragment and the rear capture fragment
 * in one transaction, and the capture callback copies the chosen image. Background tasks then get
 * a hash from ResultApi, optionally a card liveness result, and finally return an intent with the
 * preview path, hash, network status and client session. These tasks share a networkTimeout flag,
 * so after one request fails the checked requests are skipped. Camera permission is requested at
 * setup, and denial is handled with a retry dialog or a trip to the app settings.
 */
package com.telviren.idg.sdk.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import ekyc.CameraFragment;
import ekyc.RearCaptureFragment;
import ekyc.FrameAnalyzer;
import ekyc.ui.BaseEkycActivity;
import ekyc.ui.RearPermissionCallback;

import app.yuv.BitmapUtils;
import app.yuv.FileUtils;

import com.telviren.idg.sdk.api.ResultApi;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.DialogUtils;
import com.telviren.idg.sdk.utils.SDKConfig;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * It implements only the rear capture listener, so there are no intro, front or chip steps and no
 * fragment swapping after setup.
 */
public class VnptRearActivity extends BaseEkycActivity implements RearCaptureFragment.Listener {
    public String[] permissions = new String[]{Manifest.permission.CAMERA};
    public FragmentTransaction fragmentTransaction;
    /**
     * A copy of the chosen capture. The hash task reads it, and the result task uses it to decide
     * whether rear extras are added.
     */
    public Bitmap rearBitmap;
    public String rearHash = "";
    /**
     * Set by a failing task and checked before each request. The result task reports it as
     * "timeout" and clears it.
     */
    public boolean networkTimeout = false;
    public String livenessRearResult = "";

    @Override
    public int getLayoutResId() {
        return R.layout.activity_vnpt_identity;
    }

    @Override
    public void setupViews() {
        // A missing permission does not stop setup, because the fragments below are still
        // committed.
        if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                DialogUtils.showConfirmDialog(this,
                    getResources().getString(R.string.title_request_permission),
                    getResources().getString(R.string.request_permission),
                    new RearPermissionCallback(this));
            } else {
                // Matched again in onRequestPermissionsResult and reused by its retry dialog.
                ActivityCompat.requestPermissions(this, permissions, 20210);
            }
        }

        fragmentTransaction = getSupportFragmentManager().beginTransaction();

        rearFragment = RearCaptureFragment.newInstance();
        rearFragment.listener = this;

        // The camera type comes from the same support check, and both kinds use the
        // "CameraFragment" tag.
        if (BitmapUtils.isCamera2Supported()) {
            frameAnalyzer = FrameAnalyzer.newInstance();
            fragmentTransaction.add(R.id.cameraContainer, frameAnalyzer,
                    "CameraFragment");
        } else {
            legacyCamera = new CameraFragment();
            fragmentTransaction.add(R.id.cameraContainer, legacyCamera,
                    "CameraFragment");
        }
        fragmentTransaction.add(R.id.uiContainer, rearFragment,
                "UIFragment");
        // Plain commit() throws if it runs after the activity state has been saved, unlike
        // commitAllowingStateLoss.
        fragmentTransaction.commit();

        // Called once the screen is committed and before any capture can post ResultApi work.
        ResultApi.reset();
    }

    public static final int defaultIndex = 0;
    @Override
    public void onRearCaptured(Bitmap full, Bitmap preview) {
        // An invalid pair returns before rearBitmap or the loading state change.
        if (BitmapUtils.areImagesInvalid(full, preview)) return;

        // The chosen image is copied as immutable ARGB_8888, and the inputs are not recycled here.
        if (SDKConfig.useFullImage)
            rearBitmap = full.copy(Bitmap.Config.ARGB_8888, false);
        else {
            rearBitmap = preview.copy(Bitmap.Config.ARGB_8888, false);
        }

        // The final task hides this indicator before the activity finishes.
        showLoading();

        // These three tasks are posted in this order on purpose. The liveness task reads the
        // rearHash set by the upload, and the last task builds the result from both. A failed
        // upload makes the liveness task skip its network call.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failure left from an earlier attempt in this activity also skips this
                    // request.
                    if (!networkTimeout)
                        rearHash = ResultApi.hashRear(getApplicationContext(), rearBitmap);
                } catch (InterruptedIOException e) {
                    networkTimeout = true;
                    e.printStackTrace();
                } catch (Exception e) {
                    networkTimeout = true;
                    e.printStackTrace();
                }
            }
        });

        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // With liveness checking off, the result keeps its empty default.
                if (SDKConfig.isCheckLivenessCard) {
                    try {
                        if (!networkTimeout)
                            livenessRearResult = ResultApi.getLivenessCard(rearHash);
                    } catch (InterruptedIOException e) {
                        networkTimeout = true;
                        e.printStackTrace();
                    } catch (IOException e) {
                        networkTimeout = true;
                        e.printStackTrace();
                    } catch (JSONException e) {
                        networkTimeout = true;
                        e.printStackTrace();
                    }
                }
            }
        });

        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread moves hideLoading, setResult and finish onto the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        Intent intent = new Intent();

                        // No connection takes precedence over a timeout, and in that case the flag
                        // stays set.
                        if (!BitmapUtils.isNetworkConnected(VnptRearActivity.this))
                            intent.putExtra("NETWORK_PROBLEM", "no_connected");
                        else if (networkTimeout) {
                            intent.putExtra("NETWORK_PROBLEM", "timeout");
                            networkTimeout = false;
                        }

                        intent.putExtra("LIVENESS_CARD_REAR_RESULT", livenessRearResult);

                        // Only the preview path and the hash are returned, and a missing bitmap
                        // leaves both out.
                        if (!BitmapUtils.isEmpty(rearBitmap)) {
                            String temp = FileUtils.getImagePath(getApplicationContext(), "rear_preview");
                            intent.putExtra("REAR_IMAGE", temp);
                            intent.putExtra("HASH_REAR", rearHash);
                        }

                        intent.putExtra("CLIENT_SESSION_RESULT", SDKConfig.clientSession);

                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always asks before leaving. Cancel does nothing, so capture carries on.
        DialogUtils.showExitDialog(this, new DialogUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                finishWithResult();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each denied permission is collected. With only the camera permission there is at most
        // one.
        if (requestCode == 20210) {
            HashMap<String, Integer> permissionArray = new HashMap<>();
            int count = 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    permissionArray.put(permissions[i], grantResults[i]);
                    ++count;
                }
            }
            if (count != 0) {
                for (Map.Entry<String, Integer> entry: permissionArray.entrySet()) {
                    // With a rationale allowed the request can be retried. Otherwise the dialog
                    // opens the app's settings page, and both choices finish the activity.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, entry.getKey())) {
                        DialogUtils.showConfirmDialog(this,
                                getResources().getString(R.string.title_request_permission),
                                getResources().getString(R.string.request_permission),
                                new DialogUtils.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        ActivityCompat.requestPermissions(VnptRearActivity.this, permissions,
                                                20210);
                                    }

                                    @Override
                                    public void onCancel() {
                                        VnptRearActivity.this.finish();
                                    }
                                });
                    } else {
                        DialogUtils.showConfirmDialog(this,
                                getResources().getString(R.string.title_request_permission),
                                getResources().getString(R.string.request_permission_denied),
                                new DialogUtils.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                        VnptRearActivity.this.finish();
                                    }

                                    @Override
                                    public void onCancel() {
                                        VnptRearActivity.this.finish();
                                    }
                                });
                    }
                    // A single dialog is shown for all denied permissions.
                    break;
                }
            }
        }
    }
}
