/*
 * Implements PaycodeDataSource by forwarding each call to the Retrofit PaycodeService. Settings
 * and order info are unwrapped from their BasePaycodeResponse envelope, while the wrapper response
 * is passed through whole for the caller to handle.
 */
package vn.wellaren.paycodesdk.data.service

import vn.wellaren.paycodesdk.data.io.BasePaycodeRequest
import vn.wellaren.paycodesdk.data.io.BasePaycodeResponse
import vn.wellaren.paycodesdk.data.io.GetOrderInfoBasePaycodeRequest
import vn.wellaren.paycodesdk.data.io.GetOrderInfoResponse
import vn.wellaren.paycodesdk.data.io.WrapperPaycodeBasePaycodeRequest
import vn.wellaren.paycodesdk.data.io.WrapperPaycodeResponse
import vn.wellaren.paycodesdk.data.model.PayCodeInfo

class PaycodeRepository(
    private var api: PaycodeService
) : PaycodeDataSource {

    override suspend fun getSettings(): PayCodeInfo {
        // getSettings takes no caller input, so it sends a default BasePaycodeRequest as the body.
        return api.getSettings(BasePaycodeRequest()).unwrap()
    }

    override suspend fun wrapPaycodeInfo(request: WrapperPaycodeBasePaycodeRequest): BasePaycodeResponse<WrapperPaycodeResponse> {
        return api.wrapPaycodeInfo(request)
    }

    override suspend fun getOrderInfo(request: GetOrderInfoBasePaycodeRequest): GetOrderInfoResponse {
        return api.getOrderInfo(request).unwrap()
    }
}
