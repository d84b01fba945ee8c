package vn.wellaren.paycodesdk.data.io

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import vn.wellaren.paycodesdk.data.model.ModelCompanion

/**
 * No member here assigns these private fields; Gson fills them by reflection.
 */
class AuthorizeRequest {

    @SerializedName("Authorize")
    @Expose
    private var authorize: ModelCompanion? = null

    @SerializedName("RequestData")
    @Expose
    private var requestData: String? = null

    companion object
}
