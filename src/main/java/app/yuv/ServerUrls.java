package app.yuv;

/**
 * Per-endpoint server addresses a caller may give (IS_USE_EXTERNAL_SERVER). An empty one means the
 * endpoint under ResultApi.baseUrl.
 */
public class ServerUrls {
    public static String uploadImageUrl = "";
    public static String ocrUrl = "";
    public static String compareUrl = "";
    public static String livenessFaceUrl = "";
    public static String maskedFaceUrl = "";
    public static String livenessCardUrl = "";
    public static String ocrFrontUrl = "";
    public static String verifyFaceUrl = "";
    public static String addFaceUrl = "";
}
