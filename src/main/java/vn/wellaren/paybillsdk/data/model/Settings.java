/*
 * Holds the general settings the server returns, including banners, a base resource URL, version
 * and limit numbers and the nested pay-bill settings. It has getters only, so its values come
 * solely from Gson parsing or from a Parcel. The Parcel constructor and writeToParcel must keep
 * the same field order.
 */
package vn.wellaren.paybillsdk.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * model setting bao gồm các cấu hình chung và banner
 */
public class Settings implements Parcelable {
    @SerializedName("Banners")
    @Expose
    private List<Banner> banners;
    @SerializedName("BaseResourceUrl")
    @Expose
    private String baseResourceUrl;
    /**
     * The int fields here are primitives, so a key absent from the JSON leaves 0, which cannot be
     * told apart from a real 0.
     */
    @SerializedName("MinAppVersionSupport")
    @Expose
    private int minAppVersionSupport;
    @SerializedName("NotificationLimit")
    @Expose
    private int notificationLimit;
    @SerializedName("NotificationLimitPerProvider")
    @Expose
    private int notificationLimitPerProvider;
    @SerializedName("PayBill")
    @Expose
    private PayBillSetting payBillSetting;
    @SerializedName("SettingVersion")
    @Expose
    private int settingVersion;
    @SerializedName("SupportedFeatures")
    @Expose
    private int supportedFeatures;

    /**
     * Reads banners, the URL, three ints, the pay-bill setting, then the last two ints; every read
     * must line up with writeToParcel, since a Parcel carries no field names.
     */
    protected Settings(Parcel in) {
        banners = in.createTypedArrayList(Banner.CREATOR);
        baseResourceUrl = in.readString();
        minAppVersionSupport = in.readInt();
        notificationLimit = in.readInt();
        notificationLimitPerProvider = in.readInt();
        payBillSetting = in.readParcelable(PayBillSetting.class.getClassLoader());
        settingVersion = in.readInt();
        supportedFeatures = in.readInt();
    }

    public static final Creator<Settings> CREATOR = new Creator<Settings>() {
        @Override
        public Settings createFromParcel(Parcel in) {
            return new Settings(in);
        }

        @Override
        public Settings[] newArray(int size) {
            return new Settings[size];
        }
    };

    public List<Banner> getBanners() {
        return banners;
    }

    public String getBaseResourceUrl() {
        return baseResourceUrl;
    }

    public int getMinAppVersionSupport() {
        return minAppVersionSupport;
    }

    public int getNotificationLimit() {
        return notificationLimit;
    }

    public int getNotificationLimitPerProvider() {
        return notificationLimitPerProvider;
    }

    public PayBillSetting getPayBillSetting() {
        return payBillSetting;
    }

    public int getSettingVersion() {
        return settingVersion;
    }

    public int getSupportedFeatures() {
        return supportedFeatures;
    }

    /**
     * Leaves lists and objects null and ints 0 until Gson fills them.
     */
    public Settings() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList records a null list, so createTypedArrayList gives null back rather than
        // an empty list.
        dest.writeTypedList(banners);
        dest.writeString(baseResourceUrl);
        dest.writeInt(minAppVersionSupport);
        dest.writeInt(notificationLimit);
        dest.writeInt(notificationLimitPerProvider);
        dest.writeParcelable(payBillSetting, flags);
        dest.writeInt(settingVersion);
        dest.writeInt(supportedFeatures);
    }


}
