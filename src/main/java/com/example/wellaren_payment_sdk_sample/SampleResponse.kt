/*
 * Wraps an SDK response as an integer group type under GroupType and an optional ResponseObject
 * under Data, which may be null.
 */
package com.example.wellaren_payment_sdk_sample

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import vn.wellaren.paymentsdk.data.model.ResponseObject

data class SampleResponse(
    @Expose
    @SerializedName("GroupType")
    val groupType: Int,

    @Expose
    @SerializedName("Data")
    val data: ResponseObject?
)
