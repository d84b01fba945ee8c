/*
 * Runs the portrait activity under Robolectric through the helpers it inherits, always in the same
 * order: build the intent with portrait plus any extra settings, start, press continue, capture,
 * then read the result intent. Each test checks that result's extras and uses the server field
 * either to see which uploads arrived or, in the verify case, to hold a registered face before the
 * screen opens.
 */
package com.telviren.idg.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.gson.JsonObject;
import com.telviren.idg.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** The portrait screen on its own: the standard version, and the verify-face flow. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VnptPortraitVariantsTest extends EkycScreenTest {

    /**
     * Shared launch intent: the given VERSION_SDK (1 in the standard tests, 2 in the verify-face
     * test) with the liveness and masked-face checks switched on.
     */
    Intent portrait(int versionSdk) {
        Intent intent = intent(VnptPortraitActivity.class);
        intent.putExtra("VERSION_SDK", versionSdk);
        intent.putExtra("CHECK_LIVENESS_FACE", 1);
        intent.putExtra("IS_CHECK_MASKED_FACE", true);
        return intent;
    }

    @Test
    public void standardVersionTakesTheBasicPortrait() throws Exception {
        start(VnptPortraitActivity.class, portrait(1));
        click(R.id.btnContinue);
        capturePortrait();
        Intent result = result();
        // The returned hash must name a file the server holds, and the local portrait path must
        // point at a real file.
        assertTrue(server.files.containsKey(result.getStringExtra("HASH_PORTRAIT")));
        assertTrue(new File(result.getStringExtra("PORTRAIT_IMAGE")).isFile());
        assertTrue(result.getStringExtra("LIVENESS_FACE_RESULT").contains("success"));
        assertTrue(result.getStringExtra("MASKED_FACE_RESULT").contains("\"no\""));
        // No compare was asked for, so COMPARE_RESULT must be absent.
        assertFalse(result.hasExtra("COMPARE_RESULT"));
    }

    @Test
    public void refusedPortraitUploadIsFlagged() throws Exception {
        Intent intent = portrait(1);
        // With a token id the server refuses, the screen still finishes, and it reports the failed
        // upload as NETWORK_PROBLEM with the value timeout.
        intent.putExtra("TOKEN_ID", "not-the-token");
        start(VnptPortraitActivity.class, intent);
        click(R.id.btnContinue);
        capturePortrait();
        assertEquals("timeout", result().getStringExtra("NETWORK_PROBLEM"));
    }

    @Test
    public void verifyFaceFlowChecksTheFaceRegisteredForTheId() throws Exception {
        // Registers a 120 by 150 face, stored as JPEG at quality 90, under the same card id the
        // intent below verifies; its stored hash becomes the customer's hash_portrait.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        VnptIdentityActivityTest.face(120, 150).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        JsonObject extra = new JsonObject();
        extra.addProperty("hash_portrait", server.store(jpeg.toByteArray()));
        JsonObject customer = new JsonObject();
        customer.addProperty("card_id", "001099012345");
        customer.add("extra_info", extra);
        server.addFace(customer);

        // The verify flow uses VERSION_SDK 2 plus VERIFY_ID and ID_TYPE, and its capture step is
        // captureFace3d rather than capturePortrait.
        Intent intent = portrait(2);
        intent.putExtra("IS_VERIFY_FACE_FLOW", true);
        intent.putExtra("VERIFY_ID", "001099012345");
        intent.putExtra("ID_TYPE", "CARD_ID");
        start(VnptPortraitActivity.class, intent);
        click(R.id.btnContinue);
        captureFace3d();
        String verify = result().getStringExtra("VERIFY_FACE_RESULT");
        // The result must report a match and name the card id, so the face was checked against the
        // customer added above; the whole string is the failure message.
        assertTrue(verify, verify.contains("\"MATCH\"") && verify.contains("001099012345"));
    }
}
