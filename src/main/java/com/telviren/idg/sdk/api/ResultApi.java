/*
 * Wraps the eKYC server's HTTP API as blocking static calls that POST JSON or raw bytes, each
 * carrying the SDK's auth headers. upload sends bytes and answers the hash the server returned.
 * hashFront, hashRear and hashPortrait also store that hash in the session fields, which the JSON
 * checks later send as their image arguments. Every call resolves its address through url, which
 * uses a per-endpoint external address when the external-server setting is on. Because the session
 * fields are shared statics, reset has to run before a new session, and the uploads have to come
 * before the checks that read them.
 */
package com.telviren.idg.sdk.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.telviren.idg.sdk.utils.SDKConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.yuv.BitmapUtils;
import app.yuv.ServerUrls;

/**
 * The eKYC server's API. Calls are synchronous (the screens run them on their background thread)
 * and carry the caller's tokens. An upload answers the file's hash, which the checks then name;
 * the hashes of this session's pictures are kept here. The checks' answers are passed on to the
 * caller as the server wrote them. An answer other than 2xx is an IOException.
 */
public class ResultApi {
    /**
     * The prefix that url joins each endpoint path onto, unless an external address replaces it.
     */
    public static String baseUrl = "";
    /**
     * Each of these fields stays empty until its upload succeeds; a check that runs earlier sends
     * "" for that image.
     */
    public static String frontHash = "";
    public static String rearHash = "";
    public static String portraitHash = "";
    public static String nearPortraitHash = "";
    public static String farPortraitHash = "";
    public static String scan3dPortraitHash = "";

    static final String JSON = "application/json; charset=utf-8";
    public static final String JPEG = "image/jpeg";
    static final String BINARY = "application/octet-stream";
    /**
     * Connecting may take up to 30 s, and each read may wait up to 60 s before the blocking call
     * throws.
     */
    static final int CONNECT_TIMEOUT_MS = 30000;
    static final int READ_TIMEOUT_MS = 60000;

    /** A new session: no picture uploaded yet. */
    public static void reset() {
        // nearPortraitHash, farPortraitHash and scan3dPortraitHash are only cleared here, because
        // no method in this class sets them.
        frontHash = "";
        rearHash = "";
        portraitHash = "";
        nearPortraitHash = "";
        farPortraitHash = "";
        scan3dPortraitHash = "";
    }

    /**
     * The external address is used only when isUseExternalServer is on and the address is
     * non-empty; otherwise the path is joined onto baseUrl.
     */
    static String url(String external, String path) {
        if (SDKConfig.isUseExternalServer && !BitmapUtils.isEmpty(external)) {
            return external;
        }
        // Exactly one slash is inserted: a base of "b" or of "b/" with the path
        // "ai/v1/face/liveness" both give "b/ai/v1/face/liveness".
        return baseUrl.endsWith("/") ? baseUrl + path : baseUrl + "/" + path;
    }

