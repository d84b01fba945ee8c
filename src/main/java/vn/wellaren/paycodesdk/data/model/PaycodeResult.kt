/*
 * Collects an order's identifiers and amounts from a WrapperPaycodeResponse and a ResponseData
 * into one Parcelable result. fromResponse turns every missing string into the text "null" and
 * every missing amount into 0.0, so no field is ever null. Because writeToParcel therefore writes
 * only non-null strings, the creator's !! reads hold. Fields must be read in the same order
 * writeToParcel writes them.
 */
package vn.wellaren.paycodesdk.data.model

import android.os.Parcel
import android.os.Parcelable
import vn.wellaren.paycodesdk.data.io.WrapperPaycodeResponse
import vn.wellaren.paymentsdk.data.model.ResponseData

/**
 * Each string defaults to the literal "null", which matches what Kotlin's toString gives for a
 * null value in fromResponse.
 */
class PaycodeResult constructor(val orderId: String = "null",
                                val orderInfo: String = "null",
                                val orderChecksum: String = "null",
                                val itemCode: String = "null",
                                val totalAmount: Double = 0.0,
                                val paymentFee: Double = 0.0,
                                val authToken: String = "null",
                                val paymentCode: String = "null"
) : Parcelable {
        /**
         * Prints every field on its own tab-indented line under the label ResponseData.
         */
        override fun toString(): String {
                return "ResponseData = {\n" +
                        "\t\torderId = $orderId,\n" +
                        "\t\torderInfo = $orderInfo,\n" +
                        "\t\torderChecksum = $orderChecksum,\n" +
                        "\t\titemCode = $itemCode,\n" +
                        "\t\ttotalAmount = $totalAmount,\n" +
                        "\t\tpaymentFee = $paymentFee,\n" +
                        "\t\tauthToken = $authToken,\n" +
                        "\t\tpaymentCode = $paymentCode" +
                        "\n}"
        }

        override fun describeContents(): Int {
                return 0
        }

        /**
         * Six strings and two doubles go in a fixed order that createFromParcel repeats exactly.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                with(parcel) {
                        writeString(orderId)
                        writeString(orderInfo)
                        writeString(orderChecksum)
                        writeString(itemCode)
                        writeDouble(totalAmount)
                        writeDouble(paymentFee)
                        writeString(authToken)
                        writeString(paymentCode)
                }
        }

        /**
         * A named creator class, exposed through the CREATOR field that Android looks up by name.
         */
        class PaycodeResultCreator: Parcelable.Creator<PaycodeResult> {
                override fun createFromParcel(parcel: Parcel): PaycodeResult {
                        return with(parcel){
                                // Arguments are evaluated left to right, so the four leading
                                // strings, the two doubles and the last two strings are read in
                                // the order they were written.
                                PaycodeResult(readString()!!, readString()!!, readString()!!, readString()!!,
                                        readDouble(), readDouble(), readString()!!, readString()!!)
                        }
                }

                override fun newArray(size: Int): Array<PaycodeResult?> {
                        return arrayOfNulls(size)
                }

        }

        companion object {

                @JvmField
                val CREATOR: Parcelable.Creator<PaycodeResult> = PaycodeResultCreator()

                /**
                 * For a null response, orderId becomes "null". If data is present but totalAmount
                 * is null, totalAmount becomes 0.0, while a null authToken becomes "null".
                 */
                fun fromResponse(response: WrapperPaycodeResponse?, data: ResponseData?): PaycodeResult {
                        return PaycodeResult(
                                orderId = response?.orderId.toString(),
                                orderInfo = response?.orderInfo.toString(),
                                orderChecksum = response?.checkSum.toString(),
                                itemCode = response?.itemCode.toString(),
                                totalAmount = data?.totalAmount ?: 0.0,
                                paymentFee = data?.paymentFee ?: 0.0,
                                authToken = data?.authToken.toString(),
                                paymentCode = data?.paymentCode.toString()
                        )
                }
        }
}
