/*
 * Turns a bill query Response into either the query data or a typed exception chosen by the
 * response code. Only two outcomes succeed: code 0 with at least one bill, and code 1811, which
 * emits the same data marked as offline. Several codes build their exception from response
 * content, such as the bill list, the bill info title or the server message, or from the user id
 * given at construction. Codes with no case fall back to WellarenException.create(code).
 */
package vn.wellaren.paybillsdk.data.mapper;

import android.content.Context;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.List;

import vn.wellaren.paybillsdk.R;
import vn.wellaren.paybillsdk.data.exception.BillSelectionException;
import vn.wellaren.paybillsdk.data.exception.BillerOfflineException;
import vn.wellaren.paybillsdk.data.exception.CodeMessageException;
import vn.wellaren.paybillsdk.data.exception.InvalidServiceOrProviderIdException;
import vn.wellaren.paybillsdk.data.exception.MessageWithArgsAltException;
import vn.wellaren.paybillsdk.data.exception.MessageWithArgsException;
import vn.wellaren.paybillsdk.data.exception.MessageWithArgsOtherException;
import vn.wellaren.paybillsdk.data.exception.NoBillException;
import vn.wellaren.paybillsdk.data.exception.NoSearchingBillCustomerCodeException;
import vn.wellaren.paybillsdk.data.exception.NoSupportedServiceException;
import vn.wellaren.paybillsdk.data.exception.NoUnpaidBillException;
import vn.wellaren.paybillsdk.data.exception.WellarenException;
import vn.wellaren.paybillsdk.data.exception.QueryBillFailedException;
import vn.wellaren.paybillsdk.data.exception.ServiceNotFoundException;
import vn.wellaren.paybillsdk.data.exception.UnregisteredEvnhnEcommerceException;
import vn.wellaren.paybillsdk.data.exception.UnregisteredViettelEcommerceException;
import vn.wellaren.paybillsdk.data.exception.UnspecifiedWellarenException;
import vn.wellaren.paybillsdk.data.model.Bill;
import vn.wellaren.paybillsdk.data.model.response.QueryBillResponse;
import vn.wellaren.paybillsdk.data.model.response.Response;

public class QueryBillErrorMapper implements Function<Response<QueryBillResponse>, SingleSource<QueryBillResponse>> {
    /**
     * Put into the message for code 1808; in queryBill this is the customer id.
     */
    private final String userId;
    private final String providerId;

    public QueryBillErrorMapper(Context context, String userId, String providerId) {
        this.userId = userId;
        this.providerId = providerId;
    }

    @Override
    public SingleSource<QueryBillResponse> apply(Response<QueryBillResponse> response) {
        QueryBillResponse data = response.getData();
        int code = response.getCode();
        // Without data every code fails here, even 0 and 1811, and none of the code-specific
        // exceptions below is built.
        if (data == null) {
            return Single.error(WellarenException.create(code));
        }
        List<Bill> bills = data.getBills();
        // In queryBill, code 1815 has already failed in ErrorCheckTransformer and never reaches
        // this switch.
        switch (code) {
            case 0:
                // Code 0 with a null or empty bill list still fails, with
                // WellarenException.create(0).
                if (bills == null || bills.isEmpty()) {
                    return Single.error(WellarenException.create(response.getCode()));
                }
                return Single.just(data);
            case 1816:
                return Single.error(new QueryBillFailedException());
            case 1801:
                // Codes 1801, 1809 and 1810 read the bill info title, so their responses need
                // billInfoDisplay set; a null there throws NullPointerException inside flatMap,
                // which RxJava delivers as the error.
                return Single.error(new BillSelectionException(bills, data.getBillInfoDisplay().getTitle()));
            case 1802:
                return Single.error(new ServiceNotFoundException());
            case 1804:
                return Single.error(new InvalidServiceOrProviderIdException());
            case 1805:
                return Single.error(new CodeMessageException(code, response.getMessage()));
            case 1807:
                return Single.error(new NoUnpaidBillException());
            case 1808:
                return Single.error(new MessageWithArgsException(userId, R.string.text_exception_query_bill_invalid_user_id));
            case 1809:
                return Single.error(new MessageWithArgsOtherException(data.getBillInfoDisplay().getTitle(), R.string.text_exception_query_bill_invalid_user_id_no_unpaid_bill_found));
            case 1810:
                return Single.error(new MessageWithArgsAltException(data.getBillInfoDisplay().getTitle(), R.string.text_exception_query_bill_invalid_user_id_no_unpaid_bill_found_denied_pay_offline));
            case 1811:
                return Single.just(data)
                        .map(new Function<QueryBillResponse, QueryBillResponse>() {
                            @Override
                            public QueryBillResponse apply(QueryBillResponse response) {
                                // Sets the flag on the response's own data object, so the emitted
                                // value is that same instance.
                                response.setOffline(true);
                                return response;
                            }
                        });
            case 1812:
                // Only EVNHN and VIETTEL get their own exception; other providers fall back to the
                // generic one, and a null providerId throws NullPointerException.
                switch (providerId) {
                    case "EVNHN":
                        return Single.error(new UnregisteredEvnhnEcommerceException());
                    case "VIETTEL":
                        return Single.error(new UnregisteredViettelEcommerceException());
                    default:
                        return Single.error(WellarenException.create(code));
                }
            case 1813:
                return Single.error(new UnspecifiedWellarenException());
            case 1814:
                return Single.error(new BillerOfflineException());
            case 1819:
                return Single.error(new NoBillException());
            case 1820:
                return Single.error(new NoSearchingBillCustomerCodeException());
            case 1821:
                return Single.error(new NoSupportedServiceException());
            default:
                return Single.error(WellarenException.create(code));
        }
    }
}