    static String send(String url, String type, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            connection.setRequestProperty("Authorization", "Bearer " + SDKConfig.accessToken);
            connection.setRequestProperty("Token-id", SDKConfig.tokenId);
            connection.setRequestProperty("Token-key", SDKConfig.tokenKey);
            // A null session value is sent as an empty header rather than being left out.
            connection.setRequestProperty("Client-session", SDKConfig.clientSession == null ? "" : SDKConfig.clientSession);
            // The caller-defined extra header is added only when its key is non-empty and its
            // value is non-null.
            if (!BitmapUtils.isEmpty(SDKConfig.keyHeaderRequest) && SDKConfig.valueHeaderRequest != null) {
                connection.setRequestProperty(SDKConfig.keyHeaderRequest, SDKConfig.valueHeaderRequest);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // getResponseCode sends the request and blocks until the status line arrives.
            int code = connection.getResponseCode();
            // Statuses of 400 and above keep their body in the error stream; getErrorStream may
            // answer null, which is read as "".
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String answer = in == null ? "" : readAll(in);
            // Any status outside 2xx throws, 3xx included, and the server's body goes into the
            // exception message.
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " " + answer);
            }
            return answer;
        } finally {
            // The connection is disconnected in finally, so it is released on the exception path
            // too.
            connection.disconnect();
        }
    }

    static String readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Bytes are read in 8 KB chunks until read signals the end of the stream; the outer
            // try closes the stream.
            for (int n = stream.read(buffer); n > 0; n = stream.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    public static String check(String external, String path, JSONObject body) throws IOException {
        // The JSON body is encoded as UTF-8 bytes to match the charset that the JSON content type
        // declares.
        return send(url(external, path), JSON, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static String upload(byte[] data, String type, String title) throws IOException, JSONException {
        // An external upload address replaces the whole path, so in that case the title query is
        // not sent.
        String answer = send(url(ServerUrls.uploadImageUrl, "file-service/v1/addFile?title=" + title), type, data);
        // The answer must look like {"object":{"hash":...}}; any other shape throws JSONException.
        return new JSONObject(answer).getJSONObject("object").getString("hash");
    }

    public static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 95 is the same setting FileUtils.saveBitmap uses.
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
        // Only a path ending in ".jpg" is sent as JPEG; anything else, such as the scan file, goes
        // as octet-stream. Unlike the hash* methods, this one stores nothing in the session
        // fields.
        String type = path.endsWith(".jpg") ? JPEG : BINARY;
        return upload(Files.readAllBytes(new File(path).toPath()), type, title);
    }

    public static String getLivenessCard(String hash) throws IOException, JSONException {
        return check(ServerUrls.livenessCardUrl, "ai/v1/card/liveness", new JSONObject().put("img", hash));
    }

    /** OCR of both sides of this session's card. */
    public static String getInfo() throws IOException, JSONException {
        // Both fields come from earlier hashFront and hashRear calls.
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
        // Uses the plain portrait's hash when there is one, and otherwise the near portrait's, so
        // a single check serves both flows.
        return BitmapUtils.isEmpty(portraitHash) ? nearPortraitHash : portraitHash;
    }

    /** The image the face is compared with: HASH_IMAGE_COMPARE in the compare flow, else the card. */
    static String compareImage() {
        return SDKConfig.isCompareFlow ? SDKConfig.hashImageCompare : frontHash;
    }

    /** That image against the portrait (the near one in the advanced flow). */
    public static String compareFaces() throws IOException, JSONException {
        return check(ServerUrls.compareUrl, "ai/v1/face/compare", new JSONObject()
                .put("img_front", compareImage()).put("img_face", face()));
    }

    /** As compareFaces, naming the far portrait too. */
    public static String compareFacesAdvanced() throws IOException, JSONException {
        return check(ServerUrls.compareUrl, "ai/v1/face/compare", new JSONObject()
                .put("img_front", compareImage()).put("img_face", nearPortraitHash).put("img_face_far", farPortraitHash));
    }

    /** The portrait against the face registered for VERIFY_ID (of ID_TYPE). */
    public static String verifyFace() throws IOException, JSONException {
        return check(ServerUrls.verifyFaceUrl, "ai/v1/face/verify", new JSONObject()
                .put("verify_id", SDKConfig.verifyId).put("id_type", SDKConfig.cardIdType).put("img_face", face()));
    }

    public static String getMaskedFace() throws IOException, JSONException {
        return check(ServerUrls.maskedFaceUrl, "ai/v1/face/mask", new JSONObject().put("img", face()));
    }

    public static String getLivenessFace() throws IOException, JSONException {
        // Unlike the mask and compare checks, this one sends portraitHash alone, with no fall back
        // to the near portrait.
        return check(ServerUrls.livenessFaceUrl, "ai/v1/face/liveness", new JSONObject().put("img", portraitHash));
    }

    public static String getLivenessFaceAdvanced() throws IOException, JSONException {
        // Sends all three advanced captures together; any of them that was never set goes as "".
        return check(ServerUrls.livenessFaceUrl, "ai/v1/face/liveness", new JSONObject()
                .put("near_img", nearPortraitHash).put("far_img", farPortraitHash).put("scan3d", scan3dPortraitHash));
    }
}
