/*
 * Defines the closed set of actions dispatched to the bill query store. BillQueryReducer matches
 * each subclass in an exhaustive when, so adding a subclass needs a new branch there. Some actions
 * carry data the reducer folds into BillQueryState. Others, such as Reset, the list setters, query
 * results and failures, leave the state unchanged and matter only to whatever else observes the
 * dispatched action. Subclasses that also implement BackHandler take part in back handling, and
 * those that override onBackPressed return true.
 */
package vn.wellaren.paybillsdk.ui.billform.state

import android.graphics.Bitmap
import vn.wellaren.paybillsdk.UserConfig
import vn.wellaren.paybillsdk.data.exception.BillSelectionException
import vn.wellaren.paybillsdk.data.model.Bill
import vn.wellaren.paybillsdk.data.model.Provider
import vn.wellaren.paybillsdk.data.model.Service
import vn.wellaren.paybillsdk.data.model.Settings
import vn.wellaren.paybillsdk.data.model.response.QueryBillResponse
import vn.wellaren.paybillsdk.ui.base.BackHandler
import vn.wellaren.paybillsdk.ui.bill.ServiceItemType

sealed class BillQueryAction {

    object Reset : BillQueryAction()

    class SetImage(val bitmap: Bitmap?, val imageType: ServiceItemType, val url: String) : BillQueryAction(), BackHandler

    class SetUserConfig(val userConfig: UserConfig) : BillQueryAction(), BackHandler {
        override fun onBackPressed() = true
    }

    class SetSettings(val settings: Settings) : BillQueryAction()

    class SetService(val service: Service?) : BillQueryAction()

    class SetProvider(val provider: Provider?) : BillQueryAction()

    class SetCustomerCode(val customerCode: String) : BillQueryAction()

    class SetExtraField(val extraField: String) : BillQueryAction()

    class SetProviders(val providers: List<Provider>?) : BillQueryAction(), BackHandler

    class SetServices(val services: List<Service>) : BillQueryAction(), BackHandler

    /**
     * Both fields start null and can only be set from inside the class, and the reducer
     * dereferences both, so a dispatched instance must have them filled.
     */
    class CacheProviderLogos protected constructor() : BillQueryAction(), BackHandler {
        var key: String? = null
            private set
        var providerLogos: List<Pair<Provider, Bitmap>>? = null
            private set

        override fun onBackPressed() = true
    }

    class SetValid(val valid: Boolean) : BillQueryAction()

    class QueryBillResult(val response: QueryBillResponse, val bill: Bill? = null) : BillQueryAction(), BackHandler

    class QueryFailure(val throwable: Throwable) : BillQueryAction(), BackHandler

    class ServiceError(val exception: BillSelectionException) : BillQueryAction(), BackHandler

    class SetServiceLogos protected constructor() : BillQueryAction(), BackHandler {
        var logos: List<Bitmap>? = null
            private set

        override fun onBackPressed() = true
    }
}
