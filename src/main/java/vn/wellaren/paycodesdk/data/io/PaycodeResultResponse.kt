package vn.wellaren.paycodesdk.data.io

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson

import vn.wellaren.paycodesdk.data.model.PaycodeResult

class PaycodeResultResponse(
        /**
         * The type to indicate the result of the transaction
         */
        val groupType: Int,

        /**
         * The code to indicate the result of the transaction,
         * card purchase information or reason why the transaction fails
         */
        val code: Int,

        /**
         * The message to indicate the result of the transaction,
         * card purchase information or reason why the transaction fails
         */
        val message: String? = null,

        val result: PaycodeResult? = null) : Parcelable {

    override fun describeContents() = 0

    /**
     * A new Gson instance is built on every call, so avoid this in hot paths.
     */
    override fun toString(): String = Gson().toJson(this)

    /**
     * The field order here is the wire format, and createFromParcel must read in exactly the same
     * order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(groupType)
            writeInt(code)
            writeString(message)
            // The 1/0 flag lets a null result survive the round trip without writing a placeholder
            // object.
            if (result != null) {
                writeInt(1)
                result.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }
        }

    }

    class PaycodeResultResponseCreator : Parcelable.Creator<PaycodeResultResponse> {
        override fun createFromParcel(source: Parcel): PaycodeResultResponse {
            return with(source) {
                // Kotlin evaluates arguments left to right, so the reads follow the write order:
                // groupType, code, message, flag, then result.
                PaycodeResultResponse(readInt(), readInt(), readString(), if (readInt() != 0) PaycodeResult.CREATOR.createFromParcel(
                    source
                ) else null)
            }
        }

        override fun newArray(size: Int): Array<PaycodeResultResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmStatic
        fun create(
                type: Int,
                code: Int,
                message: String?,
                result: PaycodeResult?): PaycodeResultResponse {
            return PaycodeResultResponse(type, code, message, result)
        }

        @JvmField
        val CREATOR = PaycodeResultResponseCreator()
    }
}
