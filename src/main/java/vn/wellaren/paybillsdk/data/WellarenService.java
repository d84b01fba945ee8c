/*
 * Retrofit declaration of the pay bill endpoints. Each method POSTs its request object as the body
 * and returns a Single that emits the parsed Response envelope once. Settings come from the v2 API
 * and the other calls from v1. Callers still have to inspect the envelope's code, since a non-zero
 * code arrives as a normal emission.
 */
package vn.wellaren.paybillsdk.data;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.POST;

import vn.wellaren.paybillsdk.data.model.PaybillWrapper;
import vn.wellaren.paybillsdk.data.model.Settings;
import vn.wellaren.paybillsdk.data.model.request.PaybillOrderInfoRequest;
import vn.wellaren.paybillsdk.data.model.request.QueryBillRequest;
import vn.wellaren.paybillsdk.data.model.request.Request;
import vn.wellaren.paybillsdk.data.model.request.WrapBillsRequest;
import vn.wellaren.paybillsdk.data.model.response.PaybillOrderInfoResponse;
import vn.wellaren.paybillsdk.data.model.response.QueryBillResponse;
import vn.wellaren.paybillsdk.data.model.response.Response;

public interface WellarenService {
    @POST("/sdkapi/v2/paybill/getsettings")
    Single<Response<Settings>> getSettings(@Body Request request);

    @POST("/sdkapi/v1/paybill/GetOrderInfo")
    Single<Response<PaybillOrderInfoResponse>> getOrderInfo(@Body PaybillOrderInfoRequest request);

    @POST("/sdkapi/v1/paybill/query")
    Single<Response<QueryBillResponse>> query(@Body QueryBillRequest request);

    @POST("/sdkapi/v1/paybill/wrapper")
    Single<Response<PaybillWrapper>> wrap(@Body WrapBillsRequest request);
}
