package vn.wellaren.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Envelope of every reply: {"Code": int, "Message": string|null, "Data": T}. Code 0 is success.
 */
open class WellarenResponse<T> {
    @Expose
    @SerializedName("Code")
    var code: Int = 0

    @Expose
    @SerializedName("Message")
    var message: String? = null

    @Expose
    @SerializedName("Data")
    var data: T? = null
}
