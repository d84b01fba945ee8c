/*
 * Wraps an Authorize value and a request-data string as a Gson-serializable request body, built
 * only through the companion factory.
 */
package vn.wellaren.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only create() assigns these private fields; Gson reads them by reflection.
 */
class AuthorizeRequest {

    @SerializedName("Authorize")
    @Expose
    private var authorize: Authorize? = null

    @SerializedName("RequestData")
    @Expose
    private var requestData: String? = null

    companion object {
        /**
         * Both parameters are non-null, so an instance built here always carries both fields
         * instead of leaving either at its null default.
         */
        fun create(authorize: Authorize, requestData: String): AuthorizeRequest =
            AuthorizeRequest().apply {
                this.authorize = authorize
                this.requestData = requestData
            }
    }
}
