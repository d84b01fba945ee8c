/*
 * Stores payment limits and settings that Gson reads from JSON, with defaults of 0, 0.0 and empty
 * strings, and parcels the five fields in a fixed order. Every field is private, so outside code
 * sees them only through the data class's generated toString and equality.
 */
package vn.wellaren.paycodesdk.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PaymentSetting private constructor(
        @Expose
        @SerializedName("MethodSupport")
        private val methodSupport: Int = 0,

        @Expose
        @SerializedName("MinBankPayment")
        private val minBankPayment: Double = 0.0,

        @Expose
        @SerializedName("MaxBankPayment")
        private val maxBankPayment: Double = 0.0,

        @Expose
        @SerializedName("BanSupportedCard")
        private val banSupportedCard: String = "",

        @Expose
        @SerializedName("BanSupportedAccount")
        private val banSupportedAccount: String = "") : Parcelable {
    /**
     * The int, the two doubles and the two strings are read in the order writeToParcel writes
     * them. The !! calls rely on both strings having been written as non-null values.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readDouble(),
            source.readDouble(),
            source.readString()!!,
            source.readString()!!
    )

    override fun describeContents() = 0

    /**
     * Reordering these writes without changing the Parcel constructor would read the doubles and
     * strings into the wrong fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(methodSupport)
        writeDouble(minBankPayment)
        writeDouble(maxBankPayment)
        writeString(banSupportedCard)
        writeString(banSupportedAccount)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PaymentSetting> {
            override fun createFromParcel(source: Parcel): PaymentSetting = PaymentSetting(source)
            override fun newArray(size: Int): Array<PaymentSetting?> = arrayOfNulls(size)
        }
    }
}
