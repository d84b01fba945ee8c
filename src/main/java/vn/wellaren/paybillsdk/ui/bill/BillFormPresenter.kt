/*
 * Connects the bill-query screen's UI event streams to a use case and a state store that begins at
 * BillQueryState.empty. In attachView, each view stream becomes an observable that either maps
 * straight to a BillQueryAction or reads store.state at the moment of the event to choose an
 * interactor call. All of these streams go to bindActions, and its callback hands each state to
 * view.showState. Service and provider loading waits until the state holds a non-empty service
 * list from its settings.
 */
package vn.wellaren.paybillsdk.ui.bill

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import vn.wellaren.core.service.ProgressService
import vn.wellaren.paybillsdk.ui.base.BasePresenter
import vn.wellaren.paybillsdk.ui.base.Store
import vn.wellaren.paybillsdk.ui.billform.state.BillQueryAction
import vn.wellaren.paybillsdk.ui.billform.state.BillQueryReducer
import vn.wellaren.paybillsdk.ui.billform.state.BillQueryState

class BillFormPresenter(
    private val interactor: BillQueryUseCase,
    reducer: BillQueryReducer,
    private val progressService: ProgressService
) : BasePresenter<BillQueryView, BillQueryState, BillQueryAction>() {

    init {
        // The store is created here so that store.state can already be read once attachView
        // subscribes.
        store = Store.create(reducer, BillQueryState.empty)
    }

    override fun attachView(view: BillQueryView) {
        super.attachView(view)

        // With switchMap, a newer config event cancels a load that is still running. The filter
        // stops any reload once the state already has a userConfig.
        val loadUserConfig = view.userConfigEvents.switchMap { config ->
            Observable.just(store.state)
                .filter { it.userConfig == null }
                .switchMap { interactor.loadUserConfig(config, progressService) }
        }

        // State is read at click time, and the filter drops clicks while services are null or
        // empty, so the later requireNotNull is only reached with settings present.
        val loadServices = view.serviceLayoutClicks.map { store.state }
            .filter { !it.settings?.payBillSetting?.services.isNullOrEmpty() }
            .switchMap { interactor.loadServices(requireNotNull(it.settings?.payBillSetting).services) }

        val selectService = view.serviceClicks
            .switchMap { service ->
                Observable.just(store.state).flatMap { interactor.selectService(service) }
            }

        // Loads the providers once a service is chosen and filled in, otherwise reloads the services
        val loadProviders = view.providerLayoutClicks
            .switchMap {
                Observable.just(store.state)
                    .filter { !it.settings?.payBillSetting?.services.isNullOrEmpty() }
                    .switchMap { state ->
                        val currentService = state.currentService
                        // The pair holds the service first and the provider second, as queryBill
                        // also reads it.
                        val selectedService = state.lastSelectedPair?.first
                        // `it` is the emitted click flag; providers load only when it is true
                        // and both the current and the selected service are set.
                        return@switchMap if (currentService != null && selectedService != null && it)
                            interactor.loadProviders(selectedService, currentService)
                        else
                            interactor.loadServices(requireNotNull(state.settings?.payBillSetting).services)
                    }
            }

        val setProvider = view.providerClicks.map {
            BillQueryAction.SetProvider(it)
        }

        // Validity events move to the Android main thread before they become SetValid actions.
        val setValid = view.formValidity.observeOn(AndroidSchedulers.mainThread())
            .map {
                BillQueryAction.SetValid(it)
            }

        val setCustomerCode = view.customerCodeChanges.map {
            BillQueryAction.SetCustomerCode(it)
        }

        val setExtraField = view.extraFieldChanges.map {
            BillQueryAction.SetExtraField(it)
        }

        val queryBill = view.queryClicks.map { store.state }
            .switchMap {
                // Calling toString on null yields the text "null", so a missing service, provider,
                // customer code or extra field is sent as that word.
                interactor.queryBill(it.lastSelectedPair?.first?.serviceId.toString(),
                    it.lastSelectedPair?.second?.providerId.toString(),
                    it.customerCode.toString(),
                    "",
                    it.extraField.toString())
                    .compose(progressService.applyObservableLoading())
            }

        // flatMap lets concurrent logo requests all finish instead of cancelling earlier ones.
        val loadLogo = view.imageRequests.flatMap { interactor.loadLogo(it.first, it.second) }

        val queryBillById = view.billClicks.switchMap { bill ->
            Observable.just(store.state).switchMap {
                // Unlike queryBill, the nullable ids and extraField are passed on unchanged,
                // without toString.
                interactor.queryBillForBill(it.lastSelectedPair?.first?.serviceId,
                    it.lastSelectedPair?.second?.providerId,
                    bill,
                    it.extraField)
                    .compose(progressService.applyObservableLoading())
            }
        }

        bindActions(
            listOf(
                loadUserConfig,
                loadServices,
                selectService,
                loadProviders,
                setProvider,
                setValid,
                setCustomerCode,
                setExtraField,
                queryBill,
                loadLogo,
                queryBillById
            )
        ) {
            // Every state produced from the bound actions is rendered on the view.
            view.showState(it)
        }
    }
}
