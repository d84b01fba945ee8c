package api;

import android.content.Context;
import android.graphics.Bitmap;

import com.telviren.idg.sdk.api.ResultApi;
import com.telviren.idg.sdk.model.CustomerInformation;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import app.yuv.ServerUrls;

/**
 * The eKYC server's calls that need no screen (SDKServiceUtils): pictures are named by the hash
 * their upload answered. Calls are synchronous, carry the SDK's tokens, and pass the server's
 * answer on as it wrote it.
 */
public class EkycApi {
    public static String hashImage(Context context, Bitmap bitmap) throws IOException, JSONException {
        return ResultApi.upload(ResultApi.jpeg(bitmap), ResultApi.JPEG, "image");
    }

    /** Registers the customer's face (their record names the portrait's hash). */
    public static String addFace(Context context, CustomerInformation customerInformation) throws IOException {
        return ResultApi.check(ServerUrls.addFaceUrl, "ai/v1/face/add", customerInformation.toJSON());
    }

    public static String compareFaceWithPortrait(String portraitImage, String portraitExternal) throws IOException, JSONException {
        return ResultApi.check(ServerUrls.compareUrl, "ai/v1/face/compare", new JSONObject()
                .put("img_front", portraitExternal).put("img_face", portraitImage));
    }

    public static String compareIdCardWithPortrait(String portraitImage, String frontImage) throws IOException, JSONException {
        return ResultApi.check(ServerUrls.compareUrl, "ai/v1/face/compare", new JSONObject()
                .put("img_front", frontImage).put("img_face", portraitImage));
    }

    /** The registered customer whose face is the portrait's. */
    public static String searchFace(String portraitImage) throws IOException, JSONException {
        return ResultApi.check("", "ai/v1/face/search", new JSONObject().put("img_face", portraitImage));
    }
}
