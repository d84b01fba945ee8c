/*
 * Base activity for the SDK's capture screens. onCreate loads the native library and inflates the
 * subclass layout. It then copies the launching intent's extras into static SDKConfig, ServerUrls
 * and ResultApi fields, applies the chosen locale, initializes the vision library, calls
 * setupViews and starts a background HandlerThread. These fields are static and shared by the
 * whole process, so each launch overwrites what the previous one left, except where an extra is
 * only applied when present. showLoading and hideLoading share one lazily created dialog,
 * finishWithResult reports the last step, and onDestroy stops the thread and drops the held
 * references.
 */
package ekyc.ui;

import ai.icenter.face3d.native_lib.NativeLoader;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.activity.VnptFrontActivity;
import com.telviren.idg.sdk.activity.VnptRearActivity;
import com.telviren.idg.sdk.utils.SDKConfig;
import com.telviren.idg.sdk.utils.SDKEnum;
import com.telviren.innovation.ai.cv.Common;
import com.telviren.innovation.ai.cv.Core;

import app.yuv.BitmapUtils;
import app.yuv.FileUtils;
import app.yuv.ServerUrls;

import com.telviren.idg.sdk.api.ResultApi;

import ekyc.BaseFragment;
import ekyc.CameraFragment;
import ekyc.CameraFragment2;
import ekyc.FrameAnalyzer;
import ekyc.FrontCaptureFragment;
import ekyc.InfoFragment;
import ekyc.ChipInfoFragment;
import ekyc.PortraitFragment;
import ekyc.RearCaptureFragment;
import ekyc.PortraitHelpFragment;

import face3d.camera.CameraLayoutHolder;
import face3d.camera.HelpFragmentV1;
import face3d.camera.HelpFragmentV2;

import java.io.File;
import java.util.Locale;

public abstract class BaseEkycActivity extends AppCompatActivity {

    /**
     * These public fields start null and are only cleared in onDestroy; nothing in this class
     * assigns them.
     */
    public CameraFragment legacyCamera;
    public CameraFragment2 portraitCamera;
    public FrameAnalyzer frameAnalyzer;
    public face3d.camera.CameraFragment faceCamera;
    public face3d.camera.CameraFragment legacyFaceCamera;
    public FrontCaptureFragment frontFragment;
    public RearCaptureFragment rearFragment;
    public PortraitFragment portraitFragment;
    public CameraLayoutHolder faceOvalFragment;
    public InfoFragment infoFragment;
    public PortraitHelpFragment portraitHelpFragment;
    public ChipInfoFragment chipInfoFragment;

    public HelpFragmentV1 helpFragmentV1;
    public HelpFragmentV2 helpFragmentV2;
    public AlertDialog loadingDialog;
    public HandlerThread backgroundThread;
    public Handler backgroundHandler;

    /**
     * Static, so all instances share the same arrays; onCreate replaces intBuffer with a fresh
     * zeroed four-element array on every launch, while doubleBuffer is never reset here.
     */
    public static int[] intBuffer = new int[4];
    public static double[] doubleBuffer = new double[2];

    /**
     * The layout is inflated before the SDK locale is applied later in onCreate, so text resolved
     * during inflation uses the configuration in effect at that moment.
     */
    public abstract int getLayoutResId();

    /**
     * Called near the end of onCreate, after SDKConfig is filled, the locale is set and the native
     * library is initialized, but before backgroundThread and backgroundHandler exist, so both are
     * still null on a first create.
     */
    public abstract void setupViews();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded first so the later Core or Common calls find the native code already present.
        NativeLoader.load();

        setContentView(getLayoutResId());
        // Keeps the display awake for as long as this activity's window is visible, so the camera
        // preview does not time out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SDKConfig.packageName = this.getApplicationContext().getPackageName();

