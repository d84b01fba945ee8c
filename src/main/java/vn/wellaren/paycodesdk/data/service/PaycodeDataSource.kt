/*
 * Declares three suspending PayCode operations: fetching settings, wrapping paycode info, and
 * fetching order info. Only wrapPaycodeInfo returns the whole response envelope, while the other
 * two return only the payload.
 */
package vn.wellaren.paycodesdk.data.service

import vn.wellaren.paycodesdk.data.io.BasePaycodeResponse
import vn.wellaren.paycodesdk.data.io.GetOrderInfoBasePaycodeRequest
import vn.wellaren.paycodesdk.data.io.GetOrderInfoResponse
import vn.wellaren.paycodesdk.data.io.WrapperPaycodeBasePaycodeRequest
import vn.wellaren.paycodesdk.data.io.WrapperPaycodeResponse
import vn.wellaren.paycodesdk.data.model.PayCodeInfo

interface PaycodeDataSource {
    suspend fun getSettings(): PayCodeInfo
    suspend fun wrapPaycodeInfo(request: WrapperPaycodeBasePaycodeRequest): BasePaycodeResponse<WrapperPaycodeResponse>
    suspend fun getOrderInfo(request: GetOrderInfoBasePaycodeRequest): GetOrderInfoResponse
}
