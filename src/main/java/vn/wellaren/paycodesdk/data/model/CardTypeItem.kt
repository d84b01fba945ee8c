/*
 * Describes one card type, with its name, code, CodeType, price list and logo URL, read by Gson
 * and passed as a Parcelable. writeToParcel and the Parcel constructor must keep the same field
 * order. The nested price list goes through CardPriceItem.CREATOR.
 */
package vn.wellaren.paycodesdk.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import vn.wellaren.paycodesdk.data.type.CodeType

data class CardTypeItem private constructor(
        @Expose
        @SerializedName("CardTypeName")
        val cardTypeName: String? = null,

        @Expose
        @SerializedName("CardTypeCode")
        val cardTypeCode: String? = null,

        @Expose
        @SerializedName("CodeType")
        val codeType: CodeType? = null,

        @Expose
        @SerializedName("CardPriceList")
        val cardPriceList: ArrayList<CardPriceItem>? = null,

        @Expose
        @SerializedName("LogoUrl")
        val logoUrl: String? = null
) : Parcelable {
    /**
     * Declared outside the constructor, so it is left out of equals, hashCode, toString and the
     * parcel, and it is false again after unparceling.
     */
    var selected = false

    // codeType is parceled as its ordinal
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader)?.let { CodeType.values()[it as Int] },
            parcel.createTypedArrayList(CardPriceItem.CREATOR),
            parcel.readString())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(cardTypeName)
        writeString(cardTypeCode)
        // The Parcel constructor indexes CodeType.values() with this ordinal, so reordering enum
        // constants changes what parceled data means. A null codeType writes null and reads back
        // as null.
        writeValue(codeType?.ordinal)
        // A null list is written as a null marker, so createTypedArrayList reads it back as null.
        writeTypedList(cardPriceList)
        writeString(logoUrl)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CardTypeItem> {
            override fun createFromParcel(source: Parcel): CardTypeItem = CardTypeItem(source)
            override fun newArray(size: Int): Array<CardTypeItem?> = arrayOfNulls(size)
        }
    }
}
