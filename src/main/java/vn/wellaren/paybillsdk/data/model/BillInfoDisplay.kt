/*
 * Bill display data, a title plus a list of rows, that Gson fills from JSON and that can be
 * written to and restored from a Parcel.
 */
package vn.wellaren.paybillsdk.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BillInfoDisplay(
    @SerializedName("RowDisplays") @Expose val rowDisplays: List<RowDisplay>? = null,
    @SerializedName("Title") @Expose val title: String? = null
) : Parcelable {
    /**
     * Reads the row list first and the title second, the order writeToParcel writes them; changing
     * one order without the other misreads the parcel.
     */
    constructor(source: Parcel) : this(
        source.createTypedArrayList(RowDisplay.CREATOR),
        source.readString()
    )

    constructor(list: List<RowDisplay>?) : this(list, null)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeTypedList(rowDisplays)
        writeString(title)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BillInfoDisplay> = object : Parcelable.Creator<BillInfoDisplay> {
            override fun createFromParcel(source: Parcel): BillInfoDisplay = BillInfoDisplay(source)
            override fun newArray(size: Int): Array<BillInfoDisplay?> = arrayOfNulls(size)
        }
    }
}
