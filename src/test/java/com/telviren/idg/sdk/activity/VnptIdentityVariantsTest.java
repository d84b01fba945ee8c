/*
 * Runs the identity screen with other document types and SDK versions, all through the
 * EkycScreenTest helpers. identity() adds DOCUMENT_TYPE and VERSION_SDK to the base intent, turns
 * on face liveness and the masked face check. Document type 2 takes only a front capture and then
 * goes to the face step. VERSION_SDK 2 uses the far and near face camera, while 1 uses the
 * portrait camera with a capture button. The last two tests cover an OCR endpoint failure and
 * switching the portrait camera to the back lens.
 */
package com.telviren.idg.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;

import com.telviren.idg.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The identity flow beyond the host's ID card: front-only documents, and the standard version. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VnptIdentityVariantsTest extends EkycScreenTest {

    Intent identity(int documentType, int versionSdk) {
        Intent intent = intent(VnptIdentityActivity.class);
        intent.putExtra("DOCUMENT_TYPE", documentType);
        intent.putExtra("VERSION_SDK", versionSdk);
        intent.putExtra("CHECK_LIVENESS_FACE", 1);
        intent.putExtra("IS_CHECK_MASKED_FACE", true);
        return intent;
    }

    @Test
    public void passportGoesFromItsFrontStraightToTheFace() throws Exception {
        // Only one card capture is made before btnContinue moves on to face help.
        start(VnptIdentityActivity.class, identity(2, 2));
        click(R.id.btnContinue);
        captureCard();
        click(R.id.btnContinue);
        captureFace3d();
        Intent result = result();
        // The check is only that the result JSON contains PASSPORT.
        assertTrue(result.getStringExtra("INFO_RESULT").contains("PASSPORT"));
        assertTrue(result.getStringExtra("LIVENESS_FACE_RESULT").contains("success"));
        assertTrue(new File(result.getStringExtra("FRONT_IMAGE")).isFile());
        // Neither a rear image nor a rear hash may be returned.
        assertFalse(result.hasExtra("REAR_IMAGE") || result.hasExtra("HASH_REAR"));
    }

    @Test
    public void standardVersionTakesTheBasicPortrait() throws Exception {
        start(VnptIdentityActivity.class, identity(1, 1));
        click(R.id.btnContinue);
        captureCard();
        captureCard();
        click(R.id.btnContinue);
        // At version 1 the face is captured with a button and preview, not in stages.
        capturePortrait();
        Intent result = result();
        // The portrait upload must be stored on the server under the returned hash.
        assertTrue(server.files.containsKey(result.getStringExtra("HASH_PORTRAIT")));
        assertTrue(new File(result.getStringExtra("PORTRAIT_IMAGE")).isFile());
        assertTrue(result.getStringExtra("LIVENESS_FACE_RESULT").contains("success"));
        assertTrue(result.getStringExtra("COMPARE_RESULT").contains("NOMATCH"));
        assertTrue(result.getStringExtra("INFO_RESULT").contains("issue_date_code"));
        assertEquals("Done", result.getStringExtra("LAST_STEP"));
    }

    @Test
    public void ocrAnsweringAnErrorIsFlagged() throws Exception {
        Intent intent = identity(2, 1);
        intent.putExtra("IS_USE_EXTERNAL_SERVER", true);
        // Only the OCR URL is redirected, to an unserved path, and IS_USE_EXTERNAL_SERVER makes
        // the screen read it.
        intent.putExtra("URL_OCR", "http://127.0.0.1:" + server.port() + "/ai/v1/none");
        start(VnptIdentityActivity.class, intent);
        click(R.id.btnContinue);
        captureCard();
        click(R.id.btnContinue);
        capturePortrait();
        // The OCR failure is reported as NETWORK_PROBLEM "timeout".
        assertEquals("timeout", result().getStringExtra("NETWORK_PROBLEM"));
    }

    @Test
    public void portraitScreenSwitchesToTheBackCamera() throws Exception {
        Intent intent = identity(2, 1);
        // With the tutorial off, the card camera is the first screen, so no btnContinue is pressed
        // before capturing.
        intent.putExtra("IS_SHOW_TUTORIAL", false);
        intent.putExtra("IS_SHOW_SWITCH_CAMERA", true);
        start(VnptIdentityActivity.class, intent);
        // Only one card capture is made before the portrait camera opens.
        captureCard();
        waitFor(() -> activity.portraitCamera.captureSession != null);
        // The portrait camera starts on the front lens, the one registered as "1".
        assertEquals(CameraCharacteristics.LENS_FACING_FRONT, activity.portraitCamera.facing);
        click(R.id.btnSwitchCamera);
        // The switch reopens the camera, so the session is polled again before facing is checked.
        waitFor(() -> activity.portraitCamera.captureSession != null);
        assertEquals(CameraCharacteristics.LENS_FACING_BACK, activity.portraitCamera.facing);
    }
}
