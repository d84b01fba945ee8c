/*
 * Holds one price entry that Gson fills from JSON keys named in @SerializedName and that passes
 * between Android components as a Parcelable. The Parcel constructor reads the five fields in the
 * same order writeToParcel writes them. The primary constructor is private, so withQuantity builds
 * variants of an existing item.
 */
package vn.wellaren.paycodesdk.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CardPriceItem private constructor(
        @Expose
        @SerializedName("ProductID")
        private val productId: Long? = null,

        @Expose
        @SerializedName("Price")
        val price: String? = null,

        @Expose
        @SerializedName("Quantity")
        val quantity: Int? = null,

        @Expose
        @SerializedName("DiscountedPrice")
        val discountedPrice: Double? = null,

        @Expose
        @SerializedName("Package")
        val `package`: Int? = null
) : Parcelable {
    /**
     * readValue returns the boxed value or null as written, so a missing number stays null rather
     * than becoming zero.
     */
    constructor(source: Parcel) : this(
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readValue(Double::class.java.classLoader) as Double?,
            source.readValue(Int::class.java.classLoader) as Int?
    )

    override fun describeContents() = 0

    /**
     * writeValue tags each value with its type so nulls survive, and any reordering here must also
     * be made in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(productId)
        writeString(price)
        writeValue(quantity)
        writeValue(discountedPrice)
        writeValue(`package`)
    }

    companion object {

        @JvmStatic
        fun withQuantity(item: CardPriceItem, quantity: Int?): CardPriceItem {
            return CardPriceItem(item.productId, item.price, quantity, item.discountedPrice, item.`package`)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<CardPriceItem> = object : Parcelable.Creator<CardPriceItem> {
            override fun createFromParcel(source: Parcel): CardPriceItem =
                    CardPriceItem(source)

            override fun newArray(size: Int): Array<CardPriceItem?> = arrayOfNulls(size)
        }
    }
}
