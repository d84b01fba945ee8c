// Replacement for the eKYC API server, which can't be had here: a small working server on the
// JDK's HttpServer, bound to 127.0.0.1, for the endpoints ResultApi calls. Uploads are stored
// under their SHA-256 and answered with it; the checks answer for the hashes they are given. The
// real service's recognition (OCR text, liveness, masks) has no served package, so those answers
// are plain stand-ins in the same shape, computed from the stored pictures.
package ekycserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telviren.idg.sdk.utils.SDKEnum;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class EkycServer {
    public static final int DEFAULT_PORT = 18480;
    /** Luminance spread under which a picture (or part of it) counts as one plain surface. */
    static final double PLAIN_SPREAD = 12.0;
    /** Likeness (0-100) from which two faces count as the same person. */
    static final double MATCH_PROB = 80.0;

    public final String tokenId = UUID.randomUUID().toString();
    public final String tokenKey = UUID.randomUUID().toString();
    public final String accessToken = UUID.randomUUID().toString();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final AtomicInteger refused = new AtomicInteger();
    /** Customers whose faces are registered (add face), by customer_id. */
    public final Map<String, JsonObject> customers = new ConcurrentHashMap<>();
    final HttpServer server;
    final Gson gson = new Gson();

    EkycServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/file-service/v1/addFile", this::upload);
        server.createContext("/ai/v1/card/liveness", e -> check(e, this::cardLiveness));
        server.createContext("/ai/v1/ocr/id/front", e -> check(e, this::ocrFront));
        server.createContext("/ai/v1/ocr/id", e -> check(e, this::ocr));
        server.createContext("/ai/v1/face/compare", e -> check(e, this::compare));
        server.createContext("/ai/v1/face/liveness", e -> check(e, this::faceLiveness));
        server.createContext("/ai/v1/face/mask", e -> check(e, this::mask));
        server.createContext("/ai/v1/face/add", e -> check(e, this::addFace));
        server.createContext("/ai/v1/face/search", e -> check(e, this::searchFace));
        server.createContext("/ai/v1/face/verify", e -> check(e, this::verifyFace));
        server.start();
    }

    public static EkycServer start(int port) throws IOException {
        return new EkycServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        EkycServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("eKYC server on 127.0.0.1:" + s.port() + " TOKEN_ID=" + s.tokenId
                + " TOKEN_KEY=" + s.tokenKey + " ACCESS_TOKEN=" + s.accessToken);
    }

    interface Check {
        JsonObject answer(JsonObject request) throws Refusal;
    }

    static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    boolean authorised(HttpExchange e) {
        boolean ok = tokenId.equals(e.getRequestHeaders().getFirst("Token-id"))
                && tokenKey.equals(e.getRequestHeaders().getFirst("Token-key"))
                && ("Bearer " + accessToken).equals(e.getRequestHeaders().getFirst("Authorization"));
        if (!ok) {
            refused.incrementAndGet();
        }
        return ok;
    }

    void upload(HttpExchange e) throws IOException {
        if (!authorised(e)) {
            reply(e, 401, error("IDG-00000401", "missing or wrong token"));
            return;
        }
        byte[] data = e.getRequestBody().readAllBytes();
        String hash = store(data);
        String query = e.getRequestURI().getQuery();
        String title = query != null && query.startsWith("title=") ? query.substring(6) : "";
        JsonObject object = new JsonObject();
        object.addProperty("hash", hash);
        object.addProperty("title", title);
        object.addProperty("size", data.length);
        reply(e, 200, ok(object));
    }

    /** Keeps a file as an upload does (e.g. a picture an earlier session sent) and answers its hash. */
    public String store(byte[] data) {
        String hash = sha256(data);
        files.put(hash, data);
        return hash;
    }

    void check(HttpExchange e, Check check) throws IOException {
        if (!authorised(e)) {
            reply(e, 401, error("IDG-00000401", "missing or wrong token"));
            return;
        }
        try {
            JsonObject request = gson.fromJson(new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
            reply(e, 200, ok(check.answer(request == null ? new JsonObject() : request)));
        } catch (Refusal r) {
            reply(e, r.code, error("IDG-00000" + r.code, r.getMessage()));
        } catch (RuntimeException r) {
            reply(e, 400, error("IDG-00000400", String.valueOf(r.getMessage())));
        }
    }

    byte[] file(JsonObject request, String field) throws Refusal {
        String hash = request.has(field) && !request.get(field).isJsonNull() ? request.get(field).getAsString() : "";
        byte[] data = files.get(hash);
        if (data == null) {
            throw new Refusal(400, "no stored image for " + field);
        }
        return data;
    }

    JsonObject cardLiveness(JsonObject request) throws Refusal {
        boolean live = spread(file(request, "img"), 0) >= PLAIN_SPREAD;
        JsonObject o = new JsonObject();
        o.addProperty("liveness", live ? "success" : "failure");
        o.addProperty("liveness_msg", live ? "the card is a real card" : "the picture shows no card");
        o.addProperty("face_swapping", false);
        return o;
    }

    JsonObject ocr(JsonObject request) throws Refusal {
        byte[] front = file(request, "img_front");
        int type = request.has("type") ? request.get("type").getAsInt() : 1;
        // The type is the SDK's DocumentTypeEnum value (SDKConfig.documentType).
        JsonObject o = ocrFields(front, type, SDKEnum.DocumentTypeEnum.values()[type - 1].name());
        // Passports (2) and driver's licences (4) are read from their front alone.
        if (type != 2 && type != 4) {
            byte[] back = file(request, "img_back");
            o.addProperty("back_type_id", 1);
            o.addProperty("issue_date_code", new BigInteger(1, digest(back)).mod(BigInteger.valueOf(100000000L)).toString());
        }
        return o;
    }

    /**
     * The front's own document codes (VnptFrontActivity): -1 ID card, 5 passport, 6 driver's licence,
     * 7 military card, 9 chip ID card.
     */
    JsonObject ocrFront(JsonObject request) throws Refusal {
        int type = request.has("type") ? request.get("type").getAsInt() : -1;
        return ocrFields(file(request, "img_front"), type, type == 5 ? "PASSPORT" : type == 6 ? "DRIVER_LICENSE"
                : type == 7 ? "MILITARY_CARD" : type == 9 ? "IDENTITY_CARD_CHIP" : "IDENTITY_CARD");
    }

    /** The card number is read from the picture's digest: a stand-in for reading the text. */
    JsonObject ocrFields(byte[] front, int type, String cardType) {
        String digits = new BigInteger(1, digest(front)).toString();
        JsonObject o = new JsonObject();
        o.addProperty("id", digits.substring(0, 12));
        o.addProperty("type_id", type);
        o.addProperty("card_type", cardType);
        o.addProperty("id_probs", "[1.0]");
        return o;
    }

    /**
     * A stand-in for face recognition: each picture's subject (what differs from its corner's
     * colour), stretched to an 8x8 grid of colours; the closer the grids, the likelier the match.
     */
    JsonObject compare(JsonObject request) throws Refusal {
        double prob = similarity(file(request, "img_front"), file(request, "img_face"));
        boolean same = prob >= MATCH_PROB;
        JsonObject o = new JsonObject();
        o.addProperty("result", same ? "Khuôn mặt khớp" : "Khuôn mặt không khớp");
        o.addProperty("msg", same ? "MATCH" : "NOMATCH");
        o.addProperty("prob", prob);
        return o;
    }

    /** How likely two pictures show the same subject, 0 to 100. */
    static double similarity(byte[] one, byte[] other) throws Refusal {
        int[] a = subject(one);
        int[] b = subject(other);
        double diff = 0;
        for (int i = 0; i < a.length; i++) {
            diff += Math.abs(a[i] - b[i]);
        }
        return Math.max(0, 100 - diff / a.length);
    }

    /**
     * Registers a customer's face: the record (CustomerInformation) names its stored portrait in
     * extra_info.hash_portrait. A record without customer_id gets one.
     */
    public JsonObject addFace(JsonObject customer) throws Refusal {
        file(portraitOf(customer), "hash_portrait");
        if (!customer.has("customer_id") || customer.get("customer_id").isJsonNull()) {
            customer.addProperty("customer_id", UUID.randomUUID().toString());
        }
        customers.put(customer.get("customer_id").getAsString(), customer);
        JsonObject o = new JsonObject();
        o.add("customer_information", customer);
        o.addProperty("msg", "ADDED");
        o.addProperty("result", "the face is registered");
        return o;
    }

    static JsonObject portraitOf(JsonObject customer) {
        return customer.has("extra_info") && customer.get("extra_info").isJsonObject() ? customer.getAsJsonObject("extra_info") : new JsonObject();
    }

    /** The registered customer whose face is likeliest to be the given one (img_face). */
    JsonObject searchFace(JsonObject request) throws Refusal {
        byte[] face = file(request, "img_face");
        JsonObject best = null;
        double bestProb = 0;
        for (JsonObject customer : customers.values()) {
            double prob = similarity(face, file(portraitOf(customer), "hash_portrait"));
            if (best == null || prob > bestProb) {
                best = customer;
                bestProb = prob;
            }
        }
        boolean found = best != null && bestProb >= MATCH_PROB;
        JsonObject o = new JsonObject();
        o.add("customer_information", found ? best : null);
        o.addProperty("face_probability", bestProb);
        o.addProperty("msg", found ? "MATCH" : "NOMATCH");
        o.addProperty("result", found ? "the face is registered" : "no registered face matches");
        return o;
    }

    /**
     * The face (img_face) against the one registered for verify_id, an id of the kind id_type
     * names (CARD_ID is the record's card_id, PASSPORT_ID its passport_id, and so on).
     */
    JsonObject verifyFace(JsonObject request) throws Refusal {
        byte[] face = file(request, "img_face");
        String id = request.get("verify_id").getAsString();
        String field = request.get("id_type").getAsString().toLowerCase(java.util.Locale.ROOT);
        for (JsonObject customer : customers.values()) {
            if (customer.has(field) && !customer.get(field).isJsonNull() && id.equals(customer.get(field).getAsString())) {
                double prob = similarity(face, file(portraitOf(customer), "hash_portrait"));
                JsonObject o = new JsonObject();
                o.addProperty("verify_id", id);
                o.addProperty("id_type", request.get("id_type").getAsString());
                o.addProperty("msg", prob >= MATCH_PROB ? "MATCH" : "NOMATCH");
                o.addProperty("prob", prob);
                return o;
            }
        }
        throw new Refusal(404, "no face registered for " + field + " " + id);
    }

    /** The subject's bounding box sampled on an 8x8 grid: 64 x (r, g, b). */
    static int[] subject(byte[] data) throws Refusal {
        BufferedImage image = picture(data);
        int w = image.getWidth(), h = image.getHeight(), step = Math.max(1, w / 160);
        int background = image.getRGB(0, 0);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                if (distance(image.getRGB(x, y), background) > 60) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            throw new Refusal(400, "no face in the picture");
        }
        int[] grid = new int[8 * 8 * 3];
        for (int i = 0; i < 64; i++) {
            int c = image.getRGB(left + (right - left) * (2 * (i % 8) + 1) / 16, top + (bottom - top) * (2 * (i / 8) + 1) / 16);
            grid[3 * i] = (c >> 16) & 0xff;
            grid[3 * i + 1] = (c >> 8) & 0xff;
            grid[3 * i + 2] = c & 0xff;
        }
        return grid;
    }

    static int distance(int c, int d) {
        return Math.abs(((c >> 16) & 0xff) - ((d >> 16) & 0xff)) + Math.abs(((c >> 8) & 0xff) - ((d >> 8) & 0xff)) + Math.abs((c & 0xff) - (d & 0xff));
    }

    /** Advanced: live when the near and far photos differ (the face moved) and a scan came. */
    JsonObject faceLiveness(JsonObject request) throws Refusal {
        boolean live;
        if (request.has("near_img")) {
            byte[] near = file(request, "near_img");
            byte[] far = file(request, "far_img");
            file(request, "scan3d");
            live = !Arrays.equals(near, far);
        } else {
            live = spread(file(request, "img"), 0) >= PLAIN_SPREAD;
        }
        JsonObject o = new JsonObject();
        o.addProperty("liveness", live ? "success" : "failure");
        o.addProperty("liveness_msg", live ? "real face" : "not a live face");
        return o;
    }

    /** A plain lower third (mouth and chin covered by one surface) counts as a mask. */
    JsonObject mask(JsonObject request) throws Refusal {
        boolean masked = spread(file(request, "img"), 2) < PLAIN_SPREAD;
        JsonObject o = new JsonObject();
        o.addProperty("masked", masked ? "yes" : "no");
        return o;
    }

    /** Luminance spread of the whole picture (part 0) or of its lower third (part 2). */
    static double spread(byte[] data, int part) throws Refusal {
        BufferedImage image = picture(data);
        int top = part == 2 ? image.getHeight() * 2 / 3 : 0;
        double sum = 0, sumSq = 0;
        int n = 0;
        for (int y = top; y < image.getHeight(); y += Math.max(1, image.getHeight() / 32)) {
            for (int x = 0; x < image.getWidth(); x += Math.max(1, image.getWidth() / 32)) {
                int c = image.getRGB(x, y);
                double l = 0.299 * ((c >> 16) & 0xff) + 0.587 * ((c >> 8) & 0xff) + 0.114 * (c & 0xff);
                sum += l;
                sumSq += l * l;
                n++;
            }
        }
        double mean = sum / n;
        return Math.sqrt(Math.max(0, sumSq / n - mean * mean));
    }

    static BufferedImage picture(byte[] data) throws Refusal {
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException e) {
            image = null;
        }
        if (image == null) {
            throw new Refusal(400, "not a picture");
        }
        return image;
    }

    static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha256(byte[] data) {
        return String.format("%064x", new BigInteger(1, digest(data)));
    }

    JsonObject ok(JsonObject object) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", "IDG-00000000");
        answer.add("object", object);
        return answer;
    }

    JsonObject error(String code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", code);
        answer.addProperty("errors", message);
        return answer;
    }

    void reply(HttpExchange e, int status, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        e.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        e.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = e.getResponseBody()) {
            out.write(bytes);
        }
    }
}
