/*
 * Carries a single phone-number string, read by Gson from the PhoneNumber key, as a Parcelable
 * that writes and reads just that one string.
 */
package vn.wellaren.paycodesdk.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PhoneNumber private constructor(
        @Expose
        @SerializedName("PhoneNumber")
        private val phoneNumber: String = "") : Parcelable {
    /**
     * The !! relies on writeToParcel having written a non-null string.
     */
    constructor(source: Parcel) : this(
            source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(phoneNumber)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PhoneNumber> {
            override fun createFromParcel(source: Parcel): PhoneNumber = PhoneNumber(source)
            override fun newArray(size: Int): Array<PhoneNumber?> = arrayOfNulls(size)
        }
    }
}
