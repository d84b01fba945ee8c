/*
 * Email, the only receive channel, which Gson writes and reads as the string "2".
 */
package vn.wellaren.paycodesdk.data.type

import com.google.gson.annotations.SerializedName

enum class ReceiveType(val type: Int) {

    @SerializedName("2")
    TYPE_EMAIL(2)
}
