/*
 * Lists the order states a paybill can have, each with an integer code. Gson maps the JSON strings
 * "1" to "4" onto these constants, while fromCode maps its own set of integers.
 */
package vn.wellaren.paybillsdk.data.type

import com.google.gson.annotations.SerializedName

enum class PaybillOrderStatus (val code: Int) {
    @SerializedName("1")
    PAID(1),

    @SerializedName("2")
    UNKNOWN(2),

    @SerializedName("3")
    FAILURE(3),

    @SerializedName("4")
    PROCESSING(4);

    companion object {
        fun fromCode(code: Int): PaybillOrderStatus {
            return when (code) {
                -1 -> FAILURE
                0 -> PAID
                1 -> UNKNOWN
                else -> throw IllegalArgumentException()
            }
        }
    }
}
