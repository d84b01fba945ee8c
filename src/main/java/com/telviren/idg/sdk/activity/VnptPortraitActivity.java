/*
 * Runs a face capture screen that picks, from SDKConfig, a help or capture UI fragment and a
 * camera fragment, then turns the captured images into upload hashes and check results for the
 * caller. Capture ends in onResult, with one portrait bitmap in standard mode, or in
 * onScanComplete, with near, far and 3D scan paths in advanced mode. Each posts an upload task, a
 * masked-face task and a final task that runs the liveness, compare and verify checks and then
 * finishes. The static load* helpers fill instance fields that finishWithResult packs into the
 * result Intent, and timedOut is shared across these background steps. Sensor, touch and network
 * listeners append lines to the shared SDKConfig.actionLog, which onPause writes to a private
 * file.
 */
package com.telviren.idg.sdk.activity;

import ai.icenter.face3d.native_lib.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ekyc.BaseFragment;
import ekyc.CameraFragment;
import ekyc.CameraFragment2;
import ekyc.PortraitFragment;
import ekyc.PortraitHelpFragment;
import ekyc.listener.FlowListener;

import ekyc.ui.BaseEkycActivity;
import ekyc.ui.PortraitDismissTask;
import ekyc.ui.PortraitPermissionCallback;

import face3d.camera.CameraLayoutHolder;
import face3d.camera.HelpFragmentV1;
import face3d.camera.HelpFragmentV2;

import app.yuv.BitmapUtils;
import app.yuv.FileUtils;

import camera.CameraSwitcher;

import listener.CaptureErrorListener;
import listener.CaptureStateListener;
import listener.ScanCallback;

import com.telviren.idg.sdk.api.ResultApi;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.DialogUtils;
import com.telviren.idg.sdk.utils.SDKConfig;
import com.telviren.idg.sdk.utils.SDKEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Hosts face capture. SDKConfig.versionSdk, isShowTutorial and helpOvalMode decide which UI fragment and
 * which camera fragment are created. Uploads and checks run on backgroundHandler, and the outcome
 * returns to the caller through setResult. Sensor, touch, network and lifecycle events are also
 * appended to SDKConfig.actionLog.
 */
public class VnptPortraitActivity extends BaseEkycActivity implements PortraitFragment.ResultListener, CameraSwitcher, FlowListener, CaptureStateListener, ScanCallback, CaptureErrorListener, HelpFragmentV1.HelpListener, HelpFragmentV2.HelpListener {
    /**
     * Index into SensorEvent.values that sensorListener reads for the proximity reading.
     */
    public static final int DEFAULT_INDEX = 0;
    /**
     * Set in setupViews and cleared in onDestroy; showUiFragment and showCameraAndUiFragments
     * fetch it again when it is null.
     */
    public FragmentManager fragmentManager;
    /**
     * Holds only the camera permission; setupViews checks index 0 and requests the whole array
     * with code 20190.
     */
    public String[] permissions = { Manifest.permission.CAMERA };
    /**
     * Decoded from the saved portrait_preview file at the end of onResult; finishWithResult
     * recycles it and sets it to null after adding the image path extra.
     */
    public Bitmap portraitBitmap;
    /**
     * Filled by loadVerifyFaceResult; it stays empty when the verify flow is off, the request is
     * skipped or it fails, and it is still put in the result.
     */
    public String verifyFaceResult = "";
    /**
     * Filled by loadCompareResult and sent as COMPARE_RESULT only when SDKConfig.isCompareFaces is
     * set.
     */
    public String compareResult = "";
    /**
     * Filled by loadLivenessResult; sent as LIVENESS_FACE_RESULT even when empty.
     */
    public String livenessFaceResult = "";
    /**
     * Set by any background step that hits InterruptedIOException, and by a failed upload in
     * onResult or onScanComplete. While it is set, the load* methods skip their request.
     * finishWithResult reports it as NETWORK_PROBLEM "timeout" and clears it there.
     */
    public boolean timedOut = false;
    /**
     * Set from ResultApi.hashPortrait in onResult; finishWithResult adds HASH_PORTRAIT only when
     * it is not empty.
     */
    public String portraitHash = "";
    /**
     * The near, far and 3D scan hashes are set in onScanComplete. Each is null when
     * SDKConfig.skipPortraitUpload is on, and each is put in the result only when it is not empty.
     */
    public String nearPortraitHash = "";
    public String farPortraitHash = "";
    public String scan3dPortraitHash = "";
    /**
     * Filled by loadMaskedFaceResult when SDKConfig.isCheckMaskedFace is set; it is always sent as
     * MASKED_FACE_RESULT and is empty if never fetched.
     */
    public String maskedFaceResult = "";
    /**
     * Stays null if getSystemService throws in setupViews. onPause checks it, while onResume
     * checks only the sensor fields, which are also null in that case.
     */
    public SensorManager sensorManager;
    /**
     * Each is null when the device has no default sensor of that type, and onResume registers only
     * the non-null ones.
     */
    public Sensor accelerometer, gyroscope, proximitySensor, lightSensor, rotationVectorSensor;
    /**
     * Receives touchListener, so touches that reach the UI area are logged.
     */
    public FrameLayout uiContainer;

