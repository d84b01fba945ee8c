package vn.wellaren.paybillsdk.ui.bill;

import io.reactivex.Observable;

import kotlin.Pair;

import vn.wellaren.paybillsdk.UserConfig;
import vn.wellaren.paybillsdk.data.model.Bill;
import vn.wellaren.paybillsdk.data.model.Provider;
import vn.wellaren.paybillsdk.data.model.Service;
import vn.wellaren.paybillsdk.ui.base.BaseView;
import vn.wellaren.paybillsdk.ui.billform.state.BillQueryState;

/**
 * Each getter returns a stream of events or state from the view. showState is the only method
 * that pushes data in. The Boolean streams carry on/off toggles.
 */
public interface BillQueryView extends BaseView {

    Observable<UserConfig> getUserConfigEvents();

    void showState(BillQueryState state);

    Observable<Bill> getBillClicks();

    Observable<Boolean> getQueryClicks();

    Observable<Service> getServiceClicks();

    Observable<String> getCustomerCodeChanges();

    Observable<Provider> getProviderClicks();

    Observable<Boolean> getFormValidity();

    Observable<String> getExtraFieldChanges();

    Observable<Boolean> getProviderLayoutClicks();

    Observable<Boolean> getServiceLayoutClicks();

    Observable<Pair<String, ServiceItemType>> getImageRequests();
}
