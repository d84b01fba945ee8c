/*
 * Bill holds one bill's details: the Gson annotations map each field to its capitalised JSON key,
 * and Parcelable lets a Bill be passed between Android components. Writing and reading form a
 * pair: writeToParcel writes every field in declaration order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order. A Parcel stores no field names, so the two
 * lists must match one for one. @JvmOverloads gives Java callers constructor overloads that fill
 * the trailing fields with their defaults.
 */
package vn.wellaren.paybillsdk.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The Bill Info item
 *
 * @property restrictPaymentMethod Can be null
 * @property duplicatedBillItemName Bill item name or may be null
 * @property note Note or may be null
 */
data class Bill @JvmOverloads constructor(

        @Expose
        @SerializedName("Address")
        val address: String? = null,

        @Expose
        @SerializedName("Area")
        val area: String? = null,

        @Expose
        @SerializedName("BillId")
        val billId: String? = null,

        @Expose
        @SerializedName("BusinessName")
        val businessName: String? = null,

        @Expose
        @SerializedName("BusinessOrderNo")
        val businessOrderNo: String? = null,

        @Expose
        @SerializedName("BusinessUrl")
        val businessUrl: String? = null,

        @Expose
        @SerializedName("CustomerId")
        val customerId: String? = null,

        @Expose
        @SerializedName("CustomerName")
        val customerName: String? = null,

        @Expose
        @SerializedName("DisplayName")
        val duplicatedBillItemName: String? = null,

        @Expose
        @SerializedName("EcommerceDesc")
        val ecommerceDesc: String? = null,

        @Expose
        @SerializedName("ExpiredDate")
        val expiredDate: String? = null,

        @Expose
        @SerializedName("FromShippingDay")
        val fromShippingDay: Int = 0,

        @Expose
        @SerializedName("InfoEx")
        val infoEx: String? = null,

        @Expose
        @SerializedName("IsPrepaid")
        val isPrepaid: Boolean = false,

        @Expose
        @SerializedName("MoneyAmount")
        val moneyAmount: Double = 0.0,

        @Expose
        @SerializedName("Month")
        val month: String? = null,

        @Expose
        @SerializedName("MonthAmount")
        val monthAmount: Int = 0,

        @Expose
        @SerializedName("Note")
        val note: String? = null,

        @Expose
        @SerializedName("PaymentFee")
        val paymentFee: Double = 0.0,

        @Expose
        @SerializedName("PaymentRange")
        val paymentRange: String? = null,

        @Expose
        @SerializedName("ProviderId")
        val providerId: String? = null,

        @Expose
        @SerializedName("ProviderName")
        val providerName: String? = null,

        @Expose
        @SerializedName("ServiceId")
        val serviceId: String? = null,

        @Expose
        @SerializedName("ServiceName")
        val serviceName: String? = null,

        @Expose
        @SerializedName("ShippingDateNum")
        val shippingDateNum: Int = 0,

        @Expose
        @SerializedName("RestrictPaymentMethod")
        val restrictPaymentMethod: Int? = null,

        @Expose
        @SerializedName("MonthDesc")
        val monthDescription: String? = null

) : Parcelable {

    /**
     * Constructor with Parcel parameter
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readString(),
            source.readInt() == 1,
            source.readDouble(),
            source.readString(),
            source.readInt(),
            source.readString(),
            source.readDouble(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readValue(Int::class.java.classLoader) as Int?, /* restrictPaymentMethod may be null */
            source.readString()
    )

    // Returning 0 declares that the parcel holds no file descriptors, since every field is a
    // string, number, boolean or boxed Int.
    override fun describeContents(): Int {
        return 0
    }

    // Each write here must line up, by position and by type, with the matching read in the Parcel
    // constructor. If two adjacent strings were swapped, no error would be raised and the values
    // would land in each other's fields.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(address)
        dest.writeString(area)
        dest.writeString(billId)
        dest.writeString(businessName)
        dest.writeString(businessOrderNo)
        dest.writeString(businessUrl)
        dest.writeString(customerId)
        dest.writeString(customerName)
        dest.writeString(duplicatedBillItemName)
        dest.writeString(ecommerceDesc)
        dest.writeString(expiredDate)
        dest.writeInt(fromShippingDay)
        dest.writeString(infoEx)
        // The constructor reads this back with == 1, so true is stored as 1 and false as 0.
        dest.writeInt(if (isPrepaid) 1 else 0)
        // Writes moneyAmount as a double, which the constructor reads back with readDouble.
        dest.writeDouble(moneyAmount)
        dest.writeString(month)
        dest.writeInt(monthAmount)
        dest.writeString(note)
        // Writes paymentFee as a double in the matching slot of the constructor, where readDouble
        // restores it.
        dest.writeDouble(paymentFee)
        dest.writeString(paymentRange)
        dest.writeString(providerId)
        dest.writeString(providerName)
        dest.writeString(serviceId)
        dest.writeString(serviceName)
        dest.writeInt(shippingDateNum)
        // writeValue writes a type tag ahead of the value, so a null restrictPaymentMethod is
        // preserved, which writeInt could not do. The constructor reads it with readValue and
        // casts the result to Int?.
        dest.writeValue(restrictPaymentMethod)
        // This is the last slot, so a new field must be appended here and also at the same
        // position in the Parcel constructor.
        dest.writeString(monthDescription)
    }

    // @JvmField exposes CREATOR as a plain static field on Bill, which is where Android's
    // Parcelable machinery looks for it.
    companion object {
        /**
         * A Creator object provide to create original Object from Parcel object
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<Bill> {
            override fun createFromParcel(source: Parcel): Bill {
                // Uses the Parcel constructor, which consumes the values in the order that
                // writeToParcel produced them.
                return Bill(source)
            }

            override fun newArray(size: Int): Array<Bill?> {
                // Returns an array of the requested size with every slot set to null, typed as
                // Bill? to allow the empty entries.
                return arrayOfNulls(size)
            }
        }

    }
}
