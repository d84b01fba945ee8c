package vn.wellaren.paybillsdk.ui.billinfo;

import io.reactivex.Observable;

import kotlin.Pair;

import vn.wellaren.paybillsdk.data.model.Bill;
import vn.wellaren.paybillsdk.ui.base.BaseView;
import vn.wellaren.paybillsdk.ui.billinfo2.BillInfoViewState;
import vn.wellaren.paymentsdk.data.model.ResponseObject;

/**
 * Exposes user events as Observables; showState is the only method that pushes state into the
 * view.
 */
public interface BillInfoView extends BaseView {
    Observable<Pair<Integer, ResponseObject>> getPaymentResult();

    Observable<WrapBills> getPayRequests();

    void showState(BillInfoViewState state);

    Observable<Boolean> getContinueClicks();

    Observable<Pair<Bill, Integer>> getBillSelections();
}
