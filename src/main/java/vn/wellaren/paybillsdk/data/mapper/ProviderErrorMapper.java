/*
 * Serves as the onErrorResumeNext function of the bill query chain. It receives whatever error the
 * earlier steps raised and decides which error the caller finally sees, with the provider id fixed
 * at construction picking the replacement.
 */
package vn.wellaren.paybillsdk.data.mapper;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import vn.wellaren.paybillsdk.data.exception.BillLockedBtException;
import vn.wellaren.paybillsdk.data.exception.BillLockedCntaException;
import vn.wellaren.paybillsdk.data.exception.BillLockedCntdException;
import vn.wellaren.paybillsdk.data.exception.BillLockedPfException;
import vn.wellaren.paybillsdk.data.exception.EmptyWellarenException;
import vn.wellaren.paybillsdk.data.exception.WellarenException;
import vn.wellaren.paybillsdk.data.model.response.QueryBillResponse;

/**
 * Fallback for bill queries that always emits an error. It only replaces EmptyWellarenException,
 * which comes from code 1815, with a lock error for providers BT, PF, CNTA and CNTD. Every other
 * error or provider passes through unchanged.
 */
public class ProviderErrorMapper implements Function<Throwable, SingleSource<? extends QueryBillResponse>> {
    private final String providerId;

    public ProviderErrorMapper(String providerId) {
        this.providerId = providerId;
    }

    @Override
    public SingleSource<? extends QueryBillResponse> apply(Throwable throwable) {
        if (throwable instanceof EmptyWellarenException) {
            WellarenException exception;
            // providerId must be non-null on this path, since a switch on a null String throws
            // NullPointerException.
            switch (providerId) {
                case "BT":
                    exception = new BillLockedBtException();
                    break;
                case "PF":
                    exception = new BillLockedPfException();
                    break;
                case "CNTA":
                    exception = new BillLockedCntaException();
                    break;
                case "CNTD":
                    exception = new BillLockedCntdException();
                    break;
                // Unlisted providers keep the original EmptyWellarenException.
                default:
                    return Single.error(throwable);
            }
            return Single.error(exception);
        }
        // Errors of any other type, including the typed ones from QueryBillErrorMapper, are
        // re-emitted as they are.
        return Single.error(throwable);
    }
}
