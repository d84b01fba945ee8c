// Stand-in for the ZaloPay SDK (a vendor library and payment app that can't be had here).
package vn.zalopay.sdk;

public enum Environment {
    PRODUCTION, SANDBOX
}
