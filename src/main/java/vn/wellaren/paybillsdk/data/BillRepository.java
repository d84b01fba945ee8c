/*
 * Declares the pay bill data operations. Fetching settings, fetching order info, querying bills
 * and wrapping selected bills each return an RxJava Single that emits a result or fails, while
 * filtering payment methods runs synchronously on the lists it is given.
 */
package vn.wellaren.paybillsdk.data;

import io.reactivex.Single;

import java.util.List;

import vn.wellaren.paybillsdk.data.model.Bill;
import vn.wellaren.paybillsdk.data.model.PaybillWrapper;
import vn.wellaren.paybillsdk.data.model.Settings;
import vn.wellaren.paybillsdk.data.model.response.PaybillOrderInfoResponse;
import vn.wellaren.paybillsdk.data.model.response.QueryBillResponse;
import vn.wellaren.paybillsdk.data.model.response.Response;
import vn.wellaren.paymentsdk.data.model.PaymentMethod;

public interface BillRepository {
    Single<Settings> fetchSettings();

    Single<PaybillOrderInfoResponse> fetchOrderInfo(String orderNumber);

    Single<QueryBillResponse> queryBill(String serviceId, String providerId, String customerId, String note, String extraField);

    Single<Response<PaybillWrapper>> wrapBills(List<Bill> selectedBills, double discount, double fee, double money);

    List<PaymentMethod> filterPaymentMethods(List<PaymentMethod> paymentMethods, List<PaymentMethod> allowedPaymentMethods);
}
