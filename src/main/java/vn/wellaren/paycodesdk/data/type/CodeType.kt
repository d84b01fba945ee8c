/*
 * Gson maps these code kinds to and from the JSON strings "0", "1" and "2".
 */
package vn.wellaren.paycodesdk.data.type

import com.google.gson.annotations.SerializedName

enum class CodeType(val type: Int) {

    @SerializedName("0")
    TYPE_DEFAULT(0),

    @SerializedName("1")
    TYPE_DAYS(1),

    @SerializedName("2")
    TYPE_MONTHS(2)
}
