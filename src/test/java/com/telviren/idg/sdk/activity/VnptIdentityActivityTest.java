/*
 * Drives the full identity screen the way a host's start_eKyc launches it: tutorial, front and
 * rear card, face help, far and near face, then the server checks. It stands alone instead of
 * extending EkycScreenTest: it uses EkycServer.DEFAULT_PORT and registers cameras itself. Camera
 * permission depends on start()'s flag, so one test can exercise denial. Its static builders for
 * camera characteristics, card, face and QR bitmaps are also used by the other test classes. Tests
 * cover success, a chip card with QR, a card retry, a refused token, back confirmation and camera
 * denial.
 */
package com.telviren.idg.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Size;
import android.view.View;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.utils.DialogUtils;
import com.telviren.idg.sdk.utils.SDKConfig;
import com.telviren.idg.sdk.view.CircleFocusView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ekyc.BackButtonListener;
import ekycdevice.CameraSensor;
import ekycserver.EkycServer;
import face3d.camera.CameraFragment;

/** The identity flow as MainActivity's start_eKyc starts it, on the camera and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VnptIdentityActivityTest {
    EkycServer server;
    ActivityController<VnptIdentityActivity> controller;
    VnptIdentityActivity activity;

    @Before
    public void setUp() throws Exception {
        // Unlike EkycScreenTest, a fixed port is used and no base URL extra is passed.
        server = EkycServer.start(EkycServer.DEFAULT_PORT);
        CameraSensor.reset();
        Application app = RuntimeEnvironment.getApplication();
        CameraManager manager = (CameraManager) app.getSystemService(android.content.Context.CAMERA_SERVICE);
        // Both cameras are added here, but permission is granted only inside start(), according to
        // its flag.
        shadowOf(manager).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK));
        shadowOf(manager).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static CameraCharacteristics camera(int facing) {
        // Each camera gets a lens facing, sensor orientation 0, a capabilities array and one
        // 640x480 output size. Screens read these through CameraManager.
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = shadowOf(c);
        s.set(CameraCharacteristics.LENS_FACING, facing);
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, 0);
        s.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[]{0});
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(640, 480)).build());
        return c;
    }

    /** The extras MainActivity's start_eKyc puts. */
    Intent startEkyc(String tokenId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VnptIdentityActivity.class);
        intent.putExtra("TOKEN_ID", tokenId);
        intent.putExtra("TOKEN_KEY", server.tokenKey);
        intent.putExtra("ACCESS_TOKEN", server.accessToken);
        intent.putExtra("DOCUMENT_TYPE", 1);
        intent.putExtra("VERSION_SDK", 2);
        intent.putExtra("IS_SHOW_TUTORIAL", true);
        intent.putExtra("CAMERA_POSITION_FOR_PORTRAIT", 0);
        intent.putExtra("CHECK_LIVENESS_FACE", 1);
        intent.putExtra("IS_VERIFY_FACE_FLOW", true);
        intent.putExtra("LOGO", "logo.jpg");
        intent.putExtra("IS_ENABLE_GOT_IT", true);
        intent.putExtra("IS_CHECK_MASKED_FACE", true);
        intent.putExtra("IS_CHECK_LIVENESS_CARD", true);
        intent.putExtra("CHALLENGE_CODE", "Northwind");
        intent.putExtra("LANGUAGE_SDK", "vi");
        intent.putExtra("TYPE_VALIDATE_DOCUMENT", 1);
        return intent;
    }

    void start(String tokenId, boolean cameraGranted) {
        start(startEkyc(tokenId), cameraGranted);
    }

    void start(Intent intent, boolean cameraGranted) {
        // If the flag is false no grant is made, so the activity starts without camera permission.
        if (cameraGranted) {
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // setup() runs the lifecycle to resume, and the controller is kept along with the
        // activity.
        controller = Robolectric.buildActivity(VnptIdentityActivity.class, intent).setup();
        activity = controller.get();
        settle();
    }

    /** Lets the main thread run for a while (clicks are a debounce interval apart). */
    void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The polling works as in EkycScreenTest: a 20 ms real sleep plus 100 ms of looper time
        // per round, up to 300 rounds, then a failing assertion.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    View ui(int id) {
        // This is a null-pointer failure if the "UIFragment" fragment is absent.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("UIFragment");
        return f.requireView().findViewById(id);
    }

    void click(int id) {
        ui(id).performClick();
        settle();
    }

    static Bitmap card(boolean printed) {
        // The bitmap is a 1280x720 light blue-grey card.
        Bitmap b = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.rgb(190, 205, 225));
        // A printed card gets a dark block at (200,200)-(420,480) and bars 600 px wide and 18 px
        // tall from y=220 in steps of 50, which gives six bars (220 to 470). An unprinted card is
        // plain colour, which fails the card check in the retry test.
        if (printed) {
            Paint ink = new Paint();
            ink.setColor(Color.rgb(30, 40, 90));
            c.drawRect(200, 200, 420, 480, ink);
            for (int y = 220; y < 500; y += 50) {
                c.drawRect(480, y, 1080, y + 18, ink);
            }
        }
        return b;
    }

    static Bitmap face(int width, int height) {
        Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.rgb(205, 205, 205));
        Paint skin = new Paint();
        skin.setColor(Color.rgb(170, 110, 80));
        // The oval is centred on the 320x240 frame. For example, face(70, 90) spans x 125-195 and
        // y 75-165, while face(150, 190) spans x 85-235 and y 25-215.
        c.drawOval(160 - width / 2f, 120 - height / 2f, 160 + width / 2f, 120 + height / 2f, skin);
        return b;
    }

    boolean previewShown() {
        return ui(R.id.viewCameraResult).getVisibility() == View.VISIBLE;
    }

    void captureCard(Bitmap picture) throws InterruptedException {
        // This method neither waits for the preview nor presses btnNext. Callers do that, and the
        // retry test relies on it to catch the sheet instead.
        waitFor(() -> activity.frameAnalyzer.captureSession != null);
        CameraSensor.scene = picture;
        CameraSensor.frames(2);
        click(R.id.btnCapture);
    }

    /** From the tutorial to the result: front, rear, face help, far face, near face, the checks. */
    void runFlow() throws InterruptedException {
        // btnContinue leaves the tutorial that IS_SHOW_TUTORIAL turns on.
        click(R.id.btnContinue);
        captureFlow();
    }

    void captureFlow() throws InterruptedException {
        captureCard(card(true));
        waitFor(this::previewShown);
        click(R.id.btnNext);
        captureCard(card(true));
        waitFor(this::previewShown);
        click(R.id.btnNext);
        // This btnContinue leaves the face help screen shown after the rear card.
        click(R.id.btnContinue);
        CameraFragment face = activity.faceCamera;
        waitFor(() -> face.captureSession != null);
        // The face screen must show a CircleFocusView in faceCircle before any face frames are
        // fed.
        assertTrue(ui(R.id.faceCircle) instanceof CircleFocusView && ui(R.id.faceCircle).isShown());
        CameraSensor.scene = face(70, 90);
        CameraSensor.frames(3);
        // The far face must move the camera to captureStage 1 before the near face is fed. Both
        // captures happen without a click.
        waitFor(() -> face.captureStage == 1);
        CameraSensor.scene = face(150, 190);
        CameraSensor.frames(3);
        // The flow ends when the activity finishes. Tests then read the result themselves.
        waitFor(activity::isFinishing);
    }

    @Test
    public void identityFlowFinishesWithTheResultsMainActivityReads() throws Exception {
        start(server.tokenId, true);
        runFlow();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getStringExtra("INFO_RESULT").contains("\"id\""));
        assertTrue(result.getStringExtra("LIVENESS_CARD_FRONT_RESULT").contains("success"));
        assertTrue(result.getStringExtra("LIVENESS_CARD_REAR_RESULT").contains("success"));
        assertTrue(result.getStringExtra("LIVENESS_FACE_RESULT").contains("success"));
        assertTrue(result.getStringExtra("MASKED_FACE_RESULT").contains("\"no\""));
        // The card bitmaps and the drawn face are expected to give NOMATCH.
        assertTrue(result.getStringExtra("COMPARE_RESULT").contains("NOMATCH"));
        // Each image extra is a path to a file that must exist after the flow.
        for (String image : new String[]{"PORTRAIT_NEAR_IMAGE", "PORTRAIT_FAR_IMAGE", "FRONT_IMAGE", "FRONT_IMAGE_FULL", "REAR_IMAGE", "REAR_IMAGE_FULL"}) {
            assertTrue(image, new File(result.getStringExtra(image)).isFile());
        }
        assertEquals("Done", result.getStringExtra("LAST_STEP"));
    }

    /** A card's QR code: the code drawn on a white card. */
    static Bitmap qr(String text) throws Exception {
        // The 200x200 module matrix is copied pixel by pixel at offset (220,140). The code fills x
        // 220-419 and y 140-339, centred in the white 640x480 frame.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (code.get(x, y)) {
                    b.setPixel(220 + x, 140 + y, Color.BLACK);
                }
            }
        }
        return b;
    }

    @Test
    public void chipCardFlowAlsoReturnsTheCardsQrCode() throws Exception {
        // A back camera is also registered with the legacy android.hardware.Camera shadow, besides
        // the camera2 cameras from setUp.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Intent intent = startEkyc(server.tokenId);
        // These extras override the default document type and turn on QR scanning.
        intent.putExtra("DOCUMENT_TYPE", 5);
        intent.putExtra("IS_ENABLE_SCAN_QR", true);
        start(intent, true);
        click(R.id.btnContinue);
        Rect frame = new Rect();
        ui(R.id.qrFrame).getHitRect(frame);
        // The scanner's private mRect must equal the on-screen hit rect of qrFrame, and that rect
        // must not be empty.
        assertTrue(!frame.isEmpty() && frame.equals(ReflectionHelpers.getField(ui(R.id.qrScanner), "mRect")));
        String text = "038199001234|123456789|Tran Thi B|01011999|Nu|Ha Noi|01012021";
        CameraSensor.scene = qr(text);
        // One frame of the QR scene is fed and settled. captureFlow then continues from the front
        // card capture.
        CameraSensor.frames(1);
        settle();
        captureFlow();
        Intent result = shadowOf(activity).getResultIntent();
        // The decoded text must come back unchanged in QR_CODE_RESULT.
        assertEquals(text, result.getStringExtra("QR_CODE_RESULT"));
        assertTrue(result.getStringExtra("INFO_RESULT").contains("\"card_type\":\"IDENTITY_CARD_CHIP\""));
        assertTrue(new File(result.getStringExtra("REAR_IMAGE_FULL")).isFile());
    }

    @Test
    public void cardFailingTheCheckBringsTheRetrySheet() throws Exception {
        start(server.tokenId, true);
        click(R.id.btnContinue);
        // An unprinted card is used, so the card check shows the retry sheet.
        captureCard(card(false));
        // The sheet comes from ShadowDialog's latest dialog and is polled until it is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tvRetry).performClick();
        // Retry must close the sheet without showing the capture preview.
        assertTrue(!sheet.isShowing() && !previewShown());
    }

    @Test
    public void refusedTokenEndsWithEmptyResults() throws Exception {
        // The server refuses this token, yet the flow still has to reach its end.
        start("not-the-token", true);
        runFlow();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("", result.getStringExtra("INFO_RESULT"));
        assertEquals("", result.getStringExtra("COMPARE_RESULT"));
        assertEquals("", result.getStringExtra("HASH_FRONT"));
        // refused counts the requests the server rejected, and no file may have been stored.
        assertTrue(server.refused.get() > 0 && server.files.isEmpty());
    }

    @Test
    public void backConfirmedEndsWithTheLastStep() throws Exception {
        start(server.tokenId, true);
        // The back button's listener must be a BackButtonListener.
        assertTrue(shadowOf(ui(R.id.btnBack)).getOnClickListener() instanceof BackButtonListener);
        click(R.id.btnBack);
        // Clicking back opens the confirm dialog and appends a "_btnBack" line to
        // SDKConfig.actionLog.
        assertTrue(DialogUtils.currentDialog.isShowing() && SDKConfig.actionLog.toString().endsWith("_btnBack\n"));
        // btnNo dismisses the dialog and the flow goes on, so btnContinue can then reach the front
        // card capture.
        DialogUtils.currentDialog.findViewById(R.id.btnNo).performClick();
        click(R.id.btnContinue);
        // The system back path also needs confirmation. btnYes finishes the activity with the step
        // it was on, Capture_Front.
        activity.onBackPressed();
        settle();
        DialogUtils.currentDialog.findViewById(R.id.btnYes).performClick();
        settle();
        assertTrue(activity.isFinishing());
        assertEquals("Capture_Front", shadowOf(activity).getResultIntent().getStringExtra("LAST_STEP"));
    }

    @Test
    public void deniedCameraLeadsToAppSettings() throws Exception {
        start(server.tokenId, false);
        // The camera was not granted at start, so a denial is delivered straight to
        // onRequestPermissionsResult.
        activity.onRequestPermissionsResult(20190, new String[]{Manifest.permission.CAMERA},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }
}
