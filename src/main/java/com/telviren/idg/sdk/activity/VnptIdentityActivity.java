/*
 * Runs a document-and-face identity capture flow inside one activity. setupViews builds the
 * capture fragments once. The fragments are then swapped in a camera container and a UI container
 * under the fixed tags "CameraFragment" and "UIFragment", and each step reports back through a
 * listener callback. Captured card images and portraits go to ResultApi on backgroundHandler,
 * which hashes or uploads them and fetches the info, face-compare, masked-face and liveness
 * results. The background tasks share networkTimeout, so one failure makes later tasks skip their
 * network calls. Each fetch method sets its done flag in finally, and when all four are set the
 * last one posts returnResult to the UI thread, which packs results, paths and hashes into the
 * result Intent and finishes.
 */
package com.telviren.idg.sdk.activity;

import ai.icenter.face3d.native_lib.Utils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ekyc.ui.BaseEkycActivity;
import ekyc.ui.IdentityPermissionCallback;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.DialogUtils;
import com.telviren.idg.sdk.utils.SDKConfig;
import com.telviren.idg.sdk.utils.SDKEnum;

import ekyc.BaseFragment;
import ekyc.ChipInfoFragment;
import ekyc.CameraFragment2;
import ekyc.FrontCaptureFragment;
import ekyc.InfoFragment;
import ekyc.PortraitFragment;
import ekyc.PortraitHelpFragment;
import ekyc.RearCaptureFragment;
import ekyc.FrameAnalyzer;

import camera.CameraSwitcher;
import ekyc.listener.CardStateListener;
import ekyc.listener.FlowListener;

import face3d.camera.CameraFragment;
import face3d.camera.CameraLayoutHolder;
import face3d.camera.HelpFragmentV1;
import face3d.camera.HelpFragmentV2;
import face3d.camera.ProgressFragment;

import listener.CaptureErrorListener;
import listener.CaptureStateListener;
import listener.ScanCallback;

import app.yuv.BitmapUtils;
import app.yuv.FileUtils;

import com.telviren.idg.sdk.api.ResultApi;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Each fragment this activity creates gets the activity as its listener, so every capture step
 * reports back here. The fragment, handler and buffer fields assigned below, such as
 * frontFragment, faceCamera, backgroundHandler and doubleBuffer, are not declared in this class
 * and come from BaseEkycActivity.
 */
