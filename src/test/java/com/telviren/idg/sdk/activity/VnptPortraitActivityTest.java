/*
 * Drives the face-compare screen the way a host's eKyc_compare_face launches it: the help screen,
 * then a far face and a near face, then the server checks against a stored picture. stored()
 * uploads a reference face to the server and returns its hash. compareFace() puts that hash in the
 * intent, runs the whole flow and returns the RESULT_OK intent. A match and a mismatch differ only
 * in the reference face's colour. Two further tests call the face library Core directly, with no
 * activity.
 */
package com.telviren.idg.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import com.telviren.idg.sdk.R;
import com.telviren.innovation.ai.cv.Core;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ekycdevice.CameraSensor;
import ekycserver.EkycServer;
import face3d.camera.CameraFragment;

/** Face compare as MainActivity's eKyc_compare_face starts it, on the camera and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VnptPortraitActivityTest {
    /**
     * This is the same skin colour the identity tests draw, and the faces fed to the camera use
     * it.
     */
    static final int SKIN = Color.rgb(170, 110, 80);
    EkycServer server;
    VnptPortraitActivity activity;

    @Before
    public void setUp() throws Exception {
        server = EkycServer.start(EkycServer.DEFAULT_PORT);
        CameraSensor.reset();
        Application app = RuntimeEnvironment.getApplication();
        CameraManager manager = (CameraManager) app.getSystemService(android.content.Context.CAMERA_SERVICE);
        // Only the front camera "1" is registered, because this screen uses only the front camera.
        shadowOf(manager).addCamera("1", VnptIdentityActivityTest.camera(CameraCharacteristics.LENS_FACING_FRONT));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * face(120, 150, SKIN), for example, spans x 100-220 and y 45-195 on a 320x240 grey frame.
     */
    static Bitmap face(int width, int height, int skin) {
        Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.rgb(205, 205, 205));
        Paint paint = new Paint();
        paint.setColor(skin);
        c.drawOval(160 - width / 2f, 120 - height / 2f, 160 + width / 2f, 120 + height / 2f, paint);
        return b;
    }

    /** A picture sent in an earlier session: its hash is what the caller compares against. */
    String stored(Bitmap picture) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The picture is compressed to JPEG at quality 90. The server stores those bytes and
        // returns the hash used as HASH_IMAGE_COMPARE.
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return server.store(out.toByteArray());
    }

    void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The polling works as in the other test classes: a 20 ms real sleep plus 100 ms of looper
        // time per round, up to 300 rounds.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The extras eKyc_compare_face puts, then help, far face, near face and the checks. */
    Intent compareFace(String hash) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VnptPortraitActivity.class);
        intent.putExtra("TOKEN_ID", server.tokenId);
        intent.putExtra("TOKEN_KEY", server.tokenKey);
        intent.putExtra("ACCESS_TOKEN", server.accessToken);
        intent.putExtra("HASH_IMAGE_COMPARE", hash);
        intent.putExtra("IS_COMPARE_FACES", true);
        intent.putExtra("IS_COMPARE_FLOW", true);
        intent.putExtra("IS_SHOW_TUTORIAL", true);
        intent.putExtra("CAMERA_POSITION_FOR_PORTRAIT", 0);
        intent.putExtra("LOGO", "logo.jpg");
        intent.putExtra("IS_ENABLE_GOT_IT", true);
        intent.putExtra("IS_CHECK_MASKED_FACE", true);
        intent.putExtra("CHECK_LIVENESS_FACE", 1);
        intent.putExtra("VERSION_SDK", 2);
        intent.putExtra("LANGUAGE_SDK", "vi");
        activity = Robolectric.buildActivity(VnptPortraitActivity.class, intent).setup().get();
        // The main looper runs for 600 ms so the help screen is in place before btnContinue is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.getSupportFragmentManager().findFragmentByTag("UIFragment").requireView().findViewById(R.id.btnContinue).performClick();
        CameraFragment camera = activity.faceCamera;
        waitFor(() -> camera.captureSession != null);
        CameraSensor.scene = face(70, 90, SKIN);
        CameraSensor.frames(3);
        // The far face moves the camera to captureStage 1 before the near face is fed. No button
        // is pressed for either.
        waitFor(() -> camera.captureStage == 1);
        CameraSensor.scene = face(150, 190, SKIN);
        CameraSensor.frames(3);
        waitFor(activity::isFinishing);
        // The screen must finish with RESULT_OK before its result intent is returned.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void sameFaceAsTheStoredImageMatches() throws Exception {
        // The reference face has the same skin colour as the captured ones, so COMPARE_RESULT must
        // contain "MATCH".
        Intent result = compareFace(stored(face(120, 150, SKIN)));
        assertTrue(result.getStringExtra("COMPARE_RESULT"), result.getStringExtra("COMPARE_RESULT").contains("\"MATCH\""));
        assertTrue(result.getStringExtra("LIVENESS_FACE_RESULT").contains("success"));
        assertTrue(result.getStringExtra("MASKED_FACE_RESULT").contains("\"no\""));
        assertTrue(new File(result.getStringExtra("PORTRAIT_NEAR_IMAGE")).isFile());
        assertTrue(new File(result.getStringExtra("PORTRAIT_FAR_IMAGE")).isFile());
    }

    @Test
    public void anotherPersonsFaceDoesNotMatch() throws Exception {
        Intent result = compareFace(stored(face(120, 150, Color.rgb(90, 60, 150))));
        // Only the colour of the reference face differs, and that is enough to expect "NOMATCH".
        assertTrue(result.getStringExtra("COMPARE_RESULT"), result.getStringExtra("COMPARE_RESULT").contains("\"NOMATCH\""));
    }

    @Test
    public void faceNearTheSideOfAWideFrameIsFound() {
        // Core must be initialised before processLiveFace is called.
        Core.initLibrary(RuntimeEnvironment.getApplication());
        // 767 and 640 px both hold five whole 128s.
        Bitmap frame = Bitmap.createBitmap(767, 640, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(frame);
        c.drawColor(Color.rgb(205, 205, 205));
        Paint paint = new Paint();
        paint.setColor(SKIN);
        // The oval is 35 px wide and 240 px tall, and lies within 50 px of the left edge. A face
        // must still be found there, which means a non-null result.
        c.drawOval(15, 200, 50, 440, paint);
        assertNotNull(Core.processLiveFace(frame));
    }

    @Test
    public void faceDetectorFreedTwiceIsNotUsedAgain() {
        Core.initLibrary(RuntimeEnvironment.getApplication());
        // The second free must not fail. After it, processLiveFace must return null rather than
        // run on the freed detector.
        Core.freeLibrary();
        Core.freeLibrary();
        assertNull(Core.processLiveFace(face(150, 190, SKIN)));
    }
}
