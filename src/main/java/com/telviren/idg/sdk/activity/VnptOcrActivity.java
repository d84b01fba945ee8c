/*
 * Runs an identity-document capture flow inside one activity. Intro, chip-info and capture
 * fragments are swapped in a UI container, and a camera fragment goes into a camera container:
 * frameAnalyzer when BitmapUtils.isCamera2Supported() is true, legacyCamera otherwise. Each
 * captured side is kept as a copy, and tasks posted to backgroundHandler pass it to ResultApi for
 * a hash, an optional card liveness result and the info result. These tasks share a networkTimeout
 * flag that makes later requests skip after one fails. finishWithOcrResult packs all fields into a
 * result intent and finishes, while onDocumentMessage routes card messages to the front or rear
 * fragment by step.
 */
package com.telviren.idg.sdk.activity;

import ai.icenter.face3d.native_lib.Utils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ekyc.BaseFragment;
import ekyc.CameraFragment;
import ekyc.ChipInfoFragment;
import ekyc.FrontCaptureFragment;
import ekyc.InfoFragment;
import ekyc.RearCaptureFragment;
import ekyc.FrameAnalyzer;
import ekyc.ui.BaseEkycActivity;
import ekyc.ui.OcrPermissionCallback;

import app.yuv.BitmapUtils;
import app.yuv.FileUtils;

import ekyc.listener.CardStateListener;

import com.telviren.idg.sdk.api.ResultApi;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.DialogUtils;
import com.telviren.idg.sdk.utils.SDKConfig;
import com.telviren.idg.sdk.utils.SDKEnum;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Every fragment it creates, and frameAnalyzer, get this activity as listener, so capture, retry
 * and card-state events all come back here.
 */
