/*
 * Builds the bill query body, with Gson keys ServiceId, ProviderId, CustomerId, Note and
 * ExtraField. Callers get instances only through create, since the constructor is private.
 */
package vn.wellaren.paybillsdk.data.model.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class QueryBillRequest private constructor(
    @Expose @SerializedName("ServiceId") val serviceId: String,
    @Expose @SerializedName("ProviderId") val providerId: String,
    @Expose @SerializedName("CustomerId") val customerId: String,
    @Expose @SerializedName("Note") val note: String,
    @Expose @SerializedName("ExtraField") val extraField: String
) : Request() {

    /**
     * Month and Pin start as null and create does not set them, so serialization sees them as
     * null.
     */
    @Expose @SerializedName("Month")
    private var month: Int? = null

    @Expose @SerializedName("Pin")
    private var pin: String? = null

    companion object {
        fun create(
            serviceId: String,
            providerId: String,
            customerId: String,
            note: String,
            extraField: String
        ): QueryBillRequest {
            return QueryBillRequest(serviceId, providerId, customerId, note, extraField)
        }
    }
}
