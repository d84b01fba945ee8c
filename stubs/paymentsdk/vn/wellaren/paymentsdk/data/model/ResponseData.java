// Part of the stand-in for the payment gateway SDK (see WellarenPaymentSDK); this class came from the
// first commit, where it stood unused in the bill-payment SDK.
package vn.wellaren.paymentsdk.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Immutable result handed back after a payment step. It is built only through the two create
 * factories or from a Parcel.
 */
public class ResponseData implements Parcelable {

    private final String authToken;
    private final String checksum;
    private final String customerEmail;
    private final String orderId;
    private final String orderXML;
    private final String paymentCode;
    private final double paymentFee;
    private final double totalAmount;
    private final Date paymentExpired;

    /**
     * Private so that callers pick one of the create variants, which fix the fields the other
     * variant leaves empty.
     */
    private ResponseData(String authToken,
                         String checksum,
                         String customerEmail,
                         String orderId,
                         String orderXML,
                         String paymentCode,
                         double paymentFee,
                         double totalAmount,
                         Date paymentExpired
    ) {
        this.authToken = authToken;
        this.checksum = checksum;
        this.customerEmail = customerEmail;
        this.orderId = orderId;
        this.orderXML = orderXML;
        this.paymentCode = paymentCode;
        this.paymentFee = paymentFee;
        this.totalAmount = totalAmount;
        this.paymentExpired = paymentExpired;
    }

    protected ResponseData(Parcel in) {
        authToken = in.readString();
        checksum = in.readString();
        customerEmail = in.readString();
        orderId = in.readString();
        orderXML = in.readString();
        paymentCode = in.readString();
        paymentFee = in.readDouble();
        totalAmount = in.readDouble();

        // The date travels through Java serialization. A null written at writeToParcel reads back
        // as null, and only a Date or null is ever written, so the cast holds.
        paymentExpired = (Date) in.readSerializable();
    }

    public static final Creator<ResponseData> CREATOR = new Creator<ResponseData>() {
        @Override
        public ResponseData createFromParcel(Parcel in) {
            return new ResponseData(in);
        }

        @Override
        public ResponseData[] newArray(int size) {
            return new ResponseData[size];
        }
    };

    /**
     * Full variant. paymentExpired is always null here.
     */
    public static ResponseData create(String authToken,
                                      String checksum,
                                      String customerEmail,
                                      String orderId,
                                      String orderXML,
                                      String paymentCode,
                                      double paymentFee,
                                      double totalAmount) {
        return new ResponseData(authToken, checksum, customerEmail, orderId, orderXML, paymentCode, paymentFee, totalAmount, null);
    }

    /**
     * Payment-code variant. authToken, checksum, customerEmail and orderXML are null and
     * paymentFee is 0. For example, create("C1", "O1", 150000, d) gives fee 0, total 150000,
     * expiry d.
     */
    public static ResponseData create(String paymentCode, String orderId, double totalAmount, Date paymentExpired) {
        return new ResponseData(null, null, null, orderId, null, paymentCode, 0, totalAmount, paymentExpired);
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderXML() {
        return orderXML;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public double getPaymentFee() {
        return paymentFee;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public Date getPaymentExpired() {
        return paymentExpired;
    }

    @Override
    public String toString() {
        return "ResponseData{" +
                "authToken='" + authToken + '\'' +
                ", checksum='" + checksum + '\'' +
                ", customerEmail='" + customerEmail + '\'' +
                ", orderId='" + orderId + '\'' +
                ", orderXML='" + orderXML + '\'' +
                ", paymentCode='" + paymentCode + '\'' +
                ", paymentFee=" + paymentFee +
                ", totalAmount=" + totalAmount +
                ", paymentExpired=" + paymentExpired +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor: six strings, then fee, total, and the serialized
     * date last.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(authToken);
        parcel.writeString(checksum);
        parcel.writeString(customerEmail);
        parcel.writeString(orderId);
        parcel.writeString(orderXML);
        parcel.writeString(paymentCode);
        parcel.writeDouble(paymentFee);
        parcel.writeDouble(totalAmount);
        parcel.writeSerializable(paymentExpired);
    }

}
