/*
 * Describes one bill-payment service as sent by the server, with its logo, payment setting,
 * providers and a name in Vietnamese and in English, and exposes it to list and dialog code
 * through the TextProvider and WellarenDialogItem interfaces. Every name getter ends in getText,
 * which picks the name by the locale configured on the SDK singleton, so the same object shows a
 * different label after the language changes. A selection flag is kept beside the parsed data but
 * is not written to the parcel.
 */
package vn.wellaren.paybillsdk.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import vn.wellaren.paybillsdk.WellarenPaybillSDK;
import vn.wellaren.paybillsdk.ui.TextProvider;

public class Service implements TextProvider, Parcelable, WellarenDialogItem {

    @SerializedName("LogoUrl")
    @Expose
    private String logoUrl;
    @SerializedName("Payment")
    @Expose
    private PaymentSetting paymentSetting;
    @SerializedName("Providers")
    @Expose
    private List<Provider> providers;
    @SerializedName("ServiceId")
    @Expose
    private String serviceId;
    @SerializedName("ServiceName")
    @Expose
    private String serviceName;
    @SerializedName("ServiceNameEn")
    @Expose
    private String serviceNameEn;

    /**
     * Boxed, and isSelected() unboxes it, so it must hold true or false, never null; a service
     * rebuilt from a parcel starts at false.
     */
    public Boolean isSelected = false;

    public Service() {
    }

    protected Service(Parcel in) {
        logoUrl = in.readString();
        paymentSetting = in.readParcelable(PaymentSetting.class.getClassLoader());
        providers = in.createTypedArrayList(Provider.CREATOR);
        serviceId = in.readString();
        serviceName = in.readString();
        serviceNameEn = in.readString();
    }

    public static final Creator<Service> CREATOR = new Creator<Service>() {
        @Override
        public Service createFromParcel(Parcel in) {
            return new Service(in);
        }

        @Override
        public Service[] newArray(int size) {
            return new Service[size];
        }
    };

    public String getLogoUrl() {
        return logoUrl;
    }

    public PaymentSetting getPaymentSetting() {
        return paymentSetting;
    }

    public List<Provider> getProviders() {
        return providers;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return getText();
    }

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    public String getIcon() {
        return getLogoUrl();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(logoUrl);
        dest.writeParcelable(paymentSetting, flags);
        dest.writeTypedList(providers);
        dest.writeString(serviceId);
        dest.writeString(serviceName);
        dest.writeString(serviceNameEn);
    }

    /**
     * Creates an empty PaymentSetting when the server sent none, so the parent can always be
     * attached and getPaymentSetting returns non-null afterwards.
     */
    public void updatePaymentSettingParent(PaymentSetting paymentSettingParent) {
        if (paymentSetting == null) {
            paymentSetting = new PaymentSetting();
        }
        paymentSetting.setPaymentSettingParent(paymentSettingParent);
    }

    @Override
    public String getItemImage() {
        return getLogoUrl();
    }

    @Override
    public String getItemName() {
        return getServiceName();
    }

    @Override
    public String getText() {
        String text;
        try {
            // A locale equal to LOCALE_VI gives serviceName and any other gives serviceNameEn,
            // which is null if the JSON lacked it; any exception in this call chain, such as a
            // NullPointerException from a missing config, falls back to the Vietnamese name.
            if (WellarenPaybillSDK.getInstance().getPaybillConfig().getLanguage().getLocale().equals(WellarenPaybillSDK.LOCALE_VI)) {
                text = this.serviceName;
            } else {
                text = this.serviceNameEn;
            }
        } catch (Exception e) {
            text = this.serviceName;
        }
        return text;
    }

    @Override
    public boolean isSelected() {
        return getSelected();
    }
}
