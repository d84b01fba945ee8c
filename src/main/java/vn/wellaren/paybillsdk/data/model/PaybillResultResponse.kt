/*
 * Wraps a payment result with a group type, a code and an optional message so it can pass between
 * Android components as a Parcelable. The nested PaybillResult is written inline after a 1/0
 * presence flag and is read back through PaybillResult.CREATOR at the same position. toString
 * serializes the whole object to JSON with Gson.
 */
package vn.wellaren.paybillsdk.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson

class PaybillResultResponse(
    val groupType: Int,
    val code: Int,
    val message: String? = null,
    val result: PaybillResult? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(groupType)
        parcel.writeInt(code)
        parcel.writeString(message)
        if (result != null) {
            parcel.writeInt(1)
            // Writes the nested fields straight into this parcel rather than as a separate
            // parcelable, so createFromParcel must read them right after the flag.
            result.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<PaybillResultResponse> {
        override fun createFromParcel(parcel: Parcel): PaybillResultResponse {
            return PaybillResultResponse(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() != 0)  PaybillResult.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<PaybillResultResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return Gson().toJson(this)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<PaybillResultResponse> = Creator()

        fun create(
            groupType: Int,
            code: Int,
            message: String?,
            result: PaybillResult?
        ): PaybillResultResponse {
            return PaybillResultResponse(groupType, code, message, result)
        }
    }
}