    /**
     * Layout resource for this screen; setupViews and the fragment methods look up uiContainer and
     * cameraContainer in it.
     */
    @Override
    public int getLayoutResId() {
        return R.layout.activity_vnpt_identity;
    }

    /**
     * Asks for the camera permission if it is missing, then builds the fragments SDKConfig calls
     * for and adds one camera and one UI fragment in a single transaction. After that it looks up
     * the sensors, resets ResultApi and attaches touch logging. Fragment setup goes on while a
     * permission dialog or request is still pending.
     */
    @Override
    public void setupViews() {
        // When a rationale should be shown, a confirm dialog with PortraitPermissionCallback comes
        // first. Otherwise the system request is made at once with code 20190, which
        // onRequestPermissionsResult matches.
        if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                DialogUtils.showConfirmDialog(this, getResources().getString(R.string.title_request_permission), getResources().getString(R.string.request_permission), new PortraitPermissionCallback(this));
            } else {
                ActivityCompat.requestPermissions(this, permissions, 20190);
            }
        }

        uiContainer = findViewById(R.id.uiContainer);

        fragmentManager = getSupportFragmentManager();
        // One transaction holds both the camera add and the UI add. It is committed at the end
        // with commitAllowingStateLoss, so it does not throw if the activity state was already
        // saved.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Each fragment field is assigned only for the configuration that creates it. Later
        // methods that use portraitHelpFragment, helpFragmentV1, helpFragmentV2, portraitFragment, faceOvalFragment,
        // faceCamera or legacyFaceCamera rely on SDKConfig not changing after setup.
        if (SDKConfig.versionSdk == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
            Bundle args = new Bundle();
            portraitHelpFragment = new PortraitHelpFragment();
            portraitHelpFragment.setArguments(args);
            portraitHelpFragment.listener = this;
        } else if (SDKConfig.versionSdk == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
            // In advanced mode, only HELP_V1 or HELP_V2 creates a help fragment. Any other
            // helpOvalMode leaves both null, and then with isShowTutorial on no UI fragment is
            // added at all.
            if (SDKConfig.helpOvalMode == SDKEnum.ModelHelpOvalEnum.HELP_V1.getValue()) {
                Bundle args = new Bundle();
                helpFragmentV1 = new HelpFragmentV1();
                helpFragmentV1.setArguments(args);
                helpFragmentV1.listener = this;
            } else if (SDKConfig.helpOvalMode == SDKEnum.ModelHelpOvalEnum.HELP_V2.getValue()) {
                Bundle args = new Bundle();
                helpFragmentV2 = new HelpFragmentV2();
                helpFragmentV2.setArguments(args);
                helpFragmentV2.listener = this;
            }
        }

        // Standard mode uses PortraitFragment, with this activity as result listener for onResult
        // and as camera switcher for switchCamera. Every other version gets the CameraLayoutHolder
        // oval view, which onStateChanged and onFaceMessage update.
        if (SDKConfig.versionSdk == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
            Bundle args = new Bundle();
            portraitFragment = new PortraitFragment();
            portraitFragment.setArguments(args);
            portraitFragment.resultListener = this;
            portraitFragment.cameraSwitcher = this;
        } else {
            faceOvalFragment = CameraLayoutHolder.newInstance();
            faceOvalFragment.listener = this;
        }

        // Camera2 support picks portraitCamera or faceCamera, and its absence picks legacyCamera
        // or legacyFaceCamera. A version that is neither STANDARD nor ADVANCED creates no camera
        // fragment.
        if (SDKConfig.versionSdk == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
            if (BitmapUtils.isCamera2Supported()) {
                Bundle args = new Bundle();
                portraitCamera = new CameraFragment2();
                portraitCamera.setArguments(args);
            } else {
                legacyCamera = new CameraFragment();
            }
        } else if (SDKConfig.versionSdk == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
            if (BitmapUtils.isCamera2Supported()) {
                faceCamera = face3d.camera.CameraFragment.newInstance();
                faceCamera.captureListener = this;
                faceCamera.resultCallback = this;
                faceCamera.errorCallback = this;
            } else {
                // Unlike faceCamera, no errorCallback is set on legacyFaceCamera.
                legacyFaceCamera = face3d.camera.CameraFragment.newInstance();
                legacyFaceCamera.captureListener = this;
                legacyFaceCamera.resultCallback = this;
            }
        }

        // The camera fragment goes into cameraContainer under the tag CameraFragment, which
        // showCameraAndUiFragments later looks up to choose between replace and add.
        if (SDKConfig.versionSdk == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
            if (BitmapUtils.isCamera2Supported()) {
                transaction.add(R.id.cameraContainer, portraitCamera, "CameraFragment");
            } else {
                transaction.add(R.id.cameraContainer, legacyCamera, "CameraFragment");
            }
        } else if (SDKConfig.versionSdk == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
            // With isShowTutorial in advanced mode no camera fragment is added yet. showCurrentFragment
            // adds one under "CameraFragment" later, on reset, retry or skip.
            if (!SDKConfig.isShowTutorial) {
                if (BitmapUtils.isCamera2Supported()) {
                    transaction.add(R.id.cameraContainer, faceCamera, "CameraFragment");
                } else {
                    transaction.add(R.id.cameraContainer, legacyFaceCamera, "CameraFragment");
                }
            }
        }

        // With isShowTutorial on, the help fragment is shown first under the UIFragment tag;
        // otherwise the capture UI starts at once. Later swaps go through showUiFragment or
        // showCameraAndUiFragments, which replace by this tag.
        if (SDKConfig.isShowTutorial) {
            if (SDKConfig.versionSdk == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
                transaction.add(R.id.uiContainer, portraitHelpFragment, "UIFragment");
            } else if (SDKConfig.versionSdk == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
                if (SDKConfig.helpOvalMode == SDKEnum.ModelHelpOvalEnum.HELP_V1.getValue()) {
                    transaction.add(R.id.uiContainer, helpFragmentV1, "UIFragment");
                } else if (SDKConfig.helpOvalMode == SDKEnum.ModelHelpOvalEnum.HELP_V2.getValue()) {
                    transaction.add(R.id.uiContainer, helpFragmentV2, "UIFragment");
                }
            }
        } else {
            if (SDKConfig.versionSdk == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
                transaction.add(R.id.uiContainer, portraitFragment, "UIFragment");
            } else if (SDKConfig.versionSdk == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
                transaction.add(R.id.uiContainer, faceOvalFragment, "UIFragment");
            }
        }
        transaction.commitAllowingStateLoss();

        // Sensor lookup is guarded, so a failure leaves the sensor fields null and onResume skips
        // them. Registration happens in onResume, not here.
        try {
            sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ResultApi.reset runs once per setup, before any upload in onResult or onScanComplete can
        // start.
        ResultApi.reset();

        // Touches that reach uiContainer itself are logged by touchListener.
        uiContainer.setOnTouchListener(touchListener);
    }

    /**
     * Builds a fresh camera fragment with its listeners reattached, fetches faceOvalFragment again,
     * then shows the help fragment for helpOvalMode. If helpOvalMode is neither V1 nor V2, no UI
     * fragment changes.
     */
    public final void reloadHelpFragment() {
        SDKConfig.helpReloaded = true;
        // The old camera fragment is removed so that showCurrentFragment can later add the new
        // instance under the same CameraFragment tag.
        if (BitmapUtils.isCamera2Supported()) {
            fragmentManager.beginTransaction().remove(faceCamera).commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().remove(legacyFaceCamera).commitAllowingStateLoss();
        }
        if (BitmapUtils.isCamera2Supported()) {
            fragmentManager.beginTransaction().remove(faceCamera).commitAllowingStateLoss();
            // A new instance is built, and its listeners must be set again or capture, result and
            // error callbacks would not reach this activity.
            faceCamera = face3d.camera.CameraFragment.newInstance();
            faceCamera.captureListener = this;
            faceCamera.resultCallback = this;
            faceCamera.errorCallback = this;
        } else {
            fragmentManager.beginTransaction().remove(legacyFaceCamera).commitAllowingStateLoss();
            legacyFaceCamera = face3d.camera.CameraFragment.newInstance();
            legacyFaceCamera.captureListener = this;
            legacyFaceCamera.resultCallback = this;
        }
        // A fresh oval view replaces the old reference, so the next showCurrentFragment shows a
        // new fragment and not the one that was in use.
        faceOvalFragment = CameraLayoutHolder.newInstance();
        faceOvalFragment.listener = this;
        if (SDKConfig.helpOvalMode == SDKEnum.ModelHelpOvalEnum.HELP_V1.getValue()) {
            showUiFragment(helpFragmentV1);
        } else if (SDKConfig.helpOvalMode == SDKEnum.ModelHelpOvalEnum.HELP_V2.getValue()) {
            showUiFragment(helpFragmentV2);
        }
    }

    /**
     * Logs the pause, then stops sensor events and the network receiver. It then overwrites a
     * private file with the whole actionLog so far. FileOutputStream is opened without append, so
     * each pause rewrites the full log rather than adding only new lines.
     */
    @Override
    public void onPause() {
        super.onPause();
        appendLifeCycleLog(SDKEnum.ValueIdEnum.ON_PAUSE.getValue());
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        // Must stay paired with registerReceiver in onResume; unregistering a receiver that is not
        // registered makes Android throw IllegalArgumentException.
        this.unregisterReceiver(networkReceiver);
        String stringToWrite = SDKConfig.actionLog.toString();
        ContextWrapper cw = new ContextWrapper(this);
        try {
            // getDir returns an app-private directory and creates it if needed; the log file
            // inside it is replaced on each pause.
            File directory = cw.getDir("LogFile", MODE_PRIVATE);
            File mypath = new File(directory, "log_collect_value" + ".txt");
            FileOutputStream fos = new FileOutputStream(mypath);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
            outputStreamWriter.write("");
            outputStreamWriter.write(stringToWrite);
            outputStreamWriter.close();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Logs the resume and registers sensorListener at SENSOR_DELAY_NORMAL for each sensor that was
     * found. The receiver registered here is removed in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        appendLifeCycleLog(SDKEnum.ValueIdEnum.ON_RESUME.getValue());
        if (accelerometer != null) {
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (gyroscope != null) {
            sensorManager.registerListener(sensorListener, gyroscope, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (proximitySensor != null) {
            sensorManager.registerListener(sensorListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (lightSensor != null) {
            sensorManager.registerListener(sensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (rotationVectorSensor != null) {
            sensorManager.registerListener(sensorListener, rotationVectorSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // Both the connectivity and the Wi-Fi state actions reach networkReceiver, but it logs
        // only the connectivity action.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        this.registerReceiver(networkReceiver, filter);
    }

    /**
     * Handles the standard-mode capture result. Only the portrait is used; nearIDCard and
     * farIDCard are ignored. An empty portrait returns early, with no loading shown and no result
     * set.
     */
    @Override
    public void onResult(final Bitmap portrait, Bitmap nearIDCard, Bitmap farIDCard) {
        if (BitmapUtils.isEmpty(portrait)) {
            return;
        }
        // An immutable ARGB_8888 copy is made before the original is recycled, because the
        // background upload task reads the bitmap after this method returns.
        final Bitmap cached = portrait.copy(Bitmap.Config.ARGB_8888, false);
        portrait.recycle();
        // lastStep is marked Processing here, and finishWithResult later sets it to Done.
        SDKConfig.lastStep = SDKEnum.LastStepEnum.Processing.getValue();
        showLoading();

        // Three tasks are posted in this order. If they run in posting order, a failed upload
        // sets timedOut and the later loaders skip their network calls.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The portrait hash is computed in the background. Any exception, not only a
                    // timeout, sets timedOut, so later loaders skip their requests and the result
                    // reports timeout when a network is present.
                    portraitHash = ResultApi.hashPortrait(getApplicationContext(), cached);
                } catch (InterruptedIOException e) {
                    timedOut = true;
                    e.printStackTrace();
                } catch (Exception e) {
                    timedOut = true;
                    e.printStackTrace();
                }
            }
        });

        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (SDKConfig.isCheckMaskedFace) {
                    loadMaskedFaceResult(VnptPortraitActivity.this);
                }
            }
        });

        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // The checks run one after another in this task. Liveness runs unless livenessMode
                // is NONE, and compare runs if isCompareFaces is set. Then either verify runs and
                // ends through PortraitDismissTask, or the screen finishes directly on the UI
                // thread.
                if (SDKConfig.livenessMode != SDKEnum.ModeCheckLiveNessFace.NONE.getValue()) {
                    loadLivenessResult(VnptPortraitActivity.this);
                }
                if (SDKConfig.isCompareFaces) {
                    loadCompareResult(VnptPortraitActivity.this);
                }
                if (SDKConfig.isVerifyFaceFlow) {
                    loadVerifyFaceResult(VnptPortraitActivity.this);
                } else {
                    // finishWithResult calls setResult and finish, so it is moved to the UI thread
                    // together with hideLoading.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            finishWithResult(VnptPortraitActivity.this);
                        }
                    });
                }
            }
        });
        // portraitBitmap is decoded from the saved portrait_preview file, not from the captured
        // bitmap. finishWithResult checks it with BitmapUtils.isEmpty before adding
        // PORTRAIT_IMAGE.
        portraitBitmap = BitmapFactory.decodeFile(FileUtils.getImagePath(getApplicationContext(), "portrait_preview"));
    }

    /**
     * Appends one line per event to actionLog in the form stepId_millis_sensorId_values, plus a
     * newline. Only the five sensor types registered in onResume are handled.
     */
    public SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {

            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // The values array is cloned and printed whole. For readings 0.1, 9.8 and 0.2 the
                // line ends with _[0.1, 9.8, 0.2].
                String motionActivity = String.valueOf(Arrays.toString(event.values.clone()));
                String collect = SDKConfig.stepId + "_" + String.valueOf(System.currentTimeMillis()) + "_" + SDKEnum.ValueIdEnum.ACCELEROMETER.getValue() + "_" + motionActivity + "\n";
                SDKConfig.actionLog.append(collect);
            }
            if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                // Only the first three gyroscope values are copied, one per axis.
                float[] value = new float[]{event.values[0], event.values[1], event.values[2]};
                String dirKey = Arrays.toString(value);
                String collect = SDKConfig.stepId + "_" + String.valueOf(System.currentTimeMillis()) + "_" + SDKEnum.ValueIdEnum.GYROSCOPE.getValue() + "_" + dirKey + "\n";
                SDKConfig.actionLog.append(collect);
            }
            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                // Light has a single value, appended as its float text, for example 120.0.
                String textVl = event.values[0] + "";
                String collect = SDKConfig.stepId + "_" + String.valueOf(System.currentTimeMillis()) + "_" + SDKEnum.ValueIdEnum.LIGHT.getValue() + "_" + textVl + "\n";
                SDKConfig.actionLog.append(collect);
            }
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                float distance = event.values[DEFAULT_INDEX];
                // Only readings below 5 are logged, and the line carries no value. A reading of
                // 0.0 adds a line, while 8.0 adds nothing.
                if (distance < 5) {
                    String collect = SDKConfig.stepId + "_" + String.valueOf(System.currentTimeMillis()) + "_" + SDKEnum.ValueIdEnum.PROXIMITY.getValue() + "\n";
                    SDKConfig.actionLog.append(collect);
                }
            }
            if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                // The rotation vector becomes a 4x4 matrix and is remapped with AXIS_X kept and
                // AXIS_Z as the new Y axis. getOrientation then turns it into azimuth, pitch and
                // roll in radians, which are logged.
                float[] rotation = new float[16];
                SensorManager.getRotationMatrixFromVector(rotation, event.values);
                float[] rotationRemap = new float[16];
                SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_X, SensorManager.AXIS_Z, rotationRemap);
                float[] orientations = new float[3];
                SensorManager.getOrientation(rotationRemap, orientations);
                String dir = Arrays.toString(orientations);
                String collect = SDKConfig.stepId + "_" + String.valueOf(System.currentTimeMillis()) + "_" + SDKEnum.ValueIdEnum.ROTATION_VECTOR.getValue() + "_" + dir + "\n";
                SDKConfig.actionLog.append(collect);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };


    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // 0: no connection, 1: wifi, 2: mobile data
            int status = 0;

            // A null active network, or a type other than Wi-Fi or mobile, keeps status 0 and is
            // logged as NO_CONNECTED.
            if (activeNetwork != null) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    status = 1;
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    status = 2;
                }
            }
            int typeNetWork = 0;
            if (status == 1) {
                typeNetWork = 1;
            } else if (status == 2) {
                typeNetWork = 2;
            }
            // WIFI_STATE_CHANGED broadcasts still pass through the mapping above but add no log
            // line.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                String internet = "";
                if (typeNetWork == 0) {
                    internet = SDKEnum.InternetEnum.NO_CONNECTED.getValue();
                } else if (typeNetWork == 2) {
                    internet = SDKEnum.InternetEnum.MOBILE.getValue();
                } else if (typeNetWork == 1) {
                    internet = SDKEnum.InternetEnum.WIFI.getValue();
                }
                String collect = SDKConfig.stepId + "_" + String.valueOf(System.currentTimeMillis()) + "_" + SDKEnum.ValueIdEnum.INTERNET.getValue() + "_" + internet + "\n";
                SDKConfig.actionLog.append(collect);
            }
        }
    };

    /**
     * Last step of the verify flow. It fetches verifyFaceResult unless timedOut is already set,
     * then posts PortraitDismissTask to the UI thread in finally. The dismiss therefore runs after
     * a skip, a success or a caught failure. Only InterruptedIOException sets timedOut; other IO
     * and JSON errors leave the field empty.
     */
    public static void loadVerifyFaceResult(VnptPortraitActivity activity) {
        try {
            if (!activity.timedOut) {
                activity.verifyFaceResult = ResultApi.verifyFace();
            }
        } catch (InterruptedIOException e) {
            activity.timedOut = true;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            activity.runOnUiThread(new PortraitDismissTask(activity));
        }
    }

    /**
     * Packs the results into an Intent, returns it with RESULT_OK and finishes. It is called on
     * the UI thread from the non-verify path of onResult and onScanComplete. Results that were
     * never fetched are still sent as empty strings, while hash extras are added only when not
     * empty.
     */
    public static void finishWithResult(VnptPortraitActivity activity) {
        Intent intent = new Intent();
        if (SDKConfig.isCompareFaces) {
            intent.putExtra("COMPARE_RESULT", activity.compareResult);
        }
        intent.putExtra("LIVENESS_FACE_RESULT", activity.livenessFaceResult);
        intent.putExtra("MASKED_FACE_RESULT", activity.maskedFaceResult);
        intent.putExtra("CLIENT_SESSION_RESULT", SDKConfig.clientSession);
        intent.putExtra("VERIFY_FACE_RESULT", activity.verifyFaceResult);
        if (!BitmapUtils.isEmpty(activity.nearPortraitHash)) {
            intent.putExtra("HASH_NEAR_PORTRAIT", activity.nearPortraitHash);
        }
        // Image and scan paths come from FileUtils by name and are added without checking the
        // files.
        intent.putExtra("PORTRAIT_NEAR_IMAGE", FileUtils.getImagePath(activity.getApplicationContext(), "near_portrait_preview"));

        if (!BitmapUtils.isEmpty(activity.farPortraitHash)) {
            intent.putExtra("HASH_FAR_PORTRAIT", activity.farPortraitHash);
        }
        intent.putExtra("PORTRAIT_FAR_IMAGE", FileUtils.getImagePath(activity.getApplicationContext(), "far_portrait_preview"));

        if (!BitmapUtils.isEmpty(activity.scan3dPortraitHash)) {
            intent.putExtra("HASH_SCAN3D_PORTRAIT", activity.scan3dPortraitHash);
        }
        intent.putExtra("PORTRAIT_SCAN3D", FileUtils.getImagePath(activity.getApplicationContext(), "3DFace_portrait", "3dobj"));

        // A missing network takes priority over a timeout. With no connection, NETWORK_PROBLEM is
        // no_connected and timedOut is left set; only the timeout branch clears it.
        if (!BitmapUtils.isNetworkConnected(activity)) {
            intent.putExtra("NETWORK_PROBLEM", "no_connected");
        } else if (activity.timedOut) {
            intent.putExtra("NETWORK_PROBLEM", "timeout");
            activity.timedOut = false;
        }
        // The bitmap only decides whether PORTRAIT_IMAGE is sent. It is recycled and dropped here,
        // so a second call would leave this extra out.
        if (!BitmapUtils.isEmpty(activity.portraitBitmap)) {
            intent.putExtra("PORTRAIT_IMAGE", FileUtils.getImagePath(activity.getApplicationContext(), "portrait_preview"));
            activity.portraitBitmap.recycle();
            activity.portraitBitmap = null;
        }
        if (!BitmapUtils.isEmpty(activity.portraitHash)) {
            intent.putExtra("HASH_PORTRAIT", activity.portraitHash);
        }
        if (SDKConfig.isEnableRecordingVideo) {
            intent.putExtra("VIDEO_RECORDING_PATH", FileUtils.getVideoPath(activity, "video_face.mp4"));
        }
        // LAST_STEP is always Done here, replacing the Processing value set when capture ended.
        SDKConfig.lastStep = SDKEnum.LastStepEnum.Done.getValue();
        intent.putExtra("LAST_STEP", SDKConfig.lastStep);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }


    /**
     * Follows the same skip-on-timeout pattern as the other loaders, but an InterruptedIOException
     * is not printed. Other IO and JSON errors leave maskedFaceResult empty and do not set
     * timedOut.
     */
    public static void loadMaskedFaceResult(VnptPortraitActivity activity) {
        try {
            if (!activity.timedOut) {
                activity.maskedFaceResult = ResultApi.getMaskedFace();
            }
        } catch (InterruptedIOException e) {
            activity.timedOut = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The call is chosen by versionSdk: STANDARD uses getLivenessFace, and any other version uses
     * getLivenessFaceAdvanced. Only a timeout sets timedOut.
     */
    public static void loadLivenessResult(VnptPortraitActivity activity) {
        try {
            if (!activity.timedOut) {
                activity.livenessFaceResult = (SDKConfig.versionSdk == SDKEnum.VersionSDKEnum.STANDARD.getValue()) ? ResultApi.getLivenessFace() : ResultApi.getLivenessFaceAdvanced();
            }
        } catch (InterruptedIOException e) {
            activity.timedOut = true;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * compareAdvanced selects compareFacesAdvanced instead of compareFaces. Both capture flows
     * call this only when isCompareFaces is set, which is also the condition for sending the
     * result.
     */
    public static void loadCompareResult(VnptPortraitActivity activity) {
        try {
            if (!activity.timedOut) {
                activity.compareResult = !SDKConfig.compareAdvanced ? ResultApi.compareFaces() : ResultApi.compareFacesAdvanced();
            }
        } catch (InterruptedIOException e) {
            activity.timedOut = true;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lifecycle lines use the LIFE_CIRCLE step id rather than the current SDKConfig.stepId, giving
     * lifeCircleId_millis_name followed by a newline.
     */
    public final void appendLifeCycleLog(String name) {
        String collect = SDKEnum.StepIdEnum.LIFE_CIRCLE.getValue() + "_" + String.valueOf(System.currentTimeMillis()) + "_" + name + "\n";
        SDKConfig.actionLog.append(collect);
    }

    @Override
    public void switchCamera() {
        // The CAMERA1 path uses legacyCamera, which is created only in standard mode without
        // Camera2 support. cameraFacing is changed only between stopCamera and startCamera.
        if (SDKConfig.cameraId == SDKEnum.CameraEnum.CAMERA1.getValue()) {
            legacyCamera.stopCamera();
            legacyCamera.cameraFacing = legacyCamera.cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            legacyCamera.startCamera();
        } else if (SDKConfig.cameraId == SDKEnum.CameraEnum.CAMERA2.getValue() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The CAMERA2 path hands off to portraitCamera and needs Lollipop or later. Below
            // that, or for any other cameraId, nothing happens.
            portraitCamera.switchCamera();
        }
    }

    /**
     * Coordinates are truncated to ints relative to the touched view, so a touch at 12.7, 40.2
     * logs [12, 40]. Returning true keeps the rest of the gesture coming to this listener.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            int[] pods = new int[]{x, y};
            String arrayString = Arrays.toString(pods);
            String collect = SDKConfig.stepId + "_" + String.valueOf(System.currentTimeMillis()) + "_" + SDKEnum.ValueIdEnum.ON_TOUCH.getValue() + "_" + arrayString + "\n";
            SDKConfig.actionLog.append(collect);
            return true;
        }
    };

    /**
     * Back does not close the screen directly; it first asks for confirmation. Only onConfirm
     * calls the no-argument finishWithResult, not the static one above, and cancel leaves capture
     * running.
     */
    @Override
    public void onBackPressed() {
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

    /**
     * After this, showUiFragment and showCameraAndUiFragments fetch the manager again when needed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        fragmentManager = null;
    }

    /**
     * Collects the denied permissions and, if there are any, shows a dialog for one denied entry.
     * When a rationale is allowed, confirming asks again with the same array and code. Otherwise
     * confirming opens this app's settings page and finishes the screen. Cancel finishes the
     * screen in both cases.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 20190: {
                Map<String, Integer> perms = new HashMap<String, Integer>();
                int denied = 0;
                // grantResults can be empty when the request is interrupted; then denied stays 0
                // and nothing happens.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i]  == PackageManager.PERMISSION_DENIED) {
                        perms.put(permissions[i], grantResults[i]);
                        denied++;
                    }
                }
                if (denied != 0) {
                    for (Map.Entry<String, Integer> it : perms.entrySet()) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, it.getKey())) {
                            DialogUtils.showConfirmDialog(this, getResources().getString(R.string.title_request_permission), getResources().getString(R.string.request_permission), new DialogUtils.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    ActivityCompat.requestPermissions(VnptPortraitActivity.this, permissions, 20190);
                                }

                                @Override
                                public void onCancel() {
                                    finish();
                                }
                            });
                        } else {
                            DialogUtils.showConfirmDialog(this, getResources().getString(R.string.title_request_permission), getResources().getString(R.string.request_permission_denied), new DialogUtils.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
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
                        // This break leaves the loop after the first entry, so at most one dialog
                        // is shown.
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * faceOvalFragment is set only in advanced mode, so these forwards assume that mode.
     */
    @Override
    public void onStateChanged(int stage) {
        this.faceOvalFragment.setProgress(stage);
    }

    @Override
    public void onFaceMessage(Utils.MESSAGE message) {
        // Passes face guidance messages from the camera to the oval view.
        this.faceOvalFragment.showMessage(message);
    }

    /**
     * Puts targetFragment into uiContainer under the UIFragment tag. It replaces whatever holds
     * that tag, or adds the fragment if nothing does, and commits with state loss allowed.
     */
    public final void showUiFragment(BaseFragment targetFragment) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Looking up the tag rather than a field makes this work whether setupViews added the
        // tutorial or the capture UI.
        Fragment currentFragment = fragmentManager.findFragmentByTag("UIFragment");
        if (currentFragment != null) {
            transaction.replace(R.id.uiContainer, targetFragment, "UIFragment");
        } else {
            transaction.add(R.id.uiContainer, targetFragment, "UIFragment");
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Applies the same replace-or-add rule as showUiFragment to both containers in one
     * transaction, so the camera and its oval view change together.
     */
    public final void showCameraAndUiFragments(BaseFragment cameraFragment, BaseFragment uiFragment) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment currentCameraFragment = fragmentManager.findFragmentByTag("CameraFragment");
        Fragment currentUiFragment = fragmentManager.findFragmentByTag("UIFragment");


        // With the tutorial on in advanced mode no CameraFragment exists yet, so the first call
        // adds the camera fragment.
        if (currentCameraFragment != null) {
            transaction.replace(R.id.cameraContainer, cameraFragment, "CameraFragment");
        } else {
            transaction.add(R.id.cameraContainer, cameraFragment, "CameraFragment");
        }

        if (currentUiFragment != null) {
            transaction.replace(R.id.uiContainer, uiFragment, "UIFragment");
        } else {
            transaction.add(R.id.uiContainer, uiFragment, "UIFragment");
        }

        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onError(String reason) {
        // Any capture error restarts from the help screen with fresh fragments; reason is not
        // used.
        reloadHelpFragment();
    }

    /**
     * Handles the advanced-mode result, which comes as three file paths. If any path is empty, the
     * scan restarts through reloadHelpFragment. Otherwise the same three-task pipeline as onResult
     * runs.
     */
    @Override
    public void onScanComplete(final String nearPath, final String farPath, final String scanPath) {
        // For example, valid near and far paths with an empty scan path still count as a failed
        // scan.
        if (BitmapUtils.isEmpty(nearPath) || BitmapUtils.isEmpty(farPath) || BitmapUtils.isEmpty(scanPath)) {
            reloadHelpFragment();
        } else {
            SDKConfig.lastStep = SDKEnum.LastStepEnum.Processing.getValue();
            showLoading();

            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // nearPath uploads as near_portrait, farPath as far_portrait and scanPath
                        // as 3d_portrait. The hashes are also stored on ResultApi for later requests.
                        // With skipPortraitUpload on, the hashes are null and finishWithResult leaves out
                        // the hash extras.
                        if (SDKConfig.skipPortraitUpload) {
                            nearPortraitHash = null;
                        } else {
                            nearPortraitHash = ResultApi.encodePortrait(nearPath, "near_portrait");
                            ResultApi.nearPortraitHash = nearPortraitHash;
                        }
                        if (SDKConfig.skipPortraitUpload) {
                            farPortraitHash = null;
                        } else {
                            farPortraitHash = ResultApi.encodePortrait(farPath, "far_portrait");
                            ResultApi.farPortraitHash = farPortraitHash;
                        }
                        if (SDKConfig.skipPortraitUpload) {
                            scan3dPortraitHash = null;
                        } else {
                            scan3dPortraitHash = ResultApi.encodePortrait(scanPath, "3d_portrait");
                            ResultApi.scan3dPortraitHash = scan3dPortraitHash;
                        }
                    } catch (IOException e) {
                        // An IOException, timeouts included, or a JSON error stops the remaining
                        // uploads in this task and sets timedOut. Hashes stored before the failure
                        // stay set.
                        timedOut = true;
                        e.printStackTrace();
                    } catch (JSONException e) {
                        timedOut = true;
                        e.printStackTrace();
                    }
                }
            });

            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (SDKConfig.isCheckMaskedFace) {
                        loadMaskedFaceResult(VnptPortraitActivity.this);
                    }
                }
            });

            // This final task matches the one in onResult, so a change to the check order must be
            // made in both places.
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (SDKConfig.livenessMode != SDKEnum.ModeCheckLiveNessFace.NONE.getValue()) {
                        loadLivenessResult(VnptPortraitActivity.this);
                    }
                    if (SDKConfig.isCompareFaces) {
                        loadCompareResult(VnptPortraitActivity.this);
                    }
                    if (SDKConfig.isVerifyFaceFlow) {
                        loadVerifyFaceResult(VnptPortraitActivity.this);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                finishWithResult(VnptPortraitActivity.this);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Camera readiness, retry and next-step callbacks all switch to the capture fragments through
     * showCurrentFragment.
     */
    @Override
    public void onCameraReady() {
        showCurrentFragment();
    }

    @Override
    public void onRetryStep() {
        showCurrentFragment();
    }

    @Override
    public void onNextStep() {
        showCurrentFragment();
    }

    /**
     * Shows the help fragment for the current version and helpOvalMode without touching the camera
     * fragment. Any other combination does nothing.
     */
    @Override
    public void showHelpFragment() {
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

    /**
     * Standard mode swaps only the UI fragment, because its camera fragment was added in
     * setupViews. Advanced mode also puts back the camera fragment that matches Camera2 support,
     * together with faceOvalFragment.
     */
    public final void showCurrentFragment() {
        if (SDKConfig.versionSdk == SDKEnum.VersionSDKEnum.STANDARD.getValue()) {
            showUiFragment(portraitFragment);
        } else if (SDKConfig.versionSdk == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
            BaseFragment currentCameraFragment;
            if (BitmapUtils.isCamera2Supported()) {
                currentCameraFragment = faceCamera;
            } else {
                currentCameraFragment = legacyFaceCamera;
            }
            showCameraAndUiFragments(currentCameraFragment, faceOvalFragment);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * No extra work here; sensor and receiver setup happens in onResume.
     */
    @Override
    public void onStart() {
        super.onStart();
    }
}
