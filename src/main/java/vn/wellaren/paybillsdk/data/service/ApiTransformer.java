/*
 * Applied to API Singles, turns known error codes in an otherwise successful response into typed
 * exceptions and reports lost connectivity as NetworkUnavailableException, letting every other
 * response through unchanged.
 */
package vn.wellaren.paybillsdk.data.service;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.functions.Function;

import java.net.ConnectException;
import java.net.UnknownHostException;

import vn.wellaren.paybillsdk.data.exception.WellarenException;
import vn.wellaren.paybillsdk.data.exception.DefaultErrorException;
import vn.wellaren.paybillsdk.data.exception.NetworkUnavailableException;
import vn.wellaren.paybillsdk.data.model.response.Response;

public class ApiTransformer<T> implements SingleTransformer<Response<T>, Response<T>> {
    @Override
    public SingleSource<Response<T>> apply(Single<Response<T>> upstream) {
        return upstream.flatMap(new Function<Response<T>, SingleSource<? extends Response<T>>>() {
            @Override
            public SingleSource<? extends Response<T>> apply(Response<T> t) {
                // Codes 9001 and 9026 keep the server message, while 9000 and 9002 become a
                // DefaultErrorException with none. For example, a response with code 9026 and
                // message m fails with WellarenException(m), while any other code is passed on.
                switch (t.getCode()) {
                    case 9001:
                    case 9026:
                        return Single.error(new WellarenException(t.getMessage()));
                    case 9000:
                    case 9002:
                        return Single.error(new DefaultErrorException());
                    default:
                        return Single.just(t);
                }
            }
        }).onErrorResumeNext(new Function<Throwable, SingleSource<? extends Response<T>>>() {
            @Override
            public SingleSource<? extends Response<T>> apply(Throwable throwable) {
                // This handler also sees the errors made above, but only host lookup and
                // connection failures are replaced; everything else is rethrown as is.
                if (throwable instanceof UnknownHostException || throwable instanceof ConnectException) {
                    return Single.error(new NetworkUnavailableException());
                }
                return Single.error(throwable);
            }
        });
    }
}
