/*
 * Retrofit interface for the PayCode API, in which every endpoint is a suspending POST. The
 * request object is serialized as the body, and the reply is typed as BasePaycodeResponse around
 * the endpoint's payload.
 */
package vn.wellaren.paycodesdk.data.service

import retrofit2.http.Body
import retrofit2.http.POST
import vn.wellaren.paycodesdk.data.io.BasePaycodeRequest
import vn.wellaren.paycodesdk.data.io.BasePaycodeResponse
import vn.wellaren.paycodesdk.data.io.CreatePreOrderBasePaycodeRequest
import vn.wellaren.paycodesdk.data.io.GetOrderInfoBasePaycodeRequest
import vn.wellaren.paycodesdk.data.io.GetOrderInfoResponse
import vn.wellaren.paycodesdk.data.io.WrapperPaycodeBasePaycodeRequest
import vn.wellaren.paycodesdk.data.io.WrapperPaycodeResponse
import vn.wellaren.paycodesdk.data.model.CardTypeItem
import vn.wellaren.paycodesdk.data.model.PayCodeInfo

interface PaycodeService {

    /**
     * These paths start with a slash, so Retrofit resolves them against the host root of the base
     * URL and drops any path segments the base URL has.
     */
    @POST("/sdkapi/v1/PayCode/GetSettings")
    suspend fun getSettings(@Body request: BasePaycodeRequest): BasePaycodeResponse<PayCodeInfo>

    @POST("/sdkapi/v1/PayCode/Wrapper")
    suspend fun wrapPaycodeInfo(@Body request: WrapperPaycodeBasePaycodeRequest): BasePaycodeResponse<WrapperPaycodeResponse>

    /**
     * The payload is typed as Any, so the reply body is not mapped onto a specific model class.
     */
    @POST("/sdkapi/v1/PayCode/CreatePreOrder")
    suspend fun createPreOrder(@Body request: CreatePreOrderBasePaycodeRequest): BasePaycodeResponse<Any>

    @POST("/sdkapi/v1/PayCode/Values")
    suspend fun getPaycodeValues(@Body request: BasePaycodeRequest): BasePaycodeResponse<List<CardTypeItem>>

    @POST("/sdkapi/v1/PayCode/GetOrderInfo")
    suspend fun getOrderInfo(@Body request: GetOrderInfoBasePaycodeRequest): BasePaycodeResponse<GetOrderInfoResponse>
}
