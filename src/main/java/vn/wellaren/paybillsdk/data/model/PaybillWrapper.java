/*
 * Immutable order payload holding a checksum, order id and info, item code, shop id and total
 * amount. It is assembled through a Builder and can be passed between components as a Parcelable.
 * Callers outside the package get a Builder from newBuilder() and can set only checksum and
 * orderInfo on it. The other fields keep their Java defaults unless same-package code assigns the
 * Builder's fields directly.
 */
package vn.wellaren.paybillsdk.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"SpellCheckingInspection", "unused", "CanBeFinal"})
public class PaybillWrapper implements Parcelable {

  public static final Creator<PaybillWrapper> CREATOR = new Creator<PaybillWrapper>() {
    @Override
    public PaybillWrapper createFromParcel(Parcel in) {
      return new PaybillWrapper(in);
    }

    @Override
    public PaybillWrapper[] newArray(int size) {
      return new PaybillWrapper[size];
    }
  };

  @Expose
  @SerializedName("CheckSum")
  private final String checksum;

  @Expose
  @SerializedName("ItemCode")
  private final String itemCode;

  @Expose
  @SerializedName("OrderID")
  private final String orderId;

  @Expose
  @SerializedName("OrderInfo")
  private final String orderInfo;

  @Expose
  @SerializedName("ShopID")
  private final Long shopId;

  @Expose
  @SerializedName("TotalAmount")
  private final double totalAmount;

  // Reads in the write order checksum, orderInfo, orderId, totalAmount, itemCode, shopId, which
  // differs from the field declaration order; both methods must change together.
  protected PaybillWrapper(Parcel in) {
    checksum = in.readString();
    orderInfo = in.readString();
    orderId = in.readString();
    totalAmount = in.readDouble();
    itemCode = in.readString();
    // shopId may be null, so it is parcelled as a value
    shopId = (Long) in.readValue(Long.class.getClassLoader());
  }

  // Copies the Builder's current values, so later changes to the Builder do not affect this
  // instance.
  public PaybillWrapper(Builder builder) {
    this.checksum = builder.checksum;
    this.orderInfo = builder.orderInfo;
    this.orderId = builder.orderId;
    this.totalAmount = builder.totalAmount;
    this.itemCode = builder.itemCode;
    this.shopId = builder.shopId;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String getChecksum() {
    return checksum;
  }

  public String getItemCode() {
    return itemCode;
  }

  public String getOrderId() {
    return orderId;
  }

  public String getOrderInfo() {
    return orderInfo;
  }

  public Long getShopId() {
    return shopId;
  }

  public double getTotalAmount() {
    return totalAmount;
  }

  // shopId is quoted and prints as 'null' when unset.
  @Override
  public String toString() {
    return "PaybillWrapper{" +
        "checksum='" + checksum + '\'' +
        ", orderInfo='" + orderInfo + '\'' +
        ", orderId='" + orderId + '\'' +
        ", shopId='" + shopId + '\'' +
        ", totalAmount=" + totalAmount +
        ", itemCode='" + itemCode + '\'' +
        '}';
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(checksum);
    dest.writeString(orderInfo);
    dest.writeString(orderId);
    dest.writeDouble(totalAmount);
    dest.writeString(itemCode);
    dest.writeValue(shopId);
  }

  // Mutable staging area; its fields are package-private and start as null, or 0.0 for
  // totalAmount.
  public static class Builder {
    String checksum;
    String itemCode;
    String orderId;
    String orderInfo;
    Long shopId;
    double totalAmount;

    /**
     * Package-private, so code outside the package must go through newBuilder().
     */
    Builder() {

    }


    public PaybillWrapper build() {
      return new PaybillWrapper(this);
    }

    /**
     * Each setter returns this, so calls can be chained before build().
     */
    public Builder checksum(String checksum) {
      this.checksum = checksum;
      return this;
    }

    public Builder orderInfo(String orderInfo) {
      this.orderInfo = orderInfo;
      return this;
    }
  }

}
