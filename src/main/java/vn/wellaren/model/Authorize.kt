/*
 * Gson-serialized checksum and merchant ID pair, built only through the companion create factory
 * because the constructor is private.
 */
package vn.wellaren.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Authorize
private constructor(
    @SerializedName("CheckSum") @Expose val checksum: String,
    @SerializedName("MerchantID") @Expose val merchantId: String
) {
    companion object {
        fun create(checksum: String, merchantId: String): Authorize =
            Authorize(checksum, merchantId)
    }
}
