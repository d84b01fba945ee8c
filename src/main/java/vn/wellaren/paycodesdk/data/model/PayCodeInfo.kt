/*
 * Wraps the payment options and a phone number as two nested Parcelables that Gson fills from the
 * PayCode and ValidationRegex keys. The Parcel constructor reads them back in the same order
 * writeToParcel writes them.
 */
package vn.wellaren.paycodesdk.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PayCodeInfo private constructor(
        @Expose
        @SerializedName("PayCode")
        val payCode: PaymentOptions? = null,

        @Expose
        @SerializedName("ValidationRegex")
        private val validationRegex: PhoneNumber? = null) : Parcelable {
    /**
     * readParcelable uses each class's loader to find its CREATOR and returns null when null was
     * written.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<PaymentOptions>(PaymentOptions::class.java.classLoader),
            source.readParcelable<PhoneNumber>(PhoneNumber::class.java.classLoader)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // writeParcelable accepts null, and flags of 0 pass no write options to the nested
        // objects.
        writeParcelable(payCode, 0)
        writeParcelable(validationRegex, 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PayCodeInfo> {
            override fun createFromParcel(source: Parcel): PayCodeInfo = PayCodeInfo(source)
            override fun newArray(size: Int): Array<PayCodeInfo?> = arrayOfNulls(size)
        }
    }
}
