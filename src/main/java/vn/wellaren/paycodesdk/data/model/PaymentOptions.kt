/*
 * Groups the payment setting and the list of card types that Gson reads from the Payment and
 * CardTypes keys, and parcels them as a nested Parcelable followed by a typed list. The Parcel
 * constructor reads both back in the same order.
 */
package vn.wellaren.paycodesdk.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PaymentOptions private constructor(
        @Expose
        @SerializedName("Payment")
        private val payment: PaymentSetting? = null,

        @Expose
        @SerializedName("CardTypes")
        val cardTypes: List<CardTypeItem>? = null
) : Parcelable {
    /**
     * createTypedArrayList rebuilds each card type with CardTypeItem.CREATOR and returns null when
     * a null list was written.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<PaymentSetting>(PaymentSetting::class.java.classLoader),
            source.createTypedArrayList(CardTypeItem.CREATOR)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(payment, 0)
        // writeTypedList stores each item's parcel, or a null marker when the list is null.
        writeTypedList(cardTypes)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PaymentOptions> {
            override fun createFromParcel(source: Parcel): PaymentOptions = PaymentOptions(source)
            override fun newArray(size: Int): Array<PaymentOptions?> = arrayOfNulls(size)
        }
    }
}
