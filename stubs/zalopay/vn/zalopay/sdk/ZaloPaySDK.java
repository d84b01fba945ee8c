// Stand-in for the ZaloPay SDK (a vendor library and payment app that can't be had here). No wallet
// app can be installed here, so every order is answered unpaid with PAYMENT_APP_NOT_FOUND.
package vn.zalopay.sdk;

import android.app.Activity;
import android.content.Intent;
import vn.zalopay.sdk.listeners.PayOrderListener;

public class ZaloPaySDK {
    private static ZaloPaySDK instance;

    public static void init(int appId, Environment environment) {
        instance = new ZaloPaySDK();
    }

    public static ZaloPaySDK getInstance() {
        return instance;
    }

    public void payOrder(Activity activity, String zpToken, String redirectUri, PayOrderListener listener) {
        listener.onPaymentError(ZaloPayError.PAYMENT_APP_NOT_FOUND, zpToken, null);
    }

    /** The wallet app returns through the redirect URI; with none installed there is nothing to deliver. */
    public void onResult(Intent intent) {
    }
}