        // With no intent, none of the extras below are read and every SDKConfig value keeps what
        // an earlier launch set; the locale, device id and thread setup after this block still
        // run.
        Intent callerIntent = getIntent();
        if (callerIntent != null) {
            // Gán các giá trị từ Intent vào SDKConfig
            SDKConfig.documentType = callerIntent.getIntExtra("DOCUMENT_TYPE", SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue());
            // Token values are overwritten only when the extra is present, so a missing extra
            // leaves the previous session's token in place.
            String callerAccessToken = callerIntent.getStringExtra("ACCESS_TOKEN");
            if (callerAccessToken != null) {
                SDKConfig.accessToken = callerAccessToken;
            }
            String callerTokenId = callerIntent.getStringExtra("TOKEN_ID");
            if (callerTokenId != null) {
                SDKConfig.tokenId = callerTokenId;
            }
            String callerTokenKey = callerIntent.getStringExtra("TOKEN_KEY");
            if (callerTokenKey != null) {
                SDKConfig.tokenKey = callerTokenKey;
            }
            // Cấu hình camera trước hoặc sau
            int cameraPortraitFront = callerIntent.getIntExtra("CAMERA_POSITION_FOR_PORTRAIT", SDKEnum.CameraTypeEnum.FRONT.getValue());
            String currentDeviceId = SDKConfig.deviceId;
            // Cấu hình phiên bản SDK
            SDKConfig.versionSdk = callerIntent.getIntExtra("VERSION_SDK", SDKEnum.VersionSDKEnum.STANDARD.getValue());
            // Hiển thị chuyển caemra hay không
            SDKConfig.isShowSwitchCamera = callerIntent.getBooleanExtra("IS_SHOW_SWITCH_CAMERA", false);
            // Cấu hình sử dụng flow lấy dữ liệu cho bài toán verify khuôn mặt
            SDKConfig.isVerifyFaceFlow = callerIntent.getBooleanExtra("IS_VERIFY_FACE_FLOW", false);
            String callerAppName = callerIntent.getStringExtra("CHALLENGE_CODE");
            if (callerAppName != null) {
                SDKConfig.appName = callerAppName;
            }
            // Verify id and card id type are read only in the verify-face flow; VERIFY_ID is
            // accepted when non-null, while ID_TYPE must also be non-empty.
            if (SDKConfig.isVerifyFaceFlow) {
                String callerVerifyId = callerIntent.getStringExtra("VERIFY_ID");
                if (callerVerifyId != null) {
                    SDKConfig.verifyId = callerVerifyId;
                }
                String callerIdType = callerIntent.getStringExtra("ID_TYPE");
                if (callerIdType != null && !callerIdType.isEmpty()) {
                    SDKConfig.cardIdType = callerIdType;
                }
            }
            // Cấu hình bật chức năng so sánh ảnh hay không
            SDKConfig.isCompareFlow = callerIntent.getBooleanExtra("IS_COMPARE_FLOW", false);
            // Lấy Ảnh để so sanh với chân dung
            String compareImageHash = callerIntent.getStringExtra("HASH_IMAGE_COMPARE");
            // Unlike the tokens, the compare hash is reset to an empty string when the extra is
            // missing or empty, so it never carries over from a previous launch.
            if (!BitmapUtils.isEmpty(compareImageHash)) {
                SDKConfig.hashImageCompare = compareImageHash;
            } else {
                SDKConfig.hashImageCompare = "";
            }
            // Cấu hình bật chức năng kiểm tra liveness hay không
            SDKConfig.livenessMode = callerIntent.getIntExtra("CHECK_LIVENESS_FACE", SDKEnum.ModeCheckLiveNessFace.NONE.getValue());
            // Cấu hình bật scan qr code
            SDKConfig.isEnableScanQr = callerIntent.getBooleanExtra("IS_ENABLE_SCAN_QR", false);
            // No card's QR code read yet in this session.
            SDKConfig.qrCodeResult = "";
            // Cấu hình bật sử dụng server
            SDKConfig.isUseExternalServer = callerIntent.getBooleanExtra("IS_USE_EXTERNAL_SERVER", false);
            // Endpoint URLs are read only when the external server is enabled, and each missing
            // extra becomes an empty string; when it is disabled, ServerUrls keeps whatever values
            // it already held.
            if (SDKConfig.isUseExternalServer) {
                String callerUrlUploadImage = callerIntent.getStringExtra("URL_UPLOAD_IMAGE");
                ServerUrls.uploadImageUrl = (callerUrlUploadImage == null) ? "" : callerUrlUploadImage;
                String callerUrlOcr = callerIntent.getStringExtra("URL_OCR");
                ServerUrls.ocrUrl = (callerUrlOcr == null) ? "" : callerUrlOcr;
                String callerUrlCompare = callerIntent.getStringExtra("URL_COMPARE");
                ServerUrls.compareUrl = (callerUrlCompare == null) ? "" : callerUrlCompare;
                String callerUrlLiveNess = callerIntent.getStringExtra("URL_LIVENESS_FACE");
                ServerUrls.livenessFaceUrl = (callerUrlLiveNess == null) ? "" : callerUrlLiveNess;
                String callerUrlAddFace = callerIntent.getStringExtra("URL_ADD_FACE");
                ServerUrls.addFaceUrl = (callerUrlAddFace == null) ? "" : callerUrlAddFace;
                String callerUrlCheckMaskedFace = callerIntent.getStringExtra("URL_CHECK_MASKED_FACE");
                ServerUrls.maskedFaceUrl = (callerUrlCheckMaskedFace == null) ? "" : callerUrlCheckMaskedFace;
                String callerUrlCheckLivenessCard = callerIntent.getStringExtra("URL_LIVENESS_CARD");
                ServerUrls.livenessCardUrl = (callerUrlCheckLivenessCard == null) ? "" : callerUrlCheckLivenessCard;
                String callerUrlCheckMappingAddress = callerIntent.getStringExtra("URL_MAPPING_ADDRESS");
                String callerOcrFrontUrl = callerIntent.getStringExtra("URL_OCR_FRONT");
                ServerUrls.ocrFrontUrl = (callerOcrFrontUrl == null) ? "" : callerOcrFrontUrl;
                String callerVerifyFace = callerIntent.getStringExtra("URL_VERIFY_FACE");
                ServerUrls.verifyFaceUrl = (callerVerifyFace == null) ? "" : callerVerifyFace;
            }
            // Mode kiểm tra masked face không
            SDKConfig.isCheckMaskedFace = callerIntent.getBooleanExtra("IS_CHECK_MASKED_FACE", false);
            // Mode kiểm tra liveness card không
            SDKConfig.isCheckLivenessCard = callerIntent.getBooleanExtra("IS_CHECK_LIVENESS_CARD", false);
            // Cấu hình sử dụng camera version 2 hay không sử dụng
            SDKConfig.cameraId = (BitmapUtils.isCamera2Supported()) ? SDKEnum.CameraEnum.CAMERA2.getValue() : SDKEnum.CameraEnum.CAMERA1.getValue();
            // Cấu hình hiển thị màn hình giới thiệu
            SDKConfig.isShowTutorial = callerIntent.getBooleanExtra("IS_SHOW_TUTORIAL", true);
            // Cấu hình hiển thị button got it
            SDKConfig.isEnableGotIt = callerIntent.getBooleanExtra("IS_ENABLE_GOT_IT", false);
            SDKConfig.isEnableWatermark = callerIntent.getBooleanExtra("IS_ENABLE_WATERMARK", false);
            SDKConfig.validateDocumentType = callerIntent.getIntExtra("TYPE_VALIDATE_DOCUMENT", SDKEnum.TypeValidateDocument.None.getValue());
            // Advance và MediumFlip chuyển về Basic
            if (SDKConfig.validateDocumentType == SDKEnum.TypeValidateDocument.Advance.getValue() || SDKConfig.validateDocumentType == SDKEnum.TypeValidateDocument.MediumFlip.getValue()) {
                // Only those two values are remapped; this must run after the extra is read so the
                // stored value is the remapped one.
                SDKConfig.validateDocumentType = SDKEnum.TypeValidateDocument.Basic.getValue();
            }
            // Cấu hình Secret Key, thêm chứng thực watermark
            if (!SDKConfig.isEnableWatermark) {
                // Without watermarking, the secret key is overwritten with a fixed constant; with
                // watermarking on, whatever SDKConfig.secretKey already holds is kept.
                SDKConfig.secretKey = "YOUR_SECRET_KEY";
            }
            // Cài đặt ngôn ngữ
            String defaultLanguage = callerIntent.getStringExtra("LANGUAGE_SDK");
            // An empty or missing language leaves SDKConfig.language unchanged, and the locale set
            // after this block uses that retained value.
            if (!BitmapUtils.isEmpty(defaultLanguage)) {
                SDKConfig.language = defaultLanguage;
            }
            // Stored as-is, so it is null when the extra is absent.
            SDKConfig.logo = callerIntent.getStringExtra("LOGO");
            // Config validate địa chỉ
            SDKConfig.isValidatePostcode = callerIntent.getBooleanExtra("IS_VALIDATE_POSTCODE", false);
            // Config change url BE
            String changeBaseUrl = callerIntent.getStringExtra("CHANGE_BASE_URL");
            // An explicit extra always wins; otherwise an existing non-empty base URL is kept, and
            // only an empty one falls back to the resource default. For example, a first launch
            // without the extra sets the resource URL, a second launch with CHANGE_BASE_URL
            // replaces it, and a third launch without the extra keeps the replaced URL.
            if (!BitmapUtils.isEmpty(changeBaseUrl)) {
                ResultApi.baseUrl = changeBaseUrl;
            } else if (BitmapUtils.isEmpty(ResultApi.baseUrl)) {
                ResultApi.baseUrl = getString(R.string.ekyc_base_url);
            }
            SDKConfig.isTurnOffCallService = callerIntent.getBooleanExtra("IS_TURN_OFF_CALL_SERVICE", false);
            // Both header parts are null when their extras are absent.
            SDKConfig.keyHeaderRequest = callerIntent.getStringExtra("KEY_HEADER_REQUEST");
            SDKConfig.valueHeaderRequest = callerIntent.getStringExtra("VALUE_HEADER_REQUEST");
            String callerSession = callerIntent.getStringExtra("INPUT_CLIENT_SESSION");
            SDKConfig.isCompareFaces = callerIntent.getBooleanExtra("IS_COMPARE_FACES", false);
            String thresLevel = callerIntent.getStringExtra("THRES_LEVEL");
            // The threshold string replaces uiMode only when non-empty.
            if (!BitmapUtils.isEmpty(thresLevel)) {
                SDKConfig.uiMode = thresLevel;
            }
            SDKConfig.isEnableAuthenticate = callerIntent.getBooleanExtra("IS_ENABLE_AUTHENTICATE", false);
            SDKConfig.isEnableRecordingVideo = callerIntent.getBooleanExtra("IS_ENABLE_RECORDING_VIDEO", false);
            SDKConfig.isEnableRecordingOcr = callerIntent.getBooleanExtra("IS_ENABLE_RECORDING_OCR", false);
            SDKConfig.tutorialCardAdvance = callerIntent.getBooleanExtra("IS_ENABLE_TUTORIAL_CARD_ADVANCE", false);
            // OCR recording is forced off for the front and rear capture activities regardless of
            // the extra, so this check must come after the extra is read.
            if (this instanceof VnptFrontActivity || this instanceof VnptRearActivity) {
                SDKConfig.isEnableRecordingOcr = false;
            }
            // The client session is reset to an empty string when absent rather than keeping the
            // last session's value.
            if (callerSession != null) {
                SDKConfig.clientSession = callerSession;
            } else {
                SDKConfig.clientSession = "";
            }
            SDKConfig.helpOvalMode = callerIntent.getIntExtra("MODE_HELP_OVAL", SDKEnum.ModelHelpOvalEnum.HELP_V1.getValue());
            // The integer extra is stored as text, so a missing STEP_ID becomes the string "0".
            SDKConfig.stepId = String.valueOf(callerIntent.getIntExtra("STEP_ID", 0));
            SDKConfig.videoResolution = callerIntent.getIntExtra("MODE_RESOLUTION_VIDEO", 0);
            SDKConfig.isHiddenDiplomaIbeta = callerIntent.getBooleanExtra("IS_HIDDEN_DIPLOMA_IBETA", false);
        }
        // The locale is built from SDKConfig.language whether or not an intent was present, and is
        // written into the base context's resources.
        Resources resources = getBaseContext().getResources();
        Locale locale = new Locale(SDKConfig.language); // api language code
        Configuration conf = new Configuration();
        // setLocale is used from API 17 onward; older versions assign the public locale field
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(locale);
        } else {
            conf.locale = locale;
        }
        resources.updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
        // The device id is refreshed from ANDROID_ID on every create, after the intent is parsed.
        SDKConfig.deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The navigation bar color can only be set from API 21 onward.
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorEKYCNavigationBar));
        }
        intBuffer = new int[4];
        // Marks the shared fragment state as INIT before any fragment is created in setupViews.
        BaseFragment.currentUiState = SDKEnum.UIFragmentEnum.INIT.getValue();
        // The ADVANCED version initializes Core with this activity; every other version only calls
        // Common.getLibraryVersion.
        if (SDKConfig.versionSdk == SDKEnum.VersionSDKEnum.ADVANCED.getValue()) {
            Core.initLibrary(this);
        } else {
            Common.getLibraryVersion();
        }
        // Resets the step that finishWithResult reports, so a session that never updates it
        // returns None.
        SDKConfig.lastStep = SDKEnum.LastStepEnum.None.getValue();
        setupViews();
        // This thread and its handler are created after setupViews, so work posted to
        // backgroundHandler is only possible from this point on.
        backgroundThread = new HandlerThread("OkHttpBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        // Emulator detection failures are printed and ignored, leaving SDKConfig.isEmulator with
        // its previous value.
        try {
            SDKConfig.isEmulator = BitmapUtils.isEmulator();
            Log.d("IDG_BaseActivity", "Running on emulator --> " + SDKConfig.isEmulator);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When either kind of recording is on, the save folder left under the app's external files
        // directory is deleted, so a new session starts empty. Any exception, including one from
        // getExternalFilesDir, is caught and logged.
        if (SDKConfig.isEnableRecordingVideo || SDKConfig.isEnableRecordingOcr) {
            try {
                File externalDir = new File(getExternalFilesDir(null).getAbsolutePath(), FileUtils.getSaveFolderName());
                if (externalDir.isDirectory()) {
                    FileUtils.deleteDirectory(externalDir);
                }
            } catch (Exception e) {
                Log.d("ImageSavingUtils", e.getMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (backgroundThread != null) {
            // From API 18, quitSafely lets messages already due run before the looper stops; plain
            // quit discards everything still queued.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                backgroundThread.quitSafely();
            } else {
                backgroundThread.quit();
            }
            try {
                // join blocks the calling thread until the background looper ends; the thread and
                // handler are cleared only if the join completes, so an interrupt leaves both
                // references set.
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        legacyCamera = null;
        portraitCamera = null;
        frameAnalyzer = null;

        faceCamera = null;
        frontFragment = null;
        rearFragment = null;

        portraitFragment = null;
        faceOvalFragment = null;
        infoFragment = null;
        portraitHelpFragment = null;
        chipInfoFragment = null;

        helpFragmentV1 = null;

        helpFragmentV2 = null;

        // The dialog is dismissed before the reference is dropped so its window is not still
        // attached after the activity is destroyed.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Dismisses on the UI thread, so it can be called from background work; the dialog object is
     * kept, so a later showLoading reuses it.
     */
    public void hideLoading() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Returns RESULT_OK with SDKConfig.lastStep in the LAST_STEP extra, then closes the activity.
     */
    public void finishWithResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("LAST_STEP", SDKConfig.lastStep);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Returns at once when the call service is turned off. A builder and view are inflated on
     * every call, but the dialog is created only on the first call; later calls just show the
     * existing dialog.
     */
    public void showLoading() {
        if (SDKConfig.isTurnOffCallService) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ekyc_loading, null);
        LottieAnimationView animationView = view.findViewById(R.id.animationLoadingEkyc);
        // The wildcard key path matches every layer, so the whole animation is tinted with the
        // animation color, drawn with SRC_ATOP over its content.
        animationView.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, new SimpleLottieValueCallback<ColorFilter>() {
            @Override
            public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                int color = ContextCompat.getColor(BaseEkycActivity.this, R.color.colorEKYCAnimation);
                return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        });
        builder.setView(view);
        builder.setCancelable(false);
        // Creation and show are posted to the UI thread, so this method can also be called from
        // background threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = builder.create();
                    loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                }
                loadingDialog.show();
            }
        });

    }
}
