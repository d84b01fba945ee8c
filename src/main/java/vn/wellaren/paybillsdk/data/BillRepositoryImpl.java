/*
 * Implements BillRepository on top of the Retrofit WellarenService. Each remote method builds a
 * request, sends it, and narrows the Response envelope into data or a typed exception. Settings,
 * query and wrap first pass through ErrorCheckTransformer, while order info goes straight to its
 * own code check. The only stored state is the application context, which is handed to
 * QueryBillErrorMapper, and filterPaymentMethods works purely on its arguments.
 */
package vn.wellaren.paybillsdk.data;

import android.content.Context;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import vn.wellaren.paybillsdk.data.exception.EmptyWellarenException;
import vn.wellaren.paybillsdk.data.exception.WellarenException;
import vn.wellaren.paybillsdk.data.mapper.ProviderErrorMapper;
import vn.wellaren.paybillsdk.data.mapper.QueryBillErrorMapper;
import vn.wellaren.paybillsdk.data.mapper.SettingsMapper;
import vn.wellaren.paybillsdk.data.model.Bill;
import vn.wellaren.paybillsdk.data.model.PaybillWrapper;
import vn.wellaren.paybillsdk.data.model.Settings;
import vn.wellaren.paybillsdk.data.model.request.PaybillOrderInfoRequest;
import vn.wellaren.paybillsdk.data.model.request.QueryBillRequest;
import vn.wellaren.paybillsdk.data.model.request.Request;
import vn.wellaren.paybillsdk.data.model.request.WrapBillsRequest;
import vn.wellaren.paybillsdk.data.model.response.PaybillOrderInfoResponse;
import vn.wellaren.paybillsdk.data.model.response.QueryBillResponse;
import vn.wellaren.paybillsdk.data.model.response.Response;
import vn.wellaren.paybillsdk.data.service.ApiTransformer;
import vn.wellaren.paymentsdk.data.model.PaymentMethod;

/**
 * Chains every service call through ApiTransformer and then maps response codes to typed
 * WellarenException errors.
 */
public class BillRepositoryImpl implements BillRepository {
    private final Context context;
    private final WellarenService wellarenService;

    public BillRepositoryImpl(Context context, WellarenService wellarenService) {
        // Keeping the application context means the repository does not hold on to the caller's
        // shorter-lived context.
        this.context = context.getApplicationContext();
        this.wellarenService = wellarenService;
    }

    @Override
    public Single<Settings> fetchSettings() {
        // ErrorCheckTransformer turns code 1815 into EmptyWellarenException before SettingsMapper
        // sees the response.
        return wellarenService.getSettings(new Request())
                .compose(new ApiTransformer<>())
                .compose(new ErrorCheckTransformer<Settings>())
                .flatMap(new SettingsMapper());
    }

    @Override
    public Single<PaybillOrderInfoResponse> fetchOrderInfo(String orderNumber) {
        PaybillOrderInfoRequest request = new PaybillOrderInfoRequest(orderNumber);
        // Without ErrorCheckTransformer, code 1815 here becomes WellarenException.create(1815)
        // rather than EmptyWellarenException.
        return wellarenService.getOrderInfo(request)
                .compose(new ApiTransformer<>())
                .flatMap(new Function<Response<PaybillOrderInfoResponse>, SingleSource<? extends PaybillOrderInfoResponse>>() {
                    @Override
                    public SingleSource<? extends PaybillOrderInfoResponse> apply(Response<PaybillOrderInfoResponse> response) {
                        // Only code 0 with data succeeds. Any other code, or missing data, fails
                        // with WellarenException.create(code).
                        if (response.getCode() != 0 || response.getData() == null) {
                            return Single.error(WellarenException.create(response.getCode()));
                        }
                        return Single.just(response.getData());
                    }
                });
    }

    @Override
    public Single<QueryBillResponse> queryBill(String serviceId, String providerId, String customerId, String note, String extraField) {
        // customerId also becomes the user id in QueryBillErrorMapper's invalid-user message, and
        // providerId selects provider-specific errors in both mappers.
        QueryBillRequest request = QueryBillRequest.Companion.create(serviceId, providerId, customerId, note, extraField);
        // Order matters here. ErrorCheckTransformer raises EmptyWellarenException for 1815,
        // QueryBillErrorMapper maps the other codes, and ProviderErrorMapper then sees every
        // upstream error, including that one.
        return wellarenService.query(request)
                .compose(new ApiTransformer<>())
                .compose(new ErrorCheckTransformer<QueryBillResponse>())
                .flatMap(new QueryBillErrorMapper(context, customerId, providerId))
                .onErrorResumeNext(new ProviderErrorMapper(providerId));
    }

    @Override
    public Single<Response<PaybillWrapper>> wrapBills(List<Bill> selectedBills, double discount, double fee, double money) {
        // The last amount sent is fee plus money, while discount goes separately: fee 5000 and
        // money 100000 send 105000.
        WrapBillsRequest request = WrapBillsRequest.Companion.create(selectedBills, discount, fee, fee + money);
        return wellarenService.wrap(request)
                .compose(new ApiTransformer<>())
                .compose(new ErrorCheckTransformer<PaybillWrapper>())
                .flatMap(new Function<Response<PaybillWrapper>, SingleSource<? extends Response<PaybillWrapper>>>() {
                    @Override
                    public SingleSource<? extends Response<PaybillWrapper>> apply(Response<PaybillWrapper> response) {
                        // Codes 0 and 10501 both count as success when data is present, and the
                        // whole Response is emitted so the caller can still read which code came
                        // back. Code 1815 never gets here, having already failed as
                        // EmptyWellarenException.
                        if (!((response.getCode() == 0
                                || response.getCode() == 10501) && response.getData() != null)) {
                            return Single.error(WellarenException.create(response.getCode()));
                        }
                        return Single.just(response);
                    }
                });
    }

    @Override
    public List<PaymentMethod> filterPaymentMethods(List<PaymentMethod> secondarySettingsPaymentMethods, List<PaymentMethod> requestedPaymentMethods) {
        List<PaymentMethod> filteredMethods = new ArrayList<>();
        // With no first list, the second list itself is returned, or a new empty list when both
        // are null.
        if (secondarySettingsPaymentMethods == null) {
            return requestedPaymentMethods == null ? filteredMethods : requestedPaymentMethods;
        }
        // With no second list, the first list is returned unfiltered.
        if (requestedPaymentMethods == null) {
            return secondarySettingsPaymentMethods;
        }
        // Keeps the non-null entries of the first list that the second contains by equals, in the
        // first list's order and with duplicates kept: [A, B, null, C] against [C, A] gives [A,
        // C].
        for (PaymentMethod paymentMethod: secondarySettingsPaymentMethods) {
            if (paymentMethod != null && requestedPaymentMethods.contains(paymentMethod)) {
                filteredMethods.add(paymentMethod);
            }
        }
        return filteredMethods;
    }

    /**
     * Fails any response with code 1815 as EmptyWellarenException, whatever its data. All other
     * responses pass through unchanged.
     */
    private static class ErrorCheckTransformer<T> implements SingleTransformer<Response<T>, Response<T>> {
        @Override
        public SingleSource<Response<T>> apply(Single<Response<T>> upstream) {
            // Mappers placed after this step never see code 1815.
            return upstream.flatMap(new Function<Response<T>, SingleSource<? extends Response<T>>>() {
                @Override
                public SingleSource<? extends Response<T>> apply(Response<T> response) {
                    if (response.getCode() == 1815) {
                        return Single.error(new EmptyWellarenException());
                    }
                    return Single.just(response);
                }
            });
        }
    }
}
