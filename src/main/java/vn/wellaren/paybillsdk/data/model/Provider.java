/*
 * Biller provider model that is filled from JSON, can be parcelled, and is shown as an item in a
 * selection dialog. Its display getters read the language from the WellarenPaybillSDK singleton on
 * every call and choose between the Vietnamese and English fields. Most of them fall back to the
 * default field when that lookup throws. The Parcel constructor and writeToParcel share one field
 * order, with booleans stored as 1/0 bytes. Selection state lives only in memory: it has no JSON
 * key and is not parcelled.
 */
package vn.wellaren.paybillsdk.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

import vn.wellaren.paybillsdk.WellarenPaybillSDK;
import vn.wellaren.paybillsdk.ui.TextProvider;

/**
 * Biller provider model.
 *
 * @see PaymentSetting
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class Provider implements TextProvider, Parcelable, WellarenDialogItem {
  public static final Creator<Provider> CREATOR = new Creator<Provider>() {
    @Override
    public Provider createFromParcel(Parcel in) {
      return new Provider(in);
    }

    @Override
    public Provider[] newArray(int size) {
      return new Provider[size];
    }
  };

  @Expose
  @SerializedName("BillerProviderId")
  private String billerProviderId;

  @Expose
  @SerializedName("BillerServiceId")
  private String billerServiceId;

  @Expose
  @SerializedName("CustomerCodeTitle")
  private String customerCodeTitle;

  @Expose
  @SerializedName("CustomerCodeTitleEn")
  private String customerCodeTitleEn;

  @Expose
  @SerializedName("LogoUrl")
  private String logoUrl;

  @Expose
  @SerializedName("OfflineRequiredFields")
  private int offlineRequiredFields;

  @Expose
  @SerializedName("IsOnline")
  private boolean online;

  @Expose
  @SerializedName("Payment")
  private PaymentSetting paymentSetting;

  @Expose
  @SerializedName("IsCustomerIDMasked")
  private boolean isMaskCustomerId;

  @Expose
  @SerializedName("ProviderId")
  private String providerId;

  @Expose
  @SerializedName("ProviderName")
  private String providerName;

  @Expose
  @SerializedName("ProviderNameEn")
  private String providerNameEn;

  // Starts false on every new instance, including one rebuilt from a Parcel, since it is never
  // written out.
  private Boolean isSelected = false;

  @Expose
  @SerializedName("IsReminderSupport")
  private boolean reminderSupported;

  @Expose
  @SerializedName("RequireMessage")
  private String requireMessage;

  @Expose
  @SerializedName("SampleBillUrl")
  private String sampleBillUrl;

  /**
   * Titles separated by '|': the default one first, the English one second.
   */
  @Expose
  @SerializedName("ExtraField")
  private String extraField;

  public Provider() {
  }

  protected Provider(Parcel in) {
    billerProviderId = in.readString();
    billerServiceId = in.readString();
    customerCodeTitle = in.readString();
    customerCodeTitleEn = in.readString();
    logoUrl = in.readString();
    offlineRequiredFields = in.readInt();
    online = in.readByte() != 0;
    paymentSetting = in.readParcelable(PaymentSetting.class.getClassLoader());
    providerId = in.readString();
    providerName = in.readString();
    providerNameEn = in.readString();
    reminderSupported = in.readByte() != 0;
    requireMessage = in.readString();
    sampleBillUrl = in.readString();
    extraField = in.readString();
    isMaskCustomerId = in.readByte() != 0;
  }

  public String getBillerProviderId() {
    return billerProviderId;
  }

  public String getBillerServiceId() {
    return billerServiceId;
  }

  // Returns the English title only when the locale equals LOCALE_EN and that title is non-empty;
  // every other case, including an exception while reading the config, gives customerCodeTitle.
  public String getCustomerCodeTitle() {
    try {
      if (WellarenPaybillSDK.getInstance().getPaybillConfig()
          .getLanguage().getLocale().equals(WellarenPaybillSDK.LOCALE_EN)) {
        if (!TextUtils.isEmpty(customerCodeTitleEn)) {
          return customerCodeTitleEn;
        }
      }
    } catch (Exception ignored) {
    }

    return customerCodeTitle;
  }

  public String getExtraField() {
    return extraField;
  }

  public String getExtraFieldTitle() {
    if (!TextUtils.isEmpty(extraField)) {
      // Unlike the other localized getters, this lookup is not inside a try, so an exception from
      // it reaches the caller.
      Locale language = WellarenPaybillSDK.getInstance().getPaybillConfig().getLanguage().getLocale();
      // Splits on a regex-escaped '|': "A|B" gives "B" for English and "A" otherwise. "A|" splits
      // to just ["A"], because split drops trailing empty parts, so it returns "A" for every
      // locale.
      String[] splitExtra = extraField.split("\\|");
      if (splitExtra.length > 1 && language.equals(WellarenPaybillSDK.LOCALE_EN)) {
        return splitExtra[1];
      }
      return splitExtra[0];
    }

    // A null or empty extraField yields an empty string, never null.
    return "";
  }

  public String getIcon() {
    return logoUrl;
  }

  // The dialog image and name come from logoUrl and the localized provider name.
  @Override
  public String getItemImage() {
    return getLogoUrl();
  }

  @Override
  public String getItemName() {
    return getProviderName();
  }

  public String getLogoUrl() {
    return logoUrl;
  }

  public int getOfflineRequiredFields() {
    return offlineRequiredFields;
  }

  public PaymentSetting getPaymentSetting() {
    return paymentSetting;
  }

  public String getProviderId() {
    return providerId;
  }

  // Delegates to getText(), so the name follows the configured language.
  public String getProviderName() {
    return getText();
  }

  public String getRequireMessage() {
    return requireMessage;
  }

  public String getSampleBillUrl() {
    return sampleBillUrl;
  }

  public Boolean getSelected() {
    return isSelected;
  }

  // Only LOCALE_VI selects providerName; any other locale returns providerNameEn as it is, even
  // when null or empty. If reading the config throws, providerName is returned.
  @Override
  public String getText() {
    try {
      if (WellarenPaybillSDK.getInstance().getPaybillConfig()
          .getLanguage().getLocale().equals(WellarenPaybillSDK.LOCALE_VI)) {
        return providerName;
      } else {
        return providerNameEn;
      }
    } catch (Exception ignored) {
    }

    return providerName;
  }

  public boolean isMaskCustomerId() {
    return isMaskCustomerId;
  }

  public boolean isOnline() {
    return online;
  }

  public boolean isReminderSupported() {
    return reminderSupported;
  }

  // Unboxes isSelected, so setSelected must not be given null.
  @Override
  public boolean isSelected() {
    return getSelected();
  }

  public void setExtraField(String extraField) {
    this.extraField = extraField;
  }

  public void setSelected(Boolean selected) {
    this.isSelected = selected;
  }

  // Creates an empty PaymentSetting when none was parsed, so after this call getPaymentSetting()
  // is non-null and carries the given parent.
  public void updatePaymentSettingParent(PaymentSetting paymentSettingParent) {
    if (paymentSetting == null) {
      paymentSetting = new PaymentSetting();
    }
    paymentSetting.setPaymentSettingParent(paymentSettingParent);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  // Must stay in the same order as the Parcel constructor; each boolean goes out as one byte, 1
  // for true and 0 for false.
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(billerProviderId);
    dest.writeString(billerServiceId);
    dest.writeString(customerCodeTitle);
    dest.writeString(customerCodeTitleEn);
    dest.writeString(logoUrl);
    dest.writeInt(offlineRequiredFields);
    dest.writeByte((byte) (online ? 1 : 0));
    dest.writeParcelable(paymentSetting, flags);
    dest.writeString(providerId);
    dest.writeString(providerName);
    dest.writeString(providerNameEn);
    dest.writeByte((byte) (reminderSupported ? 1 : 0));
    dest.writeString(requireMessage);
    dest.writeString(sampleBillUrl);
    dest.writeString(extraField);
    dest.writeByte((byte) (isMaskCustomerId ? 1 : 0));
  }
}
