/*
 * Sets up a shared base for Robolectric screen tests. Before each test it starts an EkycServer,
 * resets CameraSensor, registers a back and a front camera and grants camera permission, and after
 * each test it stops the server. A subclass builds an intent with intent(), may add extras, and
 * launches the screen with start(). start() stores the activity that every UI, capture and result
 * helper then reads, so it has to run first. Waiting never blocks on events: it advances the
 * paused main looper in steps while polling a condition.
 */
package com.telviren.idg.sdk.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.api.ResultApi;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ekyc.ui.BaseEkycActivity;
import ekycdevice.CameraSensor;
import ekycserver.EkycServer;

/** The SDK's screens on the camera and server stand-ins: starting one, and driving its UI. */
public abstract class EkycScreenTest {
    EkycServer server;
    BaseEkycActivity activity;

    @Before
    public void setUpDevice() throws Exception {
        // The port comes back from server.port() rather than a constant, and intent() puts it into
        // CHANGE_BASE_URL so the screen reaches this server.
        server = EkycServer.start(0);
        // CameraSensor keeps static state (its scene is assigned as a static field), so it is
        // reset here, or frames from an earlier test would leak in.
        CameraSensor.reset();
        Application app = RuntimeEnvironment.getApplication();
        CameraManager manager = (CameraManager) app.getSystemService(android.content.Context.CAMERA_SERVICE);
        // The ids matter: "0" faces back and "1" faces front, built by the characteristics helper
        // in VnptIdentityActivityTest.
        shadowOf(manager).addCamera("0", VnptIdentityActivityTest.camera(android.hardware.camera2.CameraCharacteristics.LENS_FACING_BACK));
        shadowOf(manager).addCamera("1", VnptIdentityActivityTest.camera(android.hardware.camera2.CameraCharacteristics.LENS_FACING_FRONT));
        // With permission granted up front, screens open their camera without the permission
        // request path.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDownDevice() {
        server.stop();
        // ResultApi.baseUrl is static and outlives the activity, so it is reset after each test.
        ResultApi.baseUrl = "";
    }

    /** The extras every caller puts: the server's tokens and the checks to run. */
    Intent intent(Class<? extends Activity> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("TOKEN_ID", server.tokenId);
        intent.putExtra("TOKEN_KEY", server.tokenKey);
        intent.putExtra("ACCESS_TOKEN", server.accessToken);
        intent.putExtra("CHANGE_BASE_URL", "http://127.0.0.1:" + server.port());
        intent.putExtra("IS_CHECK_LIVENESS_CARD", true);
        intent.putExtra("TYPE_VALIDATE_DOCUMENT", 1);
        intent.putExtra("LANGUAGE_SDK", "vi");
        return intent;
    }

    <T extends BaseEkycActivity> T start(Class<T> screen, Intent intent) {
        // setup() drives the activity through create, start and resume. The activity is recorded
        // before settling, so posted work can then run against a known instance.
        T started = Robolectric.buildActivity(screen, intent).setup().get();
        activity = started;
        settle();
        return started;
    }

    static void settle() {
        // This advances the main looper clock by 600 ms and runs every task due by then, including
        // delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 20 ms of real time so background threads make progress, then runs 100
        // ms of looper time. At most 300 rounds gives about 6 s real and 30 s looper time.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The last check turns a timeout into a test failure instead of a silent fall-through.
        assertTrue(condition.getAsBoolean());
    }

    View ui(int id) {
        // Views live in the fragment tagged "UIFragment". If no such fragment exists, f is null
        // and requireView throws a NullPointerException.
        Fragment f = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("UIFragment");
        return f.requireView().findViewById(id);
    }

    void click(int id) {
        ui(id).performClick();
        settle();
    }

    boolean previewShown() {
        return ui(R.id.viewCameraResult).getVisibility() == View.VISIBLE;
    }

    /** Shows the card camera a printed card, captures it and goes on from its preview. */
    void captureCard() throws InterruptedException {
        // Frames are fed only once the card camera's analyzer exists and has an open capture
        // session.
        waitFor(() -> activity.frameAnalyzer != null && activity.frameAnalyzer.captureSession != null);
        CameraSensor.scene = VnptIdentityActivityTest.card(true);
        // Two frames of the scene are queued before the capture click.
        CameraSensor.frames(2);
        click(R.id.btnCapture);
        // The preview appears asynchronously after capture, so it is polled before btnNext is
        // pressed.
        waitFor(this::previewShown);
        click(R.id.btnNext);
    }

    Intent result() throws InterruptedException {
        // The result is read only after the screen is finishing, and it must carry RESULT_OK.
        waitFor(activity::isFinishing);
        assertTrue(shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        return shadowOf(activity).getResultIntent();
    }

    /** The advanced face camera: a far face, then a near one (it captures both on its own). */
    void captureFace3d() throws InterruptedException {
        face3d.camera.CameraFragment face = activity.faceCamera;
        waitFor(() -> face.captureSession != null);
        // No button is pressed. A small 70x90 face is fed until the camera reaches captureStage 1,
        // then a larger 150x190 face on the same 320x240 frame.
        CameraSensor.scene = VnptIdentityActivityTest.face(70, 90);
        CameraSensor.frames(3);
        waitFor(() -> face.captureStage == 1);
        CameraSensor.scene = VnptIdentityActivityTest.face(150, 190);
        CameraSensor.frames(3);
    }

    /** The standard portrait camera: shows it a face, captures it and goes on from its preview. */
    void capturePortrait() throws InterruptedException {
        waitFor(() -> activity.portraitCamera != null && activity.portraitCamera.captureSession != null);
        CameraSensor.scene = VnptIdentityActivityTest.face(150, 190);
        CameraSensor.frames(2);
        click(R.id.btnCapture);
        waitFor(() -> ui(R.id.viewCameraResult).getVisibility() == View.VISIBLE);
        click(R.id.btnNext);
    }
}
