/*
 * Calls SDKServiceUtils directly against an EkycServer, using pictures drawn by picture. The test
 * uploads three pictures to get their hashes and registers a customer whose portrait is the first
 * hash. It then searches with a second picture of the same face and compares that picture with the
 * portrait and with a card-shaped picture. ResultApi.baseUrl is static, so it points at the server
 * only for this test, and the finally block resets it and stops the server.
 */
package com.telviren.idg.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.telviren.idg.sdk.api.ResultApi;
import com.telviren.idg.sdk.model.CustomerInformation;
import com.telviren.idg.sdk.model.ExtraInfoObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ekycserver.EkycServer;

/** The SDK's calls without a screen, answered by the eKYC server replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SDKServiceUtilsTest {

    /**
     * Draws a filled oval in the subject colour, width by height pixels, centred on a 320 by 240
     * bitmap of the background colour; for example, 120 by 150 spans x 100 to 220 and y 45 to 195.
     */
    static Bitmap picture(int background, int subject, float width, float height) {
        Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(background);
        Paint paint = new Paint();
        paint.setColor(subject);
        c.drawOval(160 - width / 2, 120 - height / 2, 160 + width / 2, 120 + height / 2, paint);
        return b;
    }

    @Test
    public void registeredFaceIsFoundComparedAndTheCardTellsAnother() throws Exception {
        // Port 0 asks for any free port, and the base URL below uses whatever port the server
        // reports.
        EkycServer server = EkycServer.start(0);
        try {
            ResultApi.baseUrl = "http://127.0.0.1:" + server.port();
            SDKServiceUtils service = SDKServiceUtils.init(RuntimeEnvironment.getApplication(), server.accessToken, server.tokenId, server.tokenKey);
            int skin = Color.rgb(170, 110, 80);
            String portrait = service.getHashImage(picture(Color.LTGRAY, skin, 120, 150));
            // Same skin colour on a white background with a larger 150 by 190 oval: a second
            // picture of the same face for search and compare.
            String later = service.getHashImage(picture(Color.WHITE, skin, 150, 190));
            // A wide dark oval on a pale background gives a card shape, which must not match the
            // face.
            String card = service.getHashImage(picture(Color.rgb(190, 205, 225), Color.rgb(30, 40, 90), 260, 160));
            assertTrue(server.files.containsKey(portrait));

            CustomerInformation customer = new CustomerInformation();
            customer.setCustomer_id("C-1");
            customer.setCard_id("001099012345");
            ExtraInfoObject extra = new ExtraInfoObject();
            extra.setHash_portrait(portrait);
            customer.setExtra_info(extra);
            assertTrue(service.callAddFace(customer).contains("ADDED"));

            JSONObject found = new JSONObject(service.callSearchFace(later)).getJSONObject("object");
            assertEquals("001099012345", found.getJSONObject("customer_information").getString("card_id"));
            // The later face must match the registered portrait, while the card picture compared
            // with that face gives NOMATCH.
            assertTrue(service.callCompareFaceWithPortrait(later, portrait).contains("\"MATCH\""));
            assertTrue(service.callCompareIdCardWithPortrait(later, card).contains("\"NOMATCH\""));
        } finally {
            server.stop();
            ResultApi.baseUrl = "";
        }
    }
}
