package vn.wellaren.paybillsdk.ui.orderstatus;

import io.reactivex.Observable;

import vn.wellaren.paybillsdk.data.type.PaybillOrderStatus;
import vn.wellaren.paybillsdk.ui.base.BaseView;
import vn.wellaren.paybillsdk.ui.orderstatus.state.PaybillResultViewState;

/**
 * Order status view; its state is exposed as observable streams of loading, message, status and
 * success.
 */
public interface OrderStatusView extends BaseView {
    Observable<Boolean> observeLoading();

    Observable<String> observeMessage();

    Observable<PaybillOrderStatus> observeOrderStatus();

    Observable<Boolean> observeSuccess();

    void setPresenter(PaybillResultViewState paybillResultViewState);
}
