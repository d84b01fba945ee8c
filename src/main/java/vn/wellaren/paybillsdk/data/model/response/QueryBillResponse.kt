/*
 * Holds a Gson-deserialized bill-query result, computes payment fees from its fee fields, and
 * passes itself between Android components as a Parcelable. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them. CREATOR hands that constructor to the
 * framework. Null numeric fields are written as 0.0, or as -1 for paymentRule, so they come back
 * non-null after unparcelling.
 */
package vn.wellaren.paybillsdk.data.model.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlin.math.ceil

import vn.wellaren.paybillsdk.data.model.Bill
import vn.wellaren.paybillsdk.data.model.BillInfoDisplay

data class QueryBillResponse @JvmOverloads constructor(
    @field:Expose @field:SerializedName("BillInfoDisplay") val billInfoDisplay: BillInfoDisplay? = null,
    @field:Expose @field:SerializedName("Bills") val bills: List<Bill>? = ArrayList(),
    @field:Expose @field:SerializedName("ConstantFee") val constantFee: Double? = 0.0,
    @field:Expose @field:SerializedName("FeeType") val feeType: Byte = 0,
    @field:Expose @field:SerializedName("MaxFee") val maxFee: Double? = 0.0,
    @field:Expose @field:SerializedName("MinFee") val minFee: Double? = 0.0,
    @field:Expose @field:SerializedName("PaymentRule") val paymentRule: Int? = 0,
    @field:Expose @field:SerializedName("Percent") val percent: Double? = 0.0,
    @field:Expose @field:SerializedName("ViewOptions") val viewOptions: String? = "",
    @field:Expose @field:SerializedName("ShopID") val shopID: String? = "",

    @field:Expose var isOffline: Boolean = false //Check billcode offline
) : Parcelable {
    /**
     * The read order mirrors writeToParcel; the final int becomes isOffline, with 1 meaning true.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<BillInfoDisplay>(BillInfoDisplay::class.java.classLoader),
            source.createTypedArrayList(Bill.CREATOR),
            source.readDouble(),
            source.readByte(),
            source.readDouble(),
            source.readDouble(),
            source.readInt(),
            source.readDouble(),
            source.readString(),
            source.readString(),
            1 == source.readInt()
    )

    /**
     * Calculate fee for un-bulk bill
     */
    fun calculateFee(totalMoney: Double): Double {
        var fee = 0.0
        // Only fee type 3 yields a fee here; any other type returns 0.0, and a null fee field
        // throws at its !! operator.
        if (feeType.toInt() == 3) {
            fee = ceil(totalMoney * percent!! + constantFee!!)
            // Example: 100000 at percent 0.01 plus constantFee 500 gives ceil(1500) = 1500, which
            // becomes 2000 if minFee is 2000; maxFee is checked only when the fee is not below
            // minFee.
            fee = if (fee < minFee!!) minFee else if (fee > maxFee!!) maxFee else fee
        }
        return fee
    }

    /**
     * Calculate fee for bulk bill
     */
    fun calculateFee(bills: List<Bill>?): Double {
        // A null or empty list gives a zero fee whatever the fee type.
        if (bills==null||bills.size==0)
            return 0.0;
        var fee: Double = 0.0
        // Type 1 adds up the paymentFee that each bill already carries.
        if (feeType.toInt() == 1) {
            for (bill in bills) {
                fee += bill.paymentFee
            }
        } else if (feeType.toInt() == 2 || feeType.toInt() == 3) {
            // Types 2 and 3 apply percent and constantFee once to the summed moneyAmount of all
            // bills.
            var totalMoney = 0.0
            for (bill in bills) {
                totalMoney += bill.moneyAmount
            }
            fee = ceil(totalMoney * percent!! + constantFee!!)
            fee = if (fee < minFee!!) minFee else fee
            // The max clamp runs after the min clamp, so if minFee exceeds maxFee the result is
            // maxFee.
            fee = if (fee > maxFee!!) maxFee else fee
        }
        return fee
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(billInfoDisplay, 0)
        dest.writeTypedList(bills)
        dest.writeDouble(constantFee ?: 0.0)
        dest.writeByte(feeType)
        dest.writeDouble(maxFee ?: 0.0)
        dest.writeDouble(minFee ?: 0.0)
        // A null paymentRule is written as -1, so it reads back as -1 rather than null.
        dest.writeInt(paymentRule ?: -1)
        dest.writeDouble(percent ?: 0.0)
        dest.writeString(viewOptions)
        dest.writeString(shopID)
        dest.writeInt((if (isOffline) 1 else 0))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QueryBillResponse> = object : Parcelable.Creator<QueryBillResponse> {
            override fun createFromParcel(source: Parcel): QueryBillResponse {
                return QueryBillResponse(source)
            }

            override fun newArray(size: Int): Array<QueryBillResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