public class VnptIdentityActivity extends BaseEkycActivity implements
        FrontCaptureFragment.BitmapListener,
        RearCaptureFragment.Listener,
        PortraitFragment.ResultListener,
        CameraSwitcher, CardStateListener, InfoFragment.InfoListener, CaptureStateListener,
        ScanCallback, CaptureErrorListener, ChipInfoFragment.ChipListener, HelpFragmentV1.HelpListener, HelpFragmentV2.HelpListener, FlowListener {
    /**
     * Immutable ARGB_8888 copy of the chosen front image, set in onImages. returnResult recycles
     * it and sets it to null after writing the front paths, so it must not be read after the
     * result is returned.
     */
    public Bitmap frontBitmap;
    /**
     * Rear counterpart of frontBitmap, set in onRearCaptured. returnResult only writes and
     * recycles it for the ID card, chip ID card and military card types.
     */
    public Bitmap rearBitmap;


    /**
     * Set in setupViews and cleared in onDestroy. The two show methods fetch it again whenever it
     * is null.
     */
    public FragmentManager fragmentManager;

    /**
     * One completion flag per fetch method. Each flag is set in that method's finally block, so a
     * call that throws or is skipped still counts as done. allResultsReady needs all four to be
     * true.
     */
    public boolean infoDone = false;
    public boolean compareDone = false;
    public boolean livenessFaceDone = false;
    public boolean maskedFaceDone = false;

    /**
     * Holds a single entry; setupViews checks index 0 and the permission callback requests the
     * whole array again.
     */
    public String[] cameraPermissions = new String[]{"android.permission.CAMERA"};
    /**
     * Result strings start empty and keep that value when their call is skipped or throws, so
     * returnResult never puts a null result extra.
     */
    public String infoResult = "";
    public String compareResult = "";
    public String livenessFaceResult = "";
    /**
     * Hashes returned by ResultApi. hashFront and hashRear are also the input of the card liveness
     * calls posted right after the hash tasks.
     */
    public String hashFront = "";
    public String hashRear = "";
    public String maskedFaceResult = "";
    public String hashPortrait = "";
    public String hashNearPortrait = "";
    public String hashFarPortrait = "";
    public String hashScan3dPortrait = "";
    public String livenessCardFrontResult = "";
    public String livenessCardRearResult = "";

    public static final int callbackIndex = 0;

    /**
     * Shared by all background tasks. Once any call fails it becomes true and later tasks skip
     * their network call. returnResult reports it as "timeout" and then clears it.
     */
    public boolean networkTimeout = false;

    /**
     * When true, the next showUiFragment also adds the card camera fragment in the same
     * transaction and clears this flag.
     */
    public boolean cameraPending = false;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_vnpt_identity;
    }

    @Override
    public void setupViews() {
        // Only the camera permission is checked. If it is missing, a rationale dialog or a direct
        // request is shown, and the fragment setup below still runs in the meantime.
        if (ContextCompat.checkSelfPermission(this, cameraPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, cameraPermissions[0])) {
                DialogUtils.showConfirmDialog(this,
                        getResources().getString(R.string.title_request_permission),
                        getResources().getString(R.string.request_permission),
                        new IdentityPermissionCallback(this));
            } else {
                // The request code 20190 is matched again in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, cameraPermissions, 20190);
            }
        }

        // Initiate fragment Manager
        fragmentManager = getSupportFragmentManager();

        // Initiate fragment Transactions
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fade animations apply to every add made in this transaction.
        transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);

        // Create FrontCaptureFragment
        frontFragment = FrontCaptureFragment.newInstance();
        frontFragment.listener = this;

        // Create RearCaptureFragment
        rearFragment = RearCaptureFragment.newInstance();
        rearFragment.listener = this;

        // Create PortraitFragment
        if (SDKConfig.versionSdk == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
            Bundle portraitArgs = new Bundle();
            PortraitFragment portraitFragment = new PortraitFragment();
            portraitFragment.setArguments(portraitArgs);
            this.portraitFragment = portraitFragment;
            portraitFragment.resultListener = this;
            portraitFragment.cameraSwitcher = this;
        } else {
            faceOvalFragment = CameraLayoutHolder.newInstance();
            faceOvalFragment.listener = this;
        }

        // Create a ProgressFragment; the instance is not kept
        Bundle progressArgs = new Bundle();
        new ProgressFragment().setArguments(progressArgs);

        // Create ChipInfoFragment
        Bundle chipArgs = new Bundle();
        ChipInfoFragment chipInfoFragment = new ChipInfoFragment();
        chipInfoFragment.setArguments(chipArgs);
        this.chipInfoFragment = chipInfoFragment;
        chipInfoFragment.listener = this;

        // Create HelpFragment
        if (SDKConfig.helpOvalMode == SDKEnum.ModelHelpOvalEnum.HELP_V1.getValue()) {
            Bundle helpArgs = new Bundle();
            HelpFragmentV1 helpFragmentV1 = new HelpFragmentV1();
            helpFragmentV1.setArguments(helpArgs);
            this.helpFragmentV1 = helpFragmentV1;
            helpFragmentV1.listener = this;
        } else if (SDKConfig.helpOvalMode == SDKEnum.ModelHelpOvalEnum.HELP_V2.getValue()) {
            Bundle helpArgs = new Bundle();
            HelpFragmentV2 helpFragmentV2 = new HelpFragmentV2();
            helpFragmentV2.setArguments(helpArgs);
            this.helpFragmentV2 = helpFragmentV2;
            helpFragmentV2.listener = this;
        }

        // Create FrameAnalyzer/CameraFragment
        if (BitmapUtils.isCamera2Supported()) {
            frameAnalyzer = FrameAnalyzer.newInstance();
            frameAnalyzer.listener = this;
        } else {
            legacyCamera = new ekyc.CameraFragment();
        }

        // Create CameraFragment2/CameraFragment
        if (SDKConfig.versionSdk == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
            if (BitmapUtils.isCamera2Supported()) {
                Bundle cameraArgs = new Bundle();
                CameraFragment2 cameraFragment2 = new CameraFragment2();
                cameraFragment2.setArguments(cameraArgs);
                portraitCamera = cameraFragment2;
            }
        } else if (SDKConfig.versionSdk == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
            if (BitmapUtils.isCamera2Supported()) {
                faceCamera = CameraFragment.newInstance();
                faceCamera.captureListener = this;
                faceCamera.resultCallback = this;
                faceCamera.errorCallback = this;
            } else {
                legacyFaceCamera = CameraFragment.newInstance();
                legacyFaceCamera.resultCallback = this;
                legacyFaceCamera.errorCallback = this;
            }

        }

        // Create PortraitHelpFragment and InfoFragment
        Bundle portraitHelpArgs = new Bundle();
        PortraitHelpFragment portraitHelpFragment = new PortraitHelpFragment();
        portraitHelpFragment.setArguments(portraitHelpArgs);
        this.portraitHelpFragment = portraitHelpFragment;
        portraitHelpFragment.listener = this;
        Bundle infoArgs = new Bundle();
        InfoFragment infoFragment = new InfoFragment();
        infoFragment.setArguments(infoArgs);
        this.infoFragment = infoFragment;
        infoFragment.listener = this;

        // This picks the first screen: the info screen, the chip screen for chip ID cards with
        // QR scanning on, or otherwise the camera plus front capture. The tags used here are the
        // ones the show methods look up later.
        if (SDKConfig.isShowTutorial) {
            transaction.add(R.id.uiContainer, infoFragment, "UIFragment");
        } else if (SDKConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD_CHIP.getValue()
                && SDKConfig.isEnableScanQr) {
            transaction.add(R.id.uiContainer, chipInfoFragment, "UIFragment");
        } else {
            if (BitmapUtils.isCamera2Supported()) {
                transaction.add(R.id.cameraContainer, frameAnalyzer, "CameraFragment");
            } else {
                transaction.add(R.id.cameraContainer, legacyCamera, "CameraFragment");
            }
            transaction.add(R.id.uiContainer, frontFragment, "UIFragment");
        }
        // commit fragment Transactions
        transaction.commitAllowingStateLoss();

        ResultApi.reset();
    }

    /**
     * Resets the ADVANCED face step after an error or an incomplete scan. It removes the current
     * face camera and builds a fresh one with the same callbacks and a new face-oval holder. It
     * then shows the oval help screen so the user can start over. If helpOvalMode matches neither
     * help version, no screen is shown.
     */
    public final void restartFragments() {
        FragmentTransaction transaction;
        BaseFragment cameraFragment;
        if (BitmapUtils.isCamera2Supported()) {
            transaction = fragmentManager.beginTransaction();
            cameraFragment = faceCamera;
        } else {
            transaction = fragmentManager.beginTransaction();
            cameraFragment = legacyFaceCamera;
        }
        transaction.remove(cameraFragment).commitAllowingStateLoss();
        if (BitmapUtils.isCamera2Supported()) {
            fragmentManager.beginTransaction().remove(faceCamera).commitAllowingStateLoss();
            faceCamera = CameraFragment.newInstance();
            faceCamera.captureListener = this;
            faceCamera.resultCallback = this;
            faceCamera.errorCallback = this;
        } else {
            fragmentManager.beginTransaction().remove(legacyFaceCamera).commitAllowingStateLoss();
            legacyFaceCamera = CameraFragment.newInstance();
            legacyFaceCamera.resultCallback = this;
            legacyFaceCamera.errorCallback = this;
        }
        // A new holder replaces the old one, so the next showCameraFragments shows fresh progress
        // and messages.
        faceOvalFragment = CameraLayoutHolder.newInstance();
        faceOvalFragment.listener = this;
        if (SDKConfig.helpOvalMode == SDKEnum.ModelHelpOvalEnum.HELP_V1.getValue()) {
            showUiFragment(helpFragmentV1);
        } else if (SDKConfig.helpOvalMode == SDKEnum.ModelHelpOvalEnum.HELP_V2.getValue()) {
            showUiFragment(helpFragmentV2);
        }
    }

    /**
     * Builds the result Intent from the stored results, hashes and file paths, frees the card
     * bitmaps and finishes the activity. It runs on the UI thread, either from finishWhenReady or
     * from onBackPressed.
     */
    public final void returnResult() {
        Log.d("IDG_VNPTIdentity", "setDataResult");
        Intent resultData = new Intent();
        resultData.putExtra("INFO_RESULT", infoResult);
        resultData.putExtra("COMPARE_RESULT", compareResult);
        resultData.putExtra("LIVENESS_FACE_RESULT", livenessFaceResult);
        resultData.putExtra("MASKED_FACE_RESULT", maskedFaceResult);
        resultData.putExtra("LIVENESS_CARD_FRONT_RESULT", livenessCardFrontResult);
        resultData.putExtra("LIVENESS_CARD_REAR_RESULT", livenessCardRearResult);
        resultData.putExtra("CLIENT_SESSION_RESULT", SDKConfig.clientSession);
        // A missing connection is reported in preference to a timeout. Example: offline with
        // networkTimeout true gives "no_connected" and leaves networkTimeout set.
        if (!BitmapUtils.isNetworkConnected(VnptIdentityActivity.this)) {
            resultData.putExtra("NETWORK_PROBLEM", "no_connected");
        } else if (networkTimeout) {
            resultData.putExtra("NETWORK_PROBLEM", "timeout");
            networkTimeout = false;
        }

        // Front extras are only added when a front bitmap exists. The bitmap is recycled right
        // after, so a second call skips this block.
        if (!BitmapUtils.isEmpty(frontBitmap)) {
            resultData.putExtra("FRONT_IMAGE", FileUtils.getImagePath(getApplicationContext(), "front_preview"));
            resultData.putExtra("FRONT_IMAGE_FULL", FileUtils.getImagePath(getApplicationContext(), "front_full"));
            resultData.putExtra("HASH_FRONT", hashFront);
            frontBitmap.recycle();
            frontBitmap = null;
        }

        // Rear extras apply only to the ID card, chip ID card and military card types.
        if (SDKConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue()
                || SDKConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD_CHIP.getValue()
                || SDKConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
            if (!BitmapUtils.isEmpty(rearBitmap)) {
                resultData.putExtra("REAR_IMAGE", FileUtils.getImagePath(getApplicationContext(), "rear_preview"));
                resultData.putExtra("REAR_IMAGE_FULL", FileUtils.getImagePath(getApplicationContext(), "rear_full"));
                resultData.putExtra("HASH_REAR", hashRear);
                rearBitmap.recycle();
                rearBitmap = null;
            }
        }

        // Joins the first two entries of doubleBuffer with a comma. Example: values 1.5 and 2.0
        // give "1.5,2.0".
        resultData.putExtra("CROP_PARAM", doubleBuffer[0] + "," + doubleBuffer[1]);

        // The SDK version decides the portrait extras. STANDARD gives one portrait image; ADVANCED
        // gives the near, far and 3D scan outputs. Hash extras are skipped when empty, but each
        // image path in the chosen branch is always added.
        if (SDKConfig.versionSdk == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
            if (!BitmapUtils.isEmpty(hashPortrait)) {
                resultData.putExtra("HASH_PORTRAIT", hashPortrait);
            }
            resultData.putExtra("PORTRAIT_IMAGE", FileUtils.getImagePath(getApplicationContext(), "portrait_preview"));
        } else if (SDKConfig.versionSdk == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
            if (!BitmapUtils.isEmpty(hashNearPortrait)) {
                resultData.putExtra("HASH_NEAR_PORTRAIT", hashNearPortrait);
            }
            resultData.putExtra("PORTRAIT_NEAR_IMAGE", FileUtils.getImagePath(getApplicationContext(), "near_portrait_preview"));
            if (!BitmapUtils.isEmpty(hashFarPortrait)) {
                resultData.putExtra("HASH_FAR_PORTRAIT", hashFarPortrait);
            }
            resultData.putExtra("PORTRAIT_FAR_IMAGE", FileUtils.getImagePath(getApplicationContext(), "far_portrait_preview"));
            if (!BitmapUtils.isEmpty(hashScan3dPortrait)) {
                resultData.putExtra("HASH_SCAN3D_PORTRAIT", hashScan3dPortrait);
            }
            resultData.putExtra("PORTRAIT_SCAN3D", FileUtils.getImagePath(getApplicationContext(), "3DFace_portrait","3dobj"));
        }

        if (!BitmapUtils.isEmpty(SDKConfig.qrCodeResult)) {
            resultData.putExtra("QR_CODE_RESULT", SDKConfig.qrCodeResult);
        }

        if (SDKConfig.isEnableRecordingVideo) {
            resultData.putExtra("VIDEO_RECORDING_PATH", FileUtils.getVideoPath(this, "video_face.mp4"));
        }

        if (SDKConfig.isEnableRecordingOcr) {
            resultData.putExtra("VIDEO_RECORDING_OCR_PATH", FileUtils.getVideoPath(this, "video_ocr.mp4"));
        }
        // Marks the flow as done before the value is copied into the Intent.
        SDKConfig.lastStep = SDKEnum.LastStepEnum.Done.getValue();
        resultData.putExtra("LAST_STEP", SDKConfig.lastStep);
        setResult(RESULT_OK, resultData);
        finish();
    }

    /**
     * Picks the face-step help screen from the SDK version and, for ADVANCED, the help mode; any
     * other combination shows nothing.
     */
    public final void showHelpFragment() {
        if (SDKConfig.versionSdk == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
            showUiFragment(portraitHelpFragment);
        } else if (SDKConfig.versionSdk == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
            if (SDKConfig.helpOvalMode == SDKEnum.ModelHelpOvalEnum.HELP_V1.getValue()) {
                showUiFragment(helpFragmentV1);
            } else if (SDKConfig.helpOvalMode == SDKEnum.ModelHelpOvalEnum.HELP_V2.getValue()) {
                showUiFragment(helpFragmentV2);
            }
        }
    }

    @Override
    public void onDocumentMessage(Utils.MESSAGE message, boolean valid, int side) {
        // A timed-out card scan removes the card camera and builds a fresh unattached instance
        // with the same listener. It then returns to the info screen and skips the state routing
        // below.
        if (message == Utils.MESSAGE.TIME_EXCEED) {
            // Recreate the camera fragment and show the info screen
            if (BitmapUtils.isCamera2Supported()) {
                fragmentManager.beginTransaction().remove(frameAnalyzer).commitAllowingStateLoss();
                frameAnalyzer = FrameAnalyzer.newInstance();
                frameAnalyzer.listener = this;
            } else {
                fragmentManager.beginTransaction().remove(legacyCamera).commitAllowingStateLoss();
                legacyCamera = new ekyc.CameraFragment();
            }
            showUiFragment(infoFragment);
            return;
        }
        // side 0 is the front and side 1 the rear. Advance validation routes states to the
        // matching capture fragment, MediumFlip forwards only front messages, and other modes
        // ignore the message.
        if (SDKConfig.validateDocumentType == SDKEnum.TypeValidateDocument.Advance.getValue()) {
            if (side == 0) {
                frontFragment.handleCardState(message, valid);
            } else if (side == 1) {
                rearFragment.handleCardState(message, valid);
            }
        } else if (SDKConfig.validateDocumentType == SDKEnum.TypeValidateDocument.MediumFlip.getValue() && side == 0) {
            frontFragment.onCardMessage(message);
        }
    }

    @Override
    public void switchCamera() {
        // CAMERA1 restarts the legacy camera with the opposite facing (BACK becomes FRONT, FRONT
        // becomes BACK). CAMERA2 on Lollipop or later delegates the switch to portraitCamera.
        if (SDKConfig.cameraId == SDKEnum.CameraEnum.CAMERA1.getValue()) {
            // Restart the camera with the other facing
            legacyCamera.stopCamera();
            legacyCamera.cameraFacing = legacyCamera.cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            legacyCamera.startCamera();
        } else if (SDKConfig.cameraId == SDKEnum.CameraEnum.CAMERA2.getValue()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            portraitCamera.switchCamera();
        }
    }

    @Override
    public void onCaptureAgain() {
        // Chip ID cards with QR scanning go back to the chip screen. Every other type goes back to
        // front capture and sets cameraPending so that the card camera is added with it.
        BaseFragment uiFragment;
        if (SDKConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD_CHIP.getValue()
                && SDKConfig.isEnableScanQr) {
            uiFragment = chipInfoFragment;
        } else {
            cameraPending = true;
            uiFragment = frontFragment;
        }
        showUiFragment(uiFragment);
    }

    /**
     * Forwards face-capture progress to the current face-oval holder; restartFragments replaces
     * that holder.
     */
    @Override
    public void onStateChanged(int progress) {
        faceOvalFragment.setProgress(progress);
    }

    @Override
    public void onFaceMessage(Utils.MESSAGE message) {
        faceOvalFragment.showMessage(message);
    }

    @Override
    public void onRearCaptured(Bitmap firstImage, Bitmap secondImage) {
        // An invalid image pair is ignored, and the rear screen stays in place.
        if (BitmapUtils.areImagesInvalid(firstImage, secondImage)) return;

        // useFullImage picks the first image, otherwise the second. copy(..., false) makes an
        // immutable ARGB_8888 bitmap that stays valid after the capture fragment's bitmaps are
        // released.
        rearBitmap = SDKConfig.useFullImage ? firstImage.copy(Bitmap.Config.ARGB_8888, false) : secondImage.copy(Bitmap.Config.ARGB_8888, false);

        // Posts three tasks in order: hash the rear image, check card liveness with that hash,
        // then fetch the info result. The second task reads the hashRear that the first one
        // writes.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = rearBitmap;
                try {
                    // Skipped after an earlier failure. Any exception here sets networkTimeout, so
                    // the tasks queued after it skip their calls too.
                    if (!networkTimeout) {
                        hashRear = ResultApi.hashRear(getApplicationContext(), bitmap);
                    }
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
                // Runs only when card liveness checking is on; otherwise livenessCardRearResult
                // stays empty.
                if (SDKConfig.isCheckLivenessCard) {
                    try {
                        if (!networkTimeout) {
                            livenessCardRearResult = ResultApi.getLivenessCard(hashRear);
                        }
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
                // For the two-sided card types, info is fetched here, and fetchInfoResult sets
                // infoDone.
                fetchInfoResult(VnptIdentityActivity.this);
            }
        });
        // With the tutorial on, the face help screen comes first; otherwise the face camera and
        // its UI are shown directly.
        if (SDKConfig.isShowTutorial) {
            showHelpFragment();
        } else {
            showCameraFragments();
        }
    }


    @Override
    public void onResult(final Bitmap portrait, Bitmap plate, Bitmap idCard) {
        // An empty portrait ends the callback with no state change.
        if (BitmapUtils.isEmpty(portrait)) return;

        // The background hash task uses the copy, so the original portrait can be recycled at
        // once.
        Bitmap copy = portrait.copy(Bitmap.Config.ARGB_8888, false);
        portrait.recycle();
        // Marks processing and shows loading; finishWhenReady hides the loading once all four
        // results are done.
        SDKConfig.lastStep = SDKEnum.LastStepEnum.Processing.getValue();
        showLoading();

        // Hashes the portrait first, then queues the compare, masked-face and liveness fetches.
        // The last of the fetch methods to complete the set of flags triggers finishWhenReady.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!networkTimeout) {
                        hashPortrait = ResultApi.hashPortrait(getApplicationContext(), copy);
                    }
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
                fetchCompareResult(VnptIdentityActivity.this);
            }
        });
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                fetchMaskedFaceResult(VnptIdentityActivity.this);
            }
        });
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                fetchLivenessFace(VnptIdentityActivity.this);
            }
        });
    }

    /**
     * Puts a fragment in the UI container under the "UIFragment" tag. When cameraPending is set,
     * the same transaction also adds the card camera, so both appear together.
     */
    public final void showUiFragment(BaseFragment uiFragment) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment existingUIFragment = fragmentManager.findFragmentByTag("UIFragment");

        if (cameraPending) {
            if (BitmapUtils.isCamera2Supported()) {
                transaction.add(R.id.cameraContainer, frameAnalyzer, "CameraFragment");
            } else {
                transaction.add(R.id.cameraContainer, legacyCamera, "CameraFragment");
            }
            cameraPending = false;
        }

        // Replaces when a tagged UI fragment exists and adds otherwise, so the tag keeps naming
        // the current UI fragment.
        if (existingUIFragment != null) {
            transaction.replace(R.id.uiContainer, uiFragment, "UIFragment");
        } else {
            transaction.add(R.id.uiContainer, uiFragment, "UIFragment");
        }

        transaction.commitAllowingStateLoss();
    }

    /**
     * Swaps both containers in one transaction. Each container uses replace when a fragment with
     * its tag exists and add otherwise. The camera argument may be a card camera or a face camera.
     */
    public final void showCameraAndUiFragments(BaseFragment cameraFragment, BaseFragment uiFragment) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment existingCameraFragment = fragmentManager.findFragmentByTag("CameraFragment");
        Fragment existingUIFragment = fragmentManager.findFragmentByTag("UIFragment");
        if (existingCameraFragment != null) {
            transaction.replace(R.id.cameraContainer, cameraFragment, "CameraFragment");
        } else {
            transaction.add(R.id.cameraContainer, cameraFragment, "CameraFragment");
        }

        if (existingUIFragment != null) {
            transaction.replace(R.id.uiContainer, uiFragment, "UIFragment");
        } else {
            transaction.add(R.id.uiContainer, uiFragment, "UIFragment");
        }

        transaction.commitAllowingStateLoss();
    }

    /**
     * Any face capture error restarts the face step through restartFragments.
     */
    @Override
    public void onError(String reason) {
        restartFragments();
    }

    /**
     * All three paths must be non-empty to continue; otherwise the face step restarts.
     */
    @Override
    public void onScanComplete(String nearPath, String farPath, String scanPath) {
        if (!(BitmapUtils.isEmpty(nearPath)) && !(BitmapUtils.isEmpty(farPath)) && !(BitmapUtils.isEmpty(scanPath))) {
            SDKConfig.lastStep = SDKEnum.LastStepEnum.Processing.getValue();
            showLoading();
            // Encodes the near, far and 3D scan files in that order and stores each result both on
            // ResultApi and in this activity. With skipPortraitUpload, nothing is uploaded and all
            // three hashes are set to null.
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!networkTimeout) {
                            String nearPortrait;
                            if (SDKConfig.skipPortraitUpload) {
                                nearPortrait = null;
                            } else {
                                nearPortrait = ResultApi.encodePortrait(nearPath, "near_portrait");
                                ResultApi.nearPortraitHash = nearPortrait;
                            }
                            hashNearPortrait = nearPortrait;
                            String farPortrait;
                            if (SDKConfig.skipPortraitUpload) {
                                farPortrait = null;
                            } else {
                                farPortrait = ResultApi.encodePortrait(farPath, "far_portrait");
                                ResultApi.farPortraitHash = farPortrait;
                            }
                            hashFarPortrait = farPortrait;
                            String scan3dPortrait = null;
                            if (!SDKConfig.skipPortraitUpload) {
                                scan3dPortrait = ResultApi.encodePortrait(scanPath, "3d_portrait");
                                ResultApi.scan3dPortraitHash = scan3dPortrait;
                            }
                            hashScan3dPortrait = scan3dPortrait;
                        }
                    } catch (IOException e) {
                        networkTimeout = true;
                        e.printStackTrace();
                    } catch (JSONException e) {
                        networkTimeout = true;
                        e.printStackTrace();
                    }
                }
            });
            // These fetches run after the encoding task above, matching the order used in
            // onResult.
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    fetchCompareResult(VnptIdentityActivity.this);
                }
            });
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    fetchMaskedFaceResult(VnptIdentityActivity.this);
                }
            });
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    fetchLivenessFace(VnptIdentityActivity.this);
                }
            });
        } else {
            // An incomplete scan goes back to the face help screen with a fresh camera.
            restartFragments();
        }
    }

    @Override
    public void onImages(Bitmap firstImage, Bitmap secondImage) {
        // An invalid image pair is ignored, and the front screen stays in place.
        if (BitmapUtils.areImagesInvalid(firstImage, secondImage)) return;

        // The chosen image is copied before firstImage is recycled, so when useFullImage picks
        // firstImage the copy still holds its pixels.
        frontBitmap = SDKConfig.useFullImage ? firstImage.copy(Bitmap.Config.ARGB_8888, false) : secondImage.copy(Bitmap.Config.ARGB_8888, false);
        firstImage.recycle();

        // Hashes the front image and then checks card liveness with that hash. The second task
        // reads the hashFront that the first one writes.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = frontBitmap;
                try {
                    hashFront = ResultApi.hashFront(getApplicationContext(), bitmap);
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
                // Runs only when card liveness checking is on; otherwise livenessCardFrontResult
                // stays empty.
                if (SDKConfig.isCheckLivenessCard) {
                    try {
                        if (!networkTimeout) {
                            livenessCardFrontResult = ResultApi.getLivenessCard(hashFront);
                        }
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
        // Two-sided card types move on to rear capture. Passport and driver license fetch info
        // right away and go to the face step; other types stay on the current screen.
        if (SDKConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue()
                || SDKConfig.documentType == SDKEnum.DocumentTypeEnum.IDENTITY_CARD_CHIP.getValue()
                || SDKConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()) {
            showUiFragment(rearFragment);
        } else if (SDKConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue()
                || SDKConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()) {
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    fetchInfoResult(VnptIdentityActivity.this);
                }
            });
            if (SDKConfig.isShowTutorial) {
                showHelpFragment();
            } else {
                showCameraFragments();
            }
        }
    }

    /**
     * Moving on from the info screen opens the face step.
     */
    @Override
    public void onNextStep() {
        showCameraFragments();
    }

    @Override
    public void onRetryStep() {
        showCameraFragments();
    }

    /**
     * Sets cameraPending so the card camera is added together with the front capture screen.
     */
    @Override
    public void onBackToFront() {
        cameraPending = true;
        showUiFragment(frontFragment);
    }

    /**
     * STANDARD shows the portrait help screen; ADVANCED shows the face-oval holder.
     */
    public void onShowDocument() {
        if (SDKConfig.versionSdk == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
            showUiFragment(portraitHelpFragment);
        } else if (SDKConfig.versionSdk == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
            showUiFragment(faceOvalFragment);
        }
    }

    @Override
    public void onCameraReady() {
        showCameraFragments();
    }

    /**
     * True only when all four fetch methods have passed their finally blocks.
     */
    public final boolean allResultsReady() {
        return infoDone && compareDone && livenessFaceDone && maskedFaceDone;
    }

    /**
     * Called from background tasks, so it moves to the UI thread before hiding the loading view
     * and returning the result.
     */
    public final void finishWhenReady() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                returnResult();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // On the result screen, Back returns the results. Elsewhere the card camera is paused
        // while the exit dialog is open and resumed on cancel; confirming calls finishWithResult.
        if (BaseFragment.currentUiState == SDKEnum.UIFragmentEnum.RESULT.getValue()) {
            returnResult();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                frameAnalyzer.setCameraActive(false);
            }
            DialogUtils.showExitDialog(this, new DialogUtils.ConfirmCallback() {
                @Override
                public void onCancel() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        frameAnalyzer.setCameraActive(true);
                    }
                }

                @Override
                public void onConfirm() {
                    finishWithResult();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that a later show call fetches the manager again instead of using a stale
        // one.
        fragmentManager = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Collects only the denied permissions. Example: permissions [CAMERA] with results
        // [DENIED] gives denied = 1 and one map entry.
        if (requestCode == 20190) {
            Map<String, Integer> perms = new HashMap<>();
            int denied = 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    perms.put(permissions[i], grantResults[i]);
                    denied++;
                }
            }
            if (denied != 0) {
                // Only the first denied permission is handled
                for (Map.Entry<String, Integer> m : perms.entrySet()) {
                    // If a rationale can be shown, confirming requests the permissions again with
                    // the same code, which comes back here. Otherwise confirming opens the app's
                    // settings screen and finishes the activity. Cancelling either dialog finishes
                    // the activity.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, m.getKey())) {
                        DialogUtils.showConfirmDialog(this,
                                getResources().getString(R.string.title_request_permission),
                                getResources().getString(R.string.request_permission),
                                new DialogUtils.ConfirmCallback() {
                                    @Override
                                    public void onCancel() {
                                        finish();
                                    }

                                    @Override
                                    public void onConfirm() {
                                        ActivityCompat.requestPermissions(VnptIdentityActivity.this, permissions, 20190);
                                    }
                                });
                    } else {
                        DialogUtils.showConfirmDialog(this,
                                getResources().getString(R.string.title_request_permission),
                                getResources().getString(R.string.request_permission_denied),
                                new DialogUtils.ConfirmCallback() {
                                    @Override
                                    public void onCancel() {
                                        finish();
                                    }

                                    @Override
                                    public void onConfirm() {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package",
                                                VnptIdentityActivity.this.getPackageName(), null));
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                    }
                    break;
                }
            }
        }
    }

    /**
     * The STANDARD flow uses portraitCamera on API 24 and later, and legacyCamera below that.
     * The ADVANCED flow picks by hasCamera2. Any other version shows nothing.
     */
    public final void showCameraFragments() {
        BaseFragment cameraFragment;
        BaseFragment uiFragment;
        // STANDARD pairs a camera with portraitFragment, and ADVANCED pairs one with
        // faceOvalFragment.
        if (SDKConfig.versionSdk == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
            cameraFragment = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? portraitCamera : legacyCamera;
            uiFragment = portraitFragment;
        } else if (SDKConfig.versionSdk == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
            cameraFragment = BitmapUtils.isCamera2Supported() ? faceCamera : legacyFaceCamera;
            uiFragment = faceOvalFragment;
        } else {
            return;
        }
        showCameraAndUiFragments(cameraFragment, uiFragment);
    }

    /**
     * Runs on the background handler. An I/O or JSON failure sets networkTimeout. infoDone is set
     * in finally, so the readiness check below runs whether or not the call worked.
     */
    public static void fetchInfoResult(VnptIdentityActivity vnptIndentityActivity) {
        try {
            if (!vnptIndentityActivity.networkTimeout) {
                vnptIndentityActivity.infoResult = ResultApi.getInfo();
            }
        } catch (InterruptedIOException e) {
            vnptIndentityActivity.networkTimeout = true;
            e.printStackTrace();
        } catch (JSONException e) {
            vnptIndentityActivity.networkTimeout = true;
            e.printStackTrace();
        } catch (IOException e) {
            vnptIndentityActivity.networkTimeout = true;
            e.printStackTrace();
        } finally {
            vnptIndentityActivity.infoDone = true;
        }
        // When this call completes the set of four flags, it posts the result return to the UI
        // thread.
        if (vnptIndentityActivity.allResultsReady()) {
            vnptIndentityActivity.finishWhenReady();
        }
    }

    /**
     * compareAdvanced selects the advanced comparison. Only a socket timeout sets networkTimeout;
     * any other exception is logged, and later calls still run.
     */
    public static void fetchCompareResult(VnptIdentityActivity vnptIndentityActivity) {
        try {
            if (!vnptIndentityActivity.networkTimeout) {
                vnptIndentityActivity.compareResult = SDKConfig.compareAdvanced ? ResultApi.compareFacesAdvanced() : ResultApi.compareFaces();
            }
        } catch (SocketTimeoutException e) {
            vnptIndentityActivity.networkTimeout = true;
        } catch (Exception e) {
            Log.e("IDG_VNPTIdentity", "Cannot compare -> " + e);
        } finally {
            vnptIndentityActivity.compareDone = true;
        }
        if (vnptIndentityActivity.allResultsReady()) {
            vnptIndentityActivity.finishWhenReady();
        }
    }

    /**
     * Skipped unless isCheckMaskedFace is on, which leaves maskedFaceResult empty. Only an
     * interrupted I/O sets networkTimeout; other I/O and JSON errors are just printed.
     */
    public static void fetchMaskedFaceResult(VnptIdentityActivity vnptIndentityActivity) {
        try {
            if (!vnptIndentityActivity.networkTimeout && SDKConfig.isCheckMaskedFace) {
                vnptIndentityActivity.maskedFaceResult = ResultApi.getMaskedFace();
            }
        } catch (InterruptedIOException e) {
            vnptIndentityActivity.networkTimeout = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            vnptIndentityActivity.maskedFaceDone = true;
        }
        if (vnptIndentityActivity.allResultsReady()) {
            vnptIndentityActivity.finishWhenReady();
        }
    }

    /**
     * Skipped when livenessMode is NONE. Otherwise the SDK version picks the standard or the
     * advanced liveness call, and any other version leaves the result empty. Only an interrupted
     * I/O sets networkTimeout.
     */
    public static void fetchLivenessFace(VnptIdentityActivity vnptIndentityActivity) {
        try {
            if (!vnptIndentityActivity.networkTimeout && SDKConfig.livenessMode != SDKEnum.ModeCheckLiveNessFace.NONE.getValue()) {
                if (SDKConfig.versionSdk == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
                    vnptIndentityActivity.livenessFaceResult = ResultApi.getLivenessFace();
                } else if (SDKConfig.versionSdk == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
                    vnptIndentityActivity.livenessFaceResult = ResultApi.getLivenessFaceAdvanced();
                }
            }
        } catch (InterruptedIOException e) {
            vnptIndentityActivity.networkTimeout = true;
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            vnptIndentityActivity.livenessFaceDone = true;
        }
        if (vnptIndentityActivity.allResultsReady()) {
            vnptIndentityActivity.finishWhenReady();
        }
    }
}
