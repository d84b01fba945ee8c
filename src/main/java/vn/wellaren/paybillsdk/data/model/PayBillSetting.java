/*
 * Parcelable pair of a PaymentSetting and a list of Service entries, filled from the JSON keys
 * Payment and Services. The parcel holds the list first and the payment setting second. The Parcel
 * constructor must read them back in that same order.
 */
package vn.wellaren.paybillsdk.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * PayBillSetting model, it wraps a list of services
 * with a payment setting
 *
 * @see Service
 * @see PaymentSetting
 */
@SuppressWarnings({"NullableProblems", "unused"})
public class PayBillSetting implements Parcelable {
  public static final Creator<PayBillSetting> CREATOR = new Creator<PayBillSetting>() {
    @Override
    public PayBillSetting createFromParcel(Parcel in) {
      return new PayBillSetting(in);
    }

    @Override
    public PayBillSetting[] newArray(int size) {
      return new PayBillSetting[size];
    }
  };

  @Expose
  @SerializedName("Payment")
  private PaymentSetting paymentSetting;

  @Expose
  @SerializedName("Services")
  private List<Service> services;

  public PayBillSetting() {
  }

  protected PayBillSetting(Parcel in) {
    // A fresh list is always created before readList, so a null list written by writeList comes
    // back as an empty list rather than null.
    services = new ArrayList<>();
    in.readList(services, Service.class.getClassLoader());
    paymentSetting = in.readParcelable(PaymentSetting.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public PaymentSetting getPaymentSetting() {
    return paymentSetting;
  }

  public List<Service> getServices() {
    return services;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeList(services);
    // Passes flags through, so the nested PaymentSetting is written by its own writeToParcel.
    dest.writeParcelable(paymentSetting, flags);
  }
}
