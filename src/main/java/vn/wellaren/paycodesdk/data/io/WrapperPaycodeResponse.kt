/*
 * Order details returned by the server, made Parcelable so they can pass between Android
 * components. Gson fills the fields from the JSON keys, and the Parcel constructor and
 * writeToParcel mirror each other field by field.
 */
package vn.wellaren.paycodesdk.data.io

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class WrapperPaycodeResponse private constructor(
        @SerializedName("OrderID") @Expose val orderId: String?,
        @SerializedName("ShopID") @Expose val shopId: Long?,
        @SerializedName("OrderInfo") @Expose val orderInfo: String?,
        @SerializedName("CheckSum") @Expose val checkSum: String?,
        @SerializedName("ItemCode") @Expose val itemCode: String?,
        @SerializedName("TotalAmount") @Expose val totalAmount: Double?
) : Parcelable {
    /**
     * Reads must follow the write order in writeToParcel exactly (string, Long, three strings,
     * Double). readValue returns null for a written null, so the nullable numbers survive the
     * round trip.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readString(),
            source.readString(),
            source.readString(),
            source.readValue(Double::class.java.classLoader) as Double?
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(orderId)
        writeValue(shopId)
        writeString(orderInfo)
        writeString(checkSum)
        writeString(itemCode)
        writeValue(totalAmount)
    }

    companion object {
        /**
         * Android reads this static CREATOR field to rebuild instances from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<WrapperPaycodeResponse> =
                object : Parcelable.Creator<WrapperPaycodeResponse> {
                    override fun createFromParcel(source: Parcel): WrapperPaycodeResponse =
                            WrapperPaycodeResponse(source)

                    override fun newArray(size: Int): Array<WrapperPaycodeResponse?> =
                            arrayOfNulls(size)
                }
    }
}
