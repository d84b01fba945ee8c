package vn.wellaren.paybillsdk.ui.orderstatus;

import io.reactivex.Observable;

import vn.wellaren.paybillsdk.data.type.PaybillOrderStatus;
import vn.wellaren.paybillsdk.ui.base.BaseView;
import vn.wellaren.paybillsdk.ui.orderstatus.state.PaybillResultViewState;

/**
 * Order status view; its state is exposed as observable streams of close confirmations, the order id,
 * statuses and done clicks.
 */
public interface OrderStatusView extends BaseView {
    Observable<Boolean> observeCloseConfirmations();

    Observable<String> observeOrderId();

    Observable<PaybillOrderStatus> observeOrderStatus();

    Observable<Boolean> observeDoneClicks();

    void showState(PaybillResultViewState paybillResultViewState);
}
