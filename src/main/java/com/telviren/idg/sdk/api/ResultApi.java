package com.telviren.idg.sdk.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.telviren.idg.sdk.utils.SDKConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.yuv.BitmapUtils;
import app.yuv.ServerUrls;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The eKYC server's API. Calls are synchronous (the screens run them on their background thread)
 * and carry the caller's tokens. An upload answers the file's hash, which the checks then name;
 * the hashes of this session's pictures are kept here. The checks' answers are passed on to the
 * caller as the server wrote them. An answer other than 2xx is an IOException.
 */
public class ResultApi {
    public static String baseUrl = "";
    public static String frontHash = "";
    public static String rearHash = "";
    public static String portraitHash = "";
    public static String nearPortraitHash = "";
    public static String farPortraitHash = "";
    public static String scan3dPortraitHash = "";

    static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    static final MediaType JPEG = MediaType.parse("image/jpeg");
    static final MediaType BINARY = MediaType.parse("application/octet-stream");
    static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /** A new session: no picture uploaded yet. */
    public static void reset() {
        frontHash = "";
        rearHash = "";
        portraitHash = "";
        nearPortraitHash = "";
        farPortraitHash = "";
        scan3dPortraitHash = "";
    }

    static String url(String external, String path) {
        if (SDKConfig.isUseExternalServer && !BitmapUtils.isEmpty(external)) {
            return external;
        }
        return baseUrl.endsWith("/") ? baseUrl + path : baseUrl + "/" + path;
    }

    static String send(String url, RequestBody body) throws IOException {
        Request.Builder request = new Request.Builder().url(url).post(body)
                .header("Authorization", "Bearer " + SDKConfig.accessToken)
                .header("Token-id", SDKConfig.tokenId)
                .header("Token-key", SDKConfig.tokenKey)
                .header("Client-session", SDKConfig.clientSession == null ? "" : SDKConfig.clientSession);
        if (!BitmapUtils.isEmpty(SDKConfig.keyHeaderRequest) && SDKConfig.valueHeaderRequest != null) {
            request.header(SDKConfig.keyHeaderRequest, SDKConfig.valueHeaderRequest);
        }
        try (Response response = client.newCall(request.build()).execute()) {
            String answer = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + answer);
            }
            return answer;
        }
    }

    static String check(String external, String path, JSONObject body) throws IOException {
        return send(url(external, path), RequestBody.create(JSON, body.toString()));
    }

    static String upload(byte[] data, MediaType type, String title) throws IOException, JSONException {
        String answer = send(url(ServerUrls.uploadImageUrl, "file-service/v1/addFile?title=" + title), RequestBody.create(type, data));
        return new JSONObject(answer).getJSONObject("object").getString("hash");
    }

    static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    public static String hashFront(Context context, Bitmap bitmap) throws IOException, JSONException {
        frontHash = upload(jpeg(bitmap), JPEG, "front");
        return frontHash;
    }

    public static String hashRear(Context context, Bitmap bitmap) throws IOException, JSONException {
        rearHash = upload(jpeg(bitmap), JPEG, "rear");
        return rearHash;
    }

    public static String hashPortrait(Context context, Bitmap bitmap) throws IOException, JSONException {
        portraitHash = upload(jpeg(bitmap), JPEG, "portrait");
        return portraitHash;
    }

    /** Uploads a captured file (near or far portrait, or the 3D scan) under its title. */
    public static String encodePortrait(String path, String title) throws IOException, JSONException {
        MediaType type = path.endsWith(".jpg") ? JPEG : BINARY;
        return upload(Files.readAllBytes(new File(path).toPath()), type, title);
    }

    public static String getLivenessCard(String hash) throws IOException, JSONException {
        return check(ServerUrls.livenessCardUrl, "ai/v1/card/liveness", new JSONObject().put("img", hash));
    }

    /** OCR of both sides of this session's card. */
    public static String getInfo() throws IOException, JSONException {
        return check(ServerUrls.ocrUrl, "ai/v1/ocr/id", new JSONObject()
                .put("img_front", frontHash).put("img_back", rearHash)
                .put("type", SDKConfig.documentType).put("validate_postcode", SDKConfig.isValidatePostcode));
    }

    /** OCR of the front side only; typeCode names the document (-1 ID card, 5 passport, ...). */
    public static String documentName(int typeCode) throws IOException, JSONException {
        return check(ServerUrls.ocrFrontUrl, "ai/v1/ocr/id/front", new JSONObject()
                .put("img_front", frontHash).put("type", typeCode));
    }

    static String face() {
        return BitmapUtils.isEmpty(portraitHash) ? nearPortraitHash : portraitHash;
    }

    /** The card's face against the portrait (the near one in the advanced flow). */
    public static String compareFaces() throws IOException, JSONException {
        return check(ServerUrls.compareUrl, "ai/v1/face/compare", new JSONObject()
                .put("img_front", frontHash).put("img_face", face()));
    }

    /** As compareFaces, naming the far portrait too. */
    public static String compareFacesAdvanced() throws IOException, JSONException {
        return check(ServerUrls.compareUrl, "ai/v1/face/compare", new JSONObject()
                .put("img_front", frontHash).put("img_face", nearPortraitHash).put("img_face_far", farPortraitHash));
    }

    public static String getMaskedFace() throws IOException, JSONException {
        return check(ServerUrls.maskedFaceUrl, "ai/v1/face/mask", new JSONObject().put("img", face()));
    }

    public static String getLivenessFace() throws IOException, JSONException {
        return check(ServerUrls.livenessFaceUrl, "ai/v1/face/liveness", new JSONObject().put("img", portraitHash));
    }

    public static String getLivenessFaceAdvanced() throws IOException, JSONException {
        return check(ServerUrls.livenessFaceUrl, "ai/v1/face/liveness", new JSONObject()
                .put("near_img", nearPortraitHash).put("far_img", farPortraitHash).put("scan3d", scan3dPortraitHash));
    }
}
