/*
 * Parcelable set of bank payment limits and flags read from JSON. It also holds a parent
 * PaymentSetting that is not part of the JSON and is attached later through
 * setPaymentSettingParent. Numbers are boxed, so a missing JSON value stays null and can be told
 * apart from zero. Every field has a public setter, so instances remain mutable after parsing.
 */
package vn.wellaren.paybillsdk.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused,WeakerAccess")
public class PaymentSetting implements Parcelable {
  public static final Creator<PaymentSetting> CREATOR = new Creator<PaymentSetting>() {
    @Override
    public PaymentSetting createFromParcel(Parcel in) {
      return new PaymentSetting(in);
    }

    @Override
    public PaymentSetting[] newArray(int size) {
      return new PaymentSetting[size];
    }
  };

  @Expose
  @SerializedName("BanSupportedAccount")
  private String banSupportedAccount;

  @Expose
  @SerializedName("BanSupportedCard")
  private String banSupportedCard;

  /**
   * Boxed Double: null when the JSON has no value for it, which is distinct from a limit of zero.
   */
  @Expose
  @SerializedName("MaxBankPayment")
  private Double maxBankPayment;

  @Expose
  @SerializedName("MethodSupport")
  private Integer methodSupport;

  @Expose
  @SerializedName("MinBankPayment")
  private Double minBankPayment;

  private PaymentSetting paymentSettingParent;

  public PaymentSetting() {
  }

  /**
   * Nullable numbers use readValue to pair with writeValue, which preserves null; the parent is
   * read last as a nested Parcelable and may itself be null.
   */
  protected PaymentSetting(Parcel in) {
    banSupportedAccount = in.readString();
    banSupportedCard = in.readString();
    maxBankPayment = (Double) in.readValue(Double.class.getClassLoader());
    methodSupport = (Integer) in.readValue(Integer.class.getClassLoader());
    minBankPayment = (Double) in.readValue(Double.class.getClassLoader());
    paymentSettingParent = in.readParcelable(PaymentSetting.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String getBanSupportedAccount() {
    return banSupportedAccount;
  }

  public String getBanSupportedCard() {
    return banSupportedCard;
  }

  public Double getMaxBankPayment() {
    return maxBankPayment;
  }

  public Integer getMethodSupport() {
    return methodSupport;
  }

  public Double getMinBankPayment() {
    return minBankPayment;
  }

  public PaymentSetting getPaymentSettingParent() {
    return paymentSettingParent;
  }

  public void setBanSupportedAccount(String banSupportedAccount) {
    this.banSupportedAccount = banSupportedAccount;
  }

  public void setBanSupportedCard(String banSupportedCard) {
    this.banSupportedCard = banSupportedCard;
  }

  public void setMaxBankPayment(Double maxBankPayment) {
    this.maxBankPayment = maxBankPayment;
  }

  public void setMethodSupport(Integer methodSupport) {
    this.methodSupport = methodSupport;
  }

  public void setMinBankPayment(Double minBankPayment) {
    this.minBankPayment = minBankPayment;
  }

  /**
   * Replaces any earlier parent with the given reference.
   */
  public void setPaymentSettingParent(PaymentSetting paymentSettingParent) {
    this.paymentSettingParent = paymentSettingParent;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(banSupportedAccount);
    dest.writeString(banSupportedCard);
    dest.writeValue(maxBankPayment);
    dest.writeValue(methodSupport);
    dest.writeValue(minBankPayment);
    // Writes the parent through its own writeToParcel, so a chain of parents is parcelled in full.
    dest.writeParcelable(paymentSettingParent, flags);
  }
}
