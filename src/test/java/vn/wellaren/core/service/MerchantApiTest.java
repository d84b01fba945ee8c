/*
 * Exercises core's signed requests against MerchantServer on port 8765. postSigned builds a bare
 * OkHttp client whose signing interceptor wraps an EncryptionService, then posts a
 * WellarenRequest, so one test can set a good secret against a wrong one. The Retrofit test goes
 * through RetrofitService.Builder with both the authorize and response interceptors. The server is
 * started before each test, and the class ends with a stop call.
 */
package vn.wellaren.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.Arrays;
import java.util.Collections;
import merchantserver.MerchantServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import vn.wellaren.core.helper.GsonProvider;
import vn.wellaren.model.Language;
import vn.wellaren.model.WellarenEnvironment;
import vn.wellaren.model.WellarenRequest;
import vn.wellaren.model.WellarenResponse;

/** Core's signed calls against the merchant server replacement (a merchant from its data file). */
@RunWith(RobolectricTestRunner.class)
public class MerchantApiTest {
    /**
     * The pair must match a merchant the server has; signing with any other secret is refused.
     */
    private static final String MERCHANT = "WL10001", SECRET = "sandbox-secret-10001";

    /**
     * The relative path is joined to the base URL that RetrofitService's builder sets up.
     */
    interface SettingsApi {
        @POST("sdkapi/v2/paybill/getsettings")
        Call<WellarenResponse<JsonObject>> getSettings(@Body WellarenRequest request);
    }

    @Before
    public void startServer() {
        // Uses the same fixed port that postSigned's URL names.
        MerchantServer.start(8765);
    }

    @AfterClass
    public static void stopServer() {
        MerchantServer.start(8765).stop();
    }

    private static JsonObject postSigned(String secret) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new AuthorizeInterceptor(new EncryptionService(MERCHANT, secret))).build();
        // The body is serialised with the SDK's own Gson instance, so it is written the same way
        // the SDK writes it.
        String body = GsonProvider.getInstance().toJson(new WellarenRequest(Language.VIETNAMESE, "1.0.0-RC3"));
        Request request = new Request.Builder().url("http://127.0.0.1:8765/sdkapi/v1/PayCode/GetSettings")
                .post(RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), body)).build();
        // try-with-resources closes the response, and the body is parsed as a JSON object whatever
        // the HTTP status, so a refusal is also read for its Code.
        try (okhttp3.Response response = client.newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    @Test
    public void signedRequestIsAcceptedAndAWrongSecretIsRefused() throws Exception {
        JsonObject accepted = postSigned(SECRET);
        // Code 0 marks success, and Data carries the PayCode settings.
        assertEquals(0, accepted.get("Code").getAsInt());
        assertTrue(accepted.getAsJsonObject("Data").has("PayCode"));

        JsonObject refused = postSigned("not-the-secret");
        // With a secret the server does not hold, the reply still parses but carries the server's
        // UNAUTHORIZED code.
        assertEquals(MerchantServer.UNAUTHORIZED, refused.get("Code").getAsInt());
    }

    @Test
    public void encryptGivesOneAesBlockForAShortContent() {
        // A 4-character content encrypts to a single 16-byte block, so the decoded Base64 is 16
        // bytes long.
        assertEquals(16, Base64.decode(new EncryptionService(MERCHANT, SECRET).encrypt("1234"), Base64.DEFAULT).length);
    }

    @Test
    public void retrofitServiceCallReachesTheServerAndComesBackParsed() throws Exception {
        EncryptionService encryption = new EncryptionService(MERCHANT, SECRET);
        // The authorize and response interceptors share one EncryptionService, so both use the
        // same merchant and secret.
        SettingsApi api = new RetrofitService.Builder(RuntimeEnvironment.getApplication())
                .environment(WellarenEnvironment.DEVELOPMENT)
                .debugMode(false)
                .factories(Collections.emptyList())
                .interceptors(Arrays.asList(new AuthorizeInterceptor(encryption), new ResponseInterceptor(encryption)))
                .create()
                .build()
                .create(SettingsApi.class);

        // execute runs the call on this thread, and body is the parsed WellarenResponse.
        WellarenResponse<JsonObject> response = api.getSettings(new WellarenRequest(Language.ENGLISH, "2.1.6")).execute().body();

        assertEquals(0, response.getCode());
        // A successful reply carries no message, and the PayBill settings list at least one
        // service.
        assertNull(response.getMessage());
        assertTrue(response.getData().getAsJsonObject("PayBill").getAsJsonArray("Services").size() > 0);
    }
}
