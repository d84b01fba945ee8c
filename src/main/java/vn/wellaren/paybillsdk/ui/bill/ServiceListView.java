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
 * Each getter returns a stream of events or state from the view. setServiceType is the only method
 * that pushes data in. The Boolean streams carry on/off toggles.
 */
public interface ServiceListView extends BaseView {

    Observable<UserConfig> getSelectedItems();

    void setServiceType(BillQueryState state);

    Observable<Bill> getBillClicks();

    Observable<Boolean> getProgressVisible();

    Observable<Service> getServiceClicks();

    Observable<String> getSearchText();

    Observable<Provider> getProviderClicks();

    Observable<Boolean> getRefreshing();

    Observable<String> getErrorMessages();

    Observable<Boolean> getEmptyState();

    Observable<Boolean> getReloadEvents();

    Observable<Pair<String, ServiceItemType>> getSearchByType();
}
