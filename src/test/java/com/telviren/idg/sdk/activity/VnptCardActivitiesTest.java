/*
 * Runs each standalone card screen end to end with the base class helpers, then checks its result
 * extras: OCR JSON, card liveness results, hashes and saved image files. The front-only and
 * rear-only screens capture once. The OCR screen first leaves an intro and then captures two
 * sides. One test repeats a front capture three times, each time pointing a different endpoint
 * extra at an unserved path on the local server, and expects NETWORK_PROBLEM to read "timeout".
 */
package com.telviren.idg.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telviren.idg.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import ekycdevice.CameraSensor;

/** The card screens an SDK caller starts on their own: front only, rear only, and OCR. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VnptCardActivitiesTest extends EkycScreenTest {

    @Test
    public void frontOnlyReturnsTheFrontOcrAndPicture() throws Exception {
        start(VnptFrontActivity.class, intent(VnptFrontActivity.class));
        captureCard();
        Intent result = result();
        assertTrue(result.getStringExtra("INFO_RESULT").contains("\"id\""));
        assertTrue(result.getStringExtra("LIVENESS_CARD_FRONT_RESULT").contains("success"));
        // The front hash is checked only for its length of 64 characters.
        assertEquals(64, result.getStringExtra("HASH_FRONT").length());
        assertTrue(new File(result.getStringExtra("FRONT_IMAGE")).isFile());
        assertTrue(new File(result.getStringExtra("FRONT_IMAGE_FULL")).isFile());
        // LAST_STEP "Done" marks a flow that ran to its end.
        assertEquals("Done", result.getStringExtra("LAST_STEP"));
    }

    @Test
    public void frontRequestAnsweringAnErrorIsFlagged() throws Exception {
        for (String url : new String[]{"URL_UPLOAD_IMAGE", "URL_LIVENESS_CARD", "URL_OCR_FRONT"}) {
            // Every round reuses the same server and a fresh activity, so the camera state from
            // the previous round is cleared first.
            CameraSensor.reset();
            Intent intent = intent(VnptFrontActivity.class);
            intent.putExtra("IS_USE_EXTERNAL_SERVER", true);
            // Only the URL named by this round is redirected. IS_USE_EXTERNAL_SERVER lets the
            // screen take URLs from the extras.
            intent.putExtra(url, "http://127.0.0.1:" + server.port() + "/ai/v1/none");
            start(VnptFrontActivity.class, intent);
            captureCard();
            // The URL name is the assertion message, so a failure shows which endpoint it was.
            assertEquals(url, "timeout", result().getStringExtra("NETWORK_PROBLEM"));
        }
    }

    @Test
    public void rearOnlyReturnsTheRearPicture() throws Exception {
        start(VnptRearActivity.class, intent(VnptRearActivity.class));
        captureCard();
        Intent result = result();
        assertTrue(result.getStringExtra("LIVENESS_CARD_REAR_RESULT").contains("success"));
        // The rear hash has to be a key under which the server stored an upload.
        assertTrue(server.files.containsKey(result.getStringExtra("HASH_REAR")));
        assertTrue(new File(result.getStringExtra("REAR_IMAGE")).isFile());
    }

    @Test
    public void ocrGoesFromTheIntroThroughBothSidesToTheOcr() throws Exception {
        start(VnptOcrActivity.class, intent(VnptOcrActivity.class));
        // The OCR screen opens on an intro. After it, the first captureCard takes the front and
        // the second takes the rear.
        click(R.id.btnContinue);
        captureCard();
        captureCard();
        Intent result = result();
        assertTrue(result.getStringExtra("INFO_RESULT").contains("issue_date_code"));
        assertTrue(result.getStringExtra("LIVENESS_CARD_FRONT_RESULT").contains("success"));
        assertTrue(result.getStringExtra("LIVENESS_CARD_REAR_RESULT").contains("success"));
        for (String side : new String[]{"FRONT", "REAR"}) {
            assertTrue(server.files.containsKey(result.getStringExtra("HASH_" + side)));
            assertTrue(new File(result.getStringExtra(side + "_IMAGE")).isFile());
            assertTrue(new File(result.getStringExtra(side + "_IMAGE_FULL")).isFile());
        }
    }
}
