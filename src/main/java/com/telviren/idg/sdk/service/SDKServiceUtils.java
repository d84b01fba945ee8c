/*
 * Keeps one process-wide instance that forwards calls to EkycApi and seeds shared configuration.
 * init builds it once. The constructor copies the three tokens into SDKConfig, stores the device's
 * ANDROID_ID as deviceId, sets secretKey and appName, and fills ResultApi.baseUrl from a string
 * resource if it is still empty. getInstance fails until init has run. Each call method returns
 * EkycApi's string, or an empty string after printing the trace of any exception, so an empty
 * result also means the call failed.
 */
package com.telviren.idg.sdk.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.api.ResultApi;
import com.telviren.idg.sdk.model.CustomerInformation;
import com.telviren.idg.sdk.utils.SDKConfig;

import api.EkycApi;
import app.yuv.BitmapUtils;

/**
 * Singleton entry point for the SDK service calls; call init before getInstance.
 */
public class SDKServiceUtils {
    /**
     * Assigned only in init, which is synchronized; getInstance reads it without taking a lock.
     */
    private static SDKServiceUtils instance;
    private final Context context;
    private final String accessToken;
    private final String tokenId;
    private final String tokenKey;

    /**
     * Passes the stored context along with the customer data, while the compare and search calls
     * below take only image strings.
     */
    public String callAddFace(CustomerInformation customerInformation) {
        String inputResult = "";
        try {
            inputResult = EkycApi.addFace(context, customerInformation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputResult;
    }

    public String callCompareFaceWithPortrait(String portraitImage, String portraitExternal) {
        String output = "";
        try {
            output = EkycApi.compareFaceWithPortrait(portraitImage, portraitExternal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    public String callCompareIdCardWithPortrait(String portrait_image_front_card, String image_front_ext) {
        String inputResult = "";
        try {
            inputResult = EkycApi.compareIdCardWithPortrait(portrait_image_front_card, image_front_ext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputResult;
    }

    public String callSearchFace(String portraitImage) {
        String inputResult = "";
        try {
            inputResult = EkycApi.searchFace(portraitImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputResult;
    }

    public String getHashImage(Bitmap bitmap) {
        String hashImage = "";
        try {
            hashImage = EkycApi.hashImage(context, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashImage;
    }

    private SDKServiceUtils(Context context, String accessToken, String tokenId, String tokenKey) {
        this.context = context;
        this.accessToken = accessToken;
        this.tokenId = tokenId;
        this.tokenKey = tokenKey;
        SDKConfig.accessToken = this.accessToken;
        SDKConfig.tokenId = this.tokenId;
        SDKConfig.tokenKey = this.tokenKey;
        SDKConfig.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        SDKConfig.secretKey = "YOUR_SECRET_KEY";
        SDKConfig.appName = "Acme ID";
        // The server the screens use, unless one was set already.
        if (BitmapUtils.isEmpty(ResultApi.baseUrl)) {
            ResultApi.baseUrl = context.getString(R.string.ekyc_base_url);
        }
    }

    /**
     * AssertionError is an Error rather than an Exception, so catch blocks for Exception do not
     * absorb a call made before init.
     */
    public static SDKServiceUtils getInstance() {
        if (instance == null) {
            throw new AssertionError("You have to call init first");
        }
        return instance;
    }

    public synchronized static SDKServiceUtils init(Context context, String accessToken, String tokenId, String tokenKey) {
        // A second init returns the first instance unchanged: its tokens are not replaced and
        // SDKConfig is not written again, even when the new arguments differ.
        if (instance != null) {
            return instance;
        }
        instance = new SDKServiceUtils(context, accessToken, tokenId, tokenKey);
        return instance;
    }
}
