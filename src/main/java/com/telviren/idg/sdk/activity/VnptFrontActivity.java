/*
 * Runs the front-side document capture step: it asks for camera permission, stacks a camera
 * fragment and a UI fragment in two containers, and receives captured images through onImages.
 * onImages keeps one bitmap and queues four background tasks. They hash the image, optionally
 * check card liveness, map the configured document type to a code and fetch its name, then finish
 * on the UI thread. The tasks share the result fields and networkTimeout, so a failure in an early
 * task makes the later ones skip their network calls. finishWithFrontResult packs those fields
 * into the result Intent and closes the activity.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.yuv.BitmapUtils;
import app.yuv.FileUtils;

import ekyc.CameraFragment;
import ekyc.FrontCaptureFragment;
import ekyc.ImageCapture;
import ekyc.FrameAnalyzer;
import ekyc.ui.BaseEkycActivity;
import ekyc.ui.FrontPermissionCallback;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.DialogUtils;
import com.telviren.idg.sdk.utils.SDKConfig;
import com.telviren.idg.sdk.utils.SDKEnum;

import com.telviren.idg.sdk.api.ResultApi;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class VnptFrontActivity extends BaseEkycActivity implements FrontCaptureFragment.BitmapListener, ImageCapture.ImageCallback {
    /**
     * setupViews checks element 0 and requests the whole array with request code 20190, the code
     * onRequestPermissionsResult matches.
     */
    public String[] permissions = {Manifest.permission.CAMERA};
    public static final int initialIndex = 0;

    /**
     * The one image kept from a capture, copied in onImages; finishWithFrontResult adds the image
     * paths and the hash only when BitmapUtils.isEmpty says it is not empty.
     */
    public Bitmap frontBitmap;
    /**
     * Results written by the background tasks and read by finishWithFrontResult; they start as
     * empty strings, so each Intent extra is still a string when a step is skipped.
     */
    public String infoResult = "";
    public String frontHash = "";
    public String livenessResult = "";
    /**
     * Set by any failing background task; later tasks check it to skip their network calls, and
     * finishWithFrontResult reports it as a timeout and clears it.
     */
    public boolean networkTimeout = false;
    /**
     * The mapping task keeps -1 for IDENTITY_CARD and sets 5, 7, 6 or 9 for the other document
     * types.
     */
    public int documentCode = -1;

    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;


    @Override
    public int getLayoutResId() {
        return R.layout.activity_vnpt_identity;
    }

    @Override
    public void setupViews() {
        // Permission is only checked here; setup continues below either way, so the fragments are
        // added while the prompt or dialog is still pending.
        if (ContextCompat.checkSelfPermission(this, this.permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale should be shown, a confirm dialog explains first
            // and FrontPermissionCallback handles the answer; otherwise the system prompt appears
            // straight away.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[0])) {
                DialogUtils.showConfirmDialog(this, getResources().getString(R.string.title_request_permission),
                        getResources().getString(R.string.request_permission),
                        new FrontPermissionCallback(this));

            } else {
                ActivityCompat.requestPermissions(this, permissions, 20190);
            }
        }

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // frontFragment is created even when the alternative UI is used, because showUiFragment
        // later swaps it into uiContainer; its listener is set to this activity, which implements
        // BitmapListener.
        frontFragment = FrontCaptureFragment.newInstance();
        frontFragment.listener = this;


        // Camera2 devices get the FrameAnalyzer fragment and older ones get CameraFragment; both
        // use the tag "CameraFragment", so a lookup by tag finds whichever was added.
        if (BitmapUtils.isCamera2Supported()) {
            frameAnalyzer = FrameAnalyzer.newInstance();
            fragmentTransaction.add(R.id.cameraContainer, frameAnalyzer, "CameraFragment");
        } else {
            legacyCamera = new CameraFragment();
            fragmentTransaction.add(R.id.cameraContainer, legacyCamera, "CameraFragment");
        }

        // With the alternative UI, infoFragment goes in first and frontFragment arrives only
        // through showUiFragment.
        if (SDKConfig.useAlternativeUi) {
            fragmentTransaction.add(R.id.uiContainer, infoFragment, "UIFragment");
        } else {
            fragmentTransaction.add(R.id.uiContainer, frontFragment, "UIFragment");
        }

        // commitAllowingStateLoss lets the commit go through even after the activity state was
        // saved, at the cost of this transaction possibly being lost on restore.
        fragmentTransaction.commitAllowingStateLoss();

        // ResultApi.reset runs on every setup, before any capture can reach hashFront.
        ResultApi.reset();
    }

    @Override
    public void showUiFragment() {
        // Re-fetches the manager when setupViews has not set it yet.
        if (fragmentManager == null)
            fragmentManager = this.getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // replace removes whatever fragment is in uiContainer, such as infoFragment, and shows
        // frontFragment; commitNow applies it synchronously, so the fragment is attached when this
        // method returns.
        fragmentTransaction.replace(R.id.uiContainer, frontFragment);

        fragmentTransaction.commitNow();
    }

    @Override
    public void onImages(final Bitmap frontFull, final Bitmap cropedDocument) {

        // When BitmapUtils rejects the pair, the capture is dropped silently: no loading
        // indicator, no result, and the activity keeps running.
        if (BitmapUtils.areImagesInvalid(frontFull, cropedDocument)) {
            return;
        }

        // useFullImage picks the full frame over the crop; copy gives an immutable ARGB_8888
        // bitmap held by this activity, apart from the bitmaps passed in.
        frontBitmap = SDKConfig.useFullImage ? frontFull.copy(Bitmap.Config.ARGB_8888, false) : cropedDocument.copy(Bitmap.Config.ARGB_8888, false);

        showLoading();
        // The step stays marked as Processing until finishWithFrontResult sets Done.
        SDKConfig.lastStep = SDKEnum.LastStepEnum.Processing.getValue();
        // The four tasks below are posted in this order, and each later one reads fields the
        // earlier ones wrote (frontHash, networkTimeout), so the flow relies on them running one
        // after another in posting order.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception here, not only a timeout, sets networkTimeout; frontHash then
                    // keeps its earlier value and both later tasks skip their network calls.
                    frontHash = ResultApi.hashFront(getApplicationContext(), frontBitmap);
                } catch (InterruptedIOException ex) {
                    networkTimeout = true;
                    ex.printStackTrace();
                } catch (Exception e) {
                    networkTimeout = true;
                    e.printStackTrace();
                }
            }
        });

        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Liveness runs only when it is enabled and hashing succeeded; otherwise
                    // livenessResult stays empty.
                    if (SDKConfig.isCheckLivenessCard) {
                        if (!networkTimeout) {
                            livenessResult = ResultApi.getLivenessCard(frontHash);
                        }
                    }
                } catch (InterruptedIOException ex) {
                    networkTimeout = true;
                    ex.printStackTrace();
                } catch (IOException e) {
                    networkTimeout = true;
                    e.printStackTrace();
                } catch (JSONException e) {
                    networkTimeout = true;
                    e.printStackTrace();
                }
            }
        });

        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // Example: documentType PASSPORT sets documentCode to 5, the PASSPORT check sees 5
                // and passes, and documentName(5) fills infoResult. For IDENTITY_CARD the code is
                // set to -1 and stays -1 as long as no branch of the following chain matches, so
                // its check passes.
                try {
                    // Map the selected document type to its code and reject a mismatching one
                    if (SDKConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue()) {
                        documentCode = -1;
                    }
                    if (SDKConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue()) {
                        documentCode = 5;
                    } else if (SDKConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
                        documentCode = 7;
                    } else if (SDKConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
                        documentCode = 6;
                    } else if (SDKConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD_CHIP.getValue()) {
                        documentCode = 9;
                    }
                    // On a mismatch, infoResult gets the document_illegal text and
                    // finishWithFrontResult is called from this background task; the return skips
                    // the name lookup.
                    if (SDKConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue()) {
                        if (documentCode != -1) {
                            infoResult = getResources().getString(R.string.document_illegal);
                            finishWithFrontResult();
                            return;
                        }
                    } else if (SDKConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue()) {
                        if (documentCode != 5) {
                            infoResult = getResources().getString(R.string.document_illegal);
                            finishWithFrontResult();
                            return;
                        }
                    } else if (SDKConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
                        if (documentCode != 7) {
                            infoResult = getResources().getString(R.string.document_illegal);
                            finishWithFrontResult();
                            return;
                        }
                    } else if (SDKConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
                        if (documentCode != 6) {
                            infoResult = getResources().getString(R.string.document_illegal);
                            finishWithFrontResult();
                            return;
                        }
                    } else if (SDKConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD_CHIP.getValue()) {
                        if (documentCode != 9) {
                            infoResult = getResources().getString(R.string.document_illegal);
                            finishWithFrontResult();
                            return;
                        }
                    }
                    // The name lookup is skipped after an earlier failure, which leaves infoResult
                    // empty.
                    if (!networkTimeout) {
                        infoResult = ResultApi.documentName(documentCode);
                    }

                } catch (InterruptedIOException ex) {
                    networkTimeout = true;
                    ex.printStackTrace();
                } catch (IOException e) {
                    networkTimeout = true;
                    e.printStackTrace();
                } catch (JSONException e) {
                    networkTimeout = true;
                    e.printStackTrace();
                }
            }
        });

        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // Queued last so it runs after the three tasks above; hideLoading and the finish
                // are moved onto the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        finishWithFrontResult();
                    }
                });
            }
        });
    }

    /**
     * Builds the result Intent from the shared fields; it is called by the final queued task and
     * by the mismatch branches of the mapping task.
     */
    public final void finishWithFrontResult() {
        Intent result = new Intent();
        result.putExtra("INFO_RESULT", infoResult);
        // No connection takes precedence over a timeout; only the timeout branch clears
        // networkTimeout, so after a no-connection report the flag stays set.
        if (!BitmapUtils.isNetworkConnected(this)) {
            result.putExtra("NETWORK_PROBLEM", "no_connected");
        } else if (networkTimeout) {
            result.putExtra("NETWORK_PROBLEM", "timeout");
            networkTimeout = false;
        }
        result.putExtra("LIVENESS_CARD_FRONT_RESULT", livenessResult);
        // The image paths and the hash are added only when a bitmap was captured; the paths come
        // from FileUtils under the names front_preview and front_full.
        if (!BitmapUtils.isEmpty(frontBitmap)) {
            result.putExtra("FRONT_IMAGE", FileUtils.getImagePath(getApplicationContext(), "front_preview"));
            result.putExtra("FRONT_IMAGE_FULL", FileUtils.getImagePath(getApplicationContext(), "front_full"));
            result.putExtra("HASH_FRONT", frontHash);
        }
        // The first two entries of doubleBuffer are joined by a comma: values 0.1 and 0.25 give
        // "0.1,0.25".
        result.putExtra("CROP_PARAM", doubleBuffer[0] + "," + doubleBuffer[1]);
        SDKConfig.lastStep = SDKEnum.LastStepEnum.Done.getValue();
        result.putExtra("LAST_STEP", SDKConfig.lastStep);
        result.putExtra("CLIENT_SESSION_RESULT", SDKConfig.clientSession);
        // RESULT_OK is returned even for a mismatch or a network problem; the caller tells these
        // apart through NETWORK_PROBLEM and INFO_RESULT.
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the activity directly; only confirming the exit dialog calls
        // finishWithResult, and cancelling leaves the capture running.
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
        int countPermission = 0;
        int sizePermission = grantResults.length;
        HashMap<String, Integer> perm = new HashMap<>();

        // Only request code 20190 is handled; each denied permission is collected into the map
        // with its result.
        if (requestCode == 20190) {
            for (int i = 0; i < sizePermission; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    perm.put(permissions[i], grantResults[i]);
                    countPermission++;
                }
            }
            // All permissions granted, or an empty result array, means there is nothing more to
            // do.
            if (countPermission == 0) return;
            // Because of the break, only the first entry gets a dialog; HashMap order is
            // unspecified, but with CAMERA as the only requested permission there is at most one
            // entry.
            for (Map.Entry<String, Integer> entry : perm.entrySet()) {
                // A rationale answer of true means the user can still be asked, so the dialog
                // offers another request; false after a denial means the prompt will not appear
                // again, so the dialog sends the user to the app's system settings.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, entry.getKey())) {
                    DialogUtils.showConfirmDialog(this, getResources().getString(R.string.title_request_permission),
                            getResources().getString(R.string.request_permission),
                            new DialogUtils.ConfirmCallback() {
                                @Override
                                public void onCancel() {
                                    finish();
                                }

                                @Override
                                public void onConfirm() {
                                    // permissions here is this method's parameter, which shadows
                                    // the field of the same name.
                                    ActivityCompat.requestPermissions(VnptFrontActivity.this, permissions,
                                            20190);
                                }
                            });

                } else {
                    DialogUtils.showConfirmDialog(this, getResources().getString(R.string.title_request_permission),
                            getResources().getString(R.string.request_permission_denied),
                            new DialogUtils.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // The package: URI opens this app's own details page in system
                                    // settings; the activity finishes right after starting that
                                    // page.
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    finish();
                                }

                                @Override
                                public void onCancel() {
                                    finish();
                                }
                            });
                }
                break;
            }
        }
    }
}