public class VnptOcrActivity extends BaseEkycActivity implements FrontCaptureFragment.BitmapListener,
                                                                RearCaptureFragment.Listener, InfoFragment.InfoListener,
                                                                ChipInfoFragment.ChipListener, CardStateListener {
    /**
     * Only the camera permission is requested, and setupViews reads it as permissions[0].
     */
    public String[] permissions = new String[]{Manifest.permission.CAMERA};

    /**
     * Reused by showFragment and onDocumentMessage, cleared in onDestroy, and fetched again by
     * showFragment when it is null.
     */
    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;
    /**
     * Holds a copy of the chosen capture, because the bitmaps handed to the callback are recycled
     * at once. It is recycled and nulled in finishWithOcrResult.
     */
    public Bitmap frontBitmap;
    public Bitmap rearBitmap;
    /**
     * Stays empty when the info fetch is skipped or fails, and is always put into the result
     * intent.
     */
    public String infoResult = "";

    /**
     * Filled by the ResultApi hash tasks and then read by the liveness task posted after each one.
     */
    public String frontHash = "";
    public String rearHash = "";
    public String livenessFrontResult = "";
    public String livenessRearResult = "";

    /**
     * Set by any failing background task. The tasks that check it then skip their requests.
     * finishWithOcrResult reports it as "timeout" and clears it.
     */
    public boolean networkTimeout = false;
    /**
     * Tells the next showFragment call to attach the current camera instance in the same
     * transaction. The flag is cleared after one add.
     */
    public boolean cameraNeedsAdd = false;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_vnpt_identity;
    }

    @Override
    public void setupViews() {
        // A missing permission does not stop setup: the fragments are still created and committed
        // below, and the answer arrives later.
        if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                DialogUtils.showConfirmDialog(this,
                    getResources().getString(R.string.title_request_permission),
                    getResources().getString(R.string.request_permission),
                    new OcrPermissionCallback(this));
            } else {
                // The same request code is matched in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, permissions, 20190);
            }
        }

        fragmentManager = getSupportFragmentManager();
        // A single transaction gathers every initial add and is committed once at the end of this
        // method.
        fragmentTransaction = fragmentManager.beginTransaction();

        // All UI fragments are built up front, so later navigation only swaps these instances
        // through showFragment.
        frontFragment = FrontCaptureFragment.newInstance();
        frontFragment.listener = this;
        rearFragment = RearCaptureFragment.newInstance();
        rearFragment.listener = this;
        Bundle chipCardArgs = new Bundle();
        ChipInfoFragment chipCardFragment = new ChipInfoFragment();
        chipCardFragment.setArguments(chipCardArgs);
        chipInfoFragment = chipCardFragment;
        chipCardFragment.listener = this;
        Bundle introArgs = new Bundle();
        InfoFragment introFragment = new InfoFragment();
        introFragment.setArguments(introArgs);
        infoFragment = introFragment;
        introFragment.listener = this;

        // Only one camera implementation is created, and the same support check chooses which one
        // every later transaction adds.
        if (BitmapUtils.isCamera2Supported()) {
            frameAnalyzer = FrameAnalyzer.newInstance();
            frameAnalyzer.listener = this;
        } else {
            legacyCamera = new CameraFragment();
        }

        // With the intro enabled, neither the camera nor a capture fragment is added yet;
        // onCaptureAgain adds them later. Every UI fragment uses the "UIFragment" tag that
        // showFragment looks up.
        if (SDKConfig.isShowTutorial) {
            fragmentTransaction.add(R.id.uiContainer, infoFragment, "UIFragment");
        } else {
            // The chip flow with QR scanning starts on chipInfoFragment with no camera attached.
            // Every other document type gets the camera and the front capture fragment together.
            if (SDKConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD_CHIP.getValue() &&
                    SDKConfig.isEnableScanQr) {
                fragmentTransaction.add(R.id.uiContainer, chipInfoFragment, "UIFragment");
            } else {
                if (BitmapUtils.isCamera2Supported()) {
                    fragmentTransaction.add(R.id.cameraContainer, frameAnalyzer, "CameraFragment");
                } else {
                    fragmentTransaction.add(R.id.cameraContainer, legacyCamera, "CameraFragment");
                }
                fragmentTransaction.add(R.id.uiContainer, frontFragment, "UIFragment");
            }
        }

        // commitAllowingStateLoss lets the commit run even after the activity state has been
        // saved, but that change is not kept if the state is restored.
        fragmentTransaction.commitAllowingStateLoss();

        // Called after the fragments are scheduled and before any capture callback can post
        // ResultApi work.
        ResultApi.reset();
    }

    public static final int defaultIndex = 0;
    @Override
    public void onDocumentMessage(Utils.MESSAGE message, boolean status, int step) {
        // On TIME_EXCEED the camera fragment is removed and replaced by a fresh, unattached
        // instance, then the intro is shown again. The new instance joins the container only after
        // cameraNeedsAdd is set, as onCaptureAgain does.
        if (message == Utils.MESSAGE.TIME_EXCEED) {
            if (BitmapUtils.isCamera2Supported()) {
                // The removal is committed on its own, so the stale camera leaves the container
                // before its replacement is later added by showFragment.
                fragmentManager.beginTransaction().remove(frameAnalyzer).commitAllowingStateLoss();
                frameAnalyzer = FrameAnalyzer.newInstance();
                frameAnalyzer.listener = this;
            } else {
                fragmentManager.beginTransaction().remove(legacyCamera).commitAllowingStateLoss();
                legacyCamera = new CameraFragment();
            }
            showFragment(infoFragment);
            return;
        }
        // Step 0 goes to the front capture fragment held in frontFragment and step 1 to the rear
        // one in rearFragment. MediumFlip forwards only front messages, and any other validation
        // type ignores them.
        if (SDKConfig.validateDocumentType == SDKEnum.TypeValidateDocument.Advance.getValue()) {
            // Only Advance passes the status along. For example, a message at step 1 with status
            // true reaches rearFragment.handleCardState(message, true), and a step of 2 or more is
            // dropped.
            if (step == 0) {
                frontFragment.handleCardState(message, status);
            } else if (step == 1) {
                rearFragment.handleCardState(message, status);
            }
        } else if (SDKConfig.validateDocumentType == SDKEnum.TypeValidateDocument.MediumFlip.getValue()) {
            if (step == 0) {
                // MediumFlip hands over the message without its status.
                frontFragment.onCardMessage(message);
            }
        }
    }

    @Override
    public void onCaptureAgain() {
        // In the chip and QR flow no camera is attached. Otherwise cameraNeedsAdd is set first, so
        // the camera and frontFragment are committed in one transaction.
        BaseFragment fragment;
        if (SDKConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD_CHIP.getValue() &&
                SDKConfig.isEnableScanQr) {
            fragment = chipInfoFragment;
        } else {
            cameraNeedsAdd = true;
            fragment = frontFragment;
        }
        showFragment(fragment);
    }

    @Override
    public void onRearCaptured(Bitmap full, Bitmap preview) {
        // An invalid pair returns before any field, step or loading state changes.
        if (BitmapUtils.areImagesInvalid(full, preview)) return;
        // The chosen bitmap is copied as immutable ARGB_8888 before both inputs are recycled.
        // Without the copy, rearBitmap would point at a recycled bitmap.
        if (SDKConfig.useFullImage)
            rearBitmap = full.copy(Bitmap.Config.ARGB_8888, false);
        else {
            rearBitmap = preview.copy(Bitmap.Config.ARGB_8888, false);
        }
        full.recycle();
        preview.recycle();

        // lastStep stays Processing while the tasks run, and finishWithOcrResult sets it to Done.
        SDKConfig.lastStep = SDKEnum.LastStepEnum.Processing.getValue();

        showLoading();

        // Four tasks are posted in order: rear hash, rear liveness from that hash, info fetch,
        // then the result. A failure in one sets networkTimeout, and the checked requests after it
        // are skipped.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // This check also sees a failure left by the front tasks from onImages, so
                    // after any earlier failure no rear request is sent.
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
                // With liveness checking off, livenessRearResult keeps its empty default and the
                // intent carries an empty string.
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
                // The shared static helper is used here and in the single-sided path of onImages.
                fetchInfoResult(VnptOcrActivity.this);
            }
        });

        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted last, so it runs after the hash, liveness and info tasks and the intent
                // sees their final values.
                hideLoading();
                finishWithOcrResult();
            }
        });
    }

    /**
     * Writes infoResult and networkTimeout on the given activity, and skips the request once a
     * request has failed. On an error, infoResult keeps its earlier value and networkTimeout is
     * set.
     */
    public static void fetchInfoResult(VnptOcrActivity activity) {
        try {
            if (!activity.networkTimeout)
                activity.infoResult = ResultApi.getInfo();
        } catch (InterruptedIOException e) {
            activity.networkTimeout = true;
            e.printStackTrace();
        } catch (JSONException e) {
            activity.networkTimeout = true;
            e.printStackTrace();
        } catch (IOException e) {
            activity.networkTimeout = true;
            e.printStackTrace();
        }
    }

    /**
     * Each call opens a new transaction that may first attach the camera, then puts the fragment
     * under the "UIFragment" tag. For example, after TIME_EXCEED puts the intro back,
     * onCaptureAgain makes this add the fresh camera and replace the intro with frontFragment in
     * one commit.
     */
    public final void showFragment(BaseFragment fragment) {
        // fragmentManager is nulled in onDestroy, so it is looked up again here before use.
        if (fragmentManager == null) fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment uiFragment = fragmentManager.findFragmentByTag("UIFragment");
        if (cameraNeedsAdd) {
            if (BitmapUtils.isCamera2Supported()) {
                fragmentTransaction.add(R.id.cameraContainer, frameAnalyzer, "CameraFragment");
            } else {
                fragmentTransaction.add(R.id.cameraContainer, legacyCamera, "CameraFragment");
            }
            // Clearing the flag keeps later calls from adding the same camera instance again.
            cameraNeedsAdd = false;
        }
        // replace removes every fragment in uiContainer before adding. add is used when nothing is
        // tagged yet, as when setupViews added nothing to uiContainer.
        if (uiFragment != null) {
            fragmentTransaction.replace(R.id.uiContainer, fragment, "UIFragment");
        } else {
            fragmentTransaction.add(R.id.uiContainer, fragment, "UIFragment");
        }

        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onImages(final Bitmap full, Bitmap preview) {
        if (BitmapUtils.areImagesInvalid(full, preview)) return;

        // The same copy-then-recycle rule as onRearCaptured applies to the front side.
        if (SDKConfig.useFullImage)
            frontBitmap = full.copy(Bitmap.Config.ARGB_8888, false);
        else {
            frontBitmap = preview.copy(Bitmap.Config.ARGB_8888, false);
        }
        full.recycle();
        preview.recycle();

        // This task sends the front request whatever networkTimeout holds. An exception here sets
        // the flag, so the liveness task after it skips its request.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    frontHash = ResultApi.hashFront(getApplicationContext(), frontBitmap);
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
                // Reads the frontHash written by the task above, which was posted first.
                if (SDKConfig.isCheckLivenessCard) {
                    try {
                        if (!networkTimeout)
                            livenessFrontResult = ResultApi.getLivenessCard(frontHash);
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

        // Two-sided documents move to the rear capture fragment with the camera left attached.
        // Passports and driver licences finish after the info fetch, and any other type leaves the
        // screen unchanged.
        if (SDKConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue() ||
                SDKConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD_CHIP.getValue() ||
                SDKConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
            showFragment(rearFragment);
        } else if (SDKConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue() ||
                    SDKConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
            SDKConfig.lastStep = SDKEnum.LastStepEnum.Processing.getValue();

            showLoading();

            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    fetchInfoResult(VnptOcrActivity.this);
                }
            });

            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    finishWithOcrResult();
                }
            });
        }
    }

    @Override
    public void onBackToFront() {
        // The flag makes showFragment add the camera in the same transaction that shows
        // frontFragment.
        cameraNeedsAdd = true;
        showFragment(frontFragment);
    }

    /**
     * Builds the result from the fields the background tasks filled, then releases the bitmaps and
     * returns RESULT_OK. onBackPressed also calls it on the result screen.
     */
    public final void finishWithOcrResult() {
        Intent intent = new Intent();
        intent.putExtra("INFO_RESULT", infoResult);

        // check network
        if (!BitmapUtils.isNetworkConnected(this))
            intent.putExtra("NETWORK_PROBLEM", "no_connected");
        else if (networkTimeout) {
            intent.putExtra("NETWORK_PROBLEM", "timeout");
            networkTimeout = false;
        }

        // kết quả liveness cho ảnh mặt trước, mặt sau
        intent.putExtra("LIVENESS_CARD_FRONT_RESULT", livenessFrontResult);
        intent.putExtra("LIVENESS_CARD_REAR_RESULT", livenessRearResult);

        // The image extras are paths from FileUtils.getImagePath, not bitmaps. The bitmap only
        // decides whether a front side was captured before it is recycled.
        if (!BitmapUtils.isEmpty(frontBitmap)) {
            String temp = FileUtils.getImagePath(getApplicationContext(), "front_preview");
            intent.putExtra("FRONT_IMAGE", temp);
            String f = FileUtils.getImagePath(getApplicationContext(), "front_full");
            intent.putExtra("FRONT_IMAGE_FULL", f);
            intent.putExtra("HASH_FRONT", frontHash);
            frontBitmap.recycle();
            frontBitmap = null;
        }

        // The same two-sided types as in onImages, the only ones that reach the rear capture step.
        if (SDKConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue() ||
                SDKConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD_CHIP.getValue() ||
                SDKConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
            if (!BitmapUtils.isEmpty(rearBitmap)) {
                String temp = FileUtils.getImagePath(getApplicationContext(), "rear_preview");
                intent.putExtra("REAR_IMAGE", temp);
                String full = FileUtils.getImagePath(getApplicationContext(), "rear_full");
                intent.putExtra("REAR_IMAGE_FULL", full);
                intent.putExtra("HASH_REAR", rearHash);
                rearBitmap.recycle();
                rearBitmap = null;
            }
        }

        // Tham số crop ảnh
        intent.putExtra("CROP_PARAM", doubleBuffer[0] + "," + doubleBuffer[1]);

        // Video recoring path
        if (SDKConfig.isEnableRecordingOcr) {
            intent.putExtra("VIDEO_RECORDING_OCR_PATH", FileUtils.getVideoPath(this, "video_ocr.mp4"));
        }

        // session id
        intent.putExtra("CLIENT_SESSION_RESULT", SDKConfig.clientSession);

        // QR code
        if (!BitmapUtils.isEmpty(SDKConfig.qrCodeResult)) {
            intent.putExtra("QR_CODE_RESULT", SDKConfig.qrCodeResult);
        }

        // Done is stored in SDKConfig before it is copied into the intent.
        SDKConfig.lastStep = SDKEnum.LastStepEnum.Done.getValue();
        intent.putExtra("LAST_STEP", SDKConfig.lastStep);

        // Return result
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // On the result screen, back hands over the collected results instead of asking to exit.
        if (BaseFragment.currentUiState == SDKEnum.UIFragmentEnum.RESULT.getValue()) {
            finishWithOcrResult();
        } else {
            // The camera is paused while the exit dialog is open and resumed on cancel. Confirming
            // hands over to finishWithResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                frameAnalyzer.setCameraActive(false);
            DialogUtils.showExitDialog(this, new DialogUtils.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    finishWithResult();
                }

                @Override
                public void onCancel() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        frameAnalyzer.setCameraActive(true);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, showFragment looks up a fresh fragment manager instead of using a stale one.
        fragmentManager = null;
        fragmentTransaction = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the request code sent from setupViews or from the retry below is handled.
        if (requestCode == 20190) {
            HashMap<String, Integer> permissionArray = new HashMap<>();
            int count = 0;
            // Collects each denied permission. With the single camera permission there is at most
            // one entry.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    permissionArray.put(permissions[i], grantResults[i]);
                    ++count;
                }
            }
            if (count != 0) {
                for (Map.Entry<String, Integer> entry: permissionArray.entrySet()) {
                    // While Android still allows a rationale, the user may retry. Otherwise the
                    // dialog offers the app's settings page, and either choice finishes the
                    // activity.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, entry.getKey())) {
                        DialogUtils.showConfirmDialog(this,
                                getResources().getString(R.string.title_request_permission),
                                getResources().getString(R.string.request_permission),
                                new DialogUtils.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        // Asks again for every permission passed to this callback,
                                        // which brings the result back to this method.
                                        ActivityCompat.requestPermissions(VnptOcrActivity.this, permissions, 20190);
                                    }

                                    @Override
                                    public void onCancel() {
                                        VnptOcrActivity.this.finish();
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
                                        VnptOcrActivity.this.finish();
                                    }

                                    @Override
                                    public void onCancel() {
                                        VnptOcrActivity.this.finish();
                                    }
                                });
                    }
                    // One dialog is shown however many permissions were denied.
                    break;
                }
            }
        }
    }
}
