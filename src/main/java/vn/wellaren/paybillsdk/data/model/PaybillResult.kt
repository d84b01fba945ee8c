/*
 * Carries the outcome of a bill payment as a Parcelable value, built from a PaybillWrapper by one
 * of two factories, chosen by whether a payment gateway took part. writeToParcel and
 * Creator.createFromParcel must keep the same field order: four strings, then each nullable Double
 * as a presence flag followed by its value, then two strings. toString prints every field,
 * authToken included, in an indented block.
 */
package vn.wellaren.paybillsdk.data.model

import android.os.Parcel
import android.os.Parcelable

import vn.wellaren.paymentsdk.data.model.ResponseData

class PaybillResult(
    val orderId: String? = "",
    val orderInfo: String? = "",
    val orderChecksum: String? = "",
    val itemCode: String? = "",
    val totalAmount: Double? = 0.0,
    val paymentFee: Double? = 0.0,
    val authToken: String? = "",
    val paymentCode: String? = ""
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "ResponseData = {\n" +
                "\t\torderId = $orderId,\n" +
                "\t\torderInfo = $orderInfo,\n" +
                "\t\torderChecksum = $orderChecksum,\n" +
                "\t\titemCode = $itemCode,\n" +
                "\t\ttotalAmount = $totalAmount,\n" +
                "\t\tpaymentFee = $paymentFee,\n" +
                "\t\tauthToken = $authToken,\n" +
                "\t\tpaymentCode = $paymentCode\n" +
                "}"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderId)
        parcel.writeString(orderInfo)
        parcel.writeString(orderChecksum)
        parcel.writeString(itemCode)
        // Parcel has no nullable double, so a 1 flag comes before the value and a lone 0 stands
        // for null. For example, totalAmount = 12.5 writes 1 and then 12.5, while null writes only
        // 0.
        totalAmount?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        paymentFee?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(authToken)
        parcel.writeString(paymentCode)
    }

    class Creator : Parcelable.Creator<PaybillResult> {
        override fun createFromParcel(parcel: Parcel): PaybillResult {
            return PaybillResult(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0)  parcel.readDouble() else null,
                if (parcel.readInt() != 0)  parcel.readDouble() else null,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PaybillResult?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<PaybillResult> = Creator()

        /**
         * Only the five order fields are passed, so paymentFee, authToken and paymentCode keep
         * their constructor defaults of 0.0, "" and "".
         */
        fun createWithNonPaymentGateway(
            paybillWrapper: PaybillWrapper
        ): PaybillResult {
            return PaybillResult(
                paybillWrapper.orderId,
                paybillWrapper.orderInfo,
                paybillWrapper.checksum,
                paybillWrapper.itemCode,
                paybillWrapper.totalAmount
            )
        }

        /**
         * With null paymentData, both amounts become 0.0; a missing auth token or payment code
         * becomes "".
         */
        fun createWithPaymentGateway(
            paybillWrapper: PaybillWrapper,
            paymentData: ResponseData?
        ): PaybillResult {
            return PaybillResult(
                paybillWrapper.orderId,
                paybillWrapper.orderInfo,
                paybillWrapper.checksum,
                paybillWrapper.itemCode,
                paymentData?.totalAmount ?: 0.0,
                paymentData?.paymentFee ?: 0.0,
                paymentData?.authToken ?: "",
                paymentData?.paymentCode ?: ""
            )
        }
    }
}
