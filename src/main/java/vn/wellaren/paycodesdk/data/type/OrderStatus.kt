/*
 * Order statuses 1 to 4; Gson maps each one to its numeric string, and no constant stands for 0.
 */
package vn.wellaren.paycodesdk.data.type

import com.google.gson.annotations.SerializedName

enum class OrderStatus(val type: Int) {

    @SerializedName("1")
    STATUS_PAID(1),

    @SerializedName("2")
    STATUS_UNKNOWN(2),

    @SerializedName("3")
    STATUS_FAILURE(3),

    @SerializedName("4")
    STATUS_PROCESSING(4)
}
