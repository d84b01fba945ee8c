package vn.wellaren.paybillsdk.ui.billinfo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import vn.wellaren.core.service.ProgressService
import vn.wellaren.paybillsdk.ui.base.BasePresenter
import vn.wellaren.paybillsdk.ui.base.Store
import vn.wellaren.paybillsdk.ui.billinfo2.BillInfoAction
import vn.wellaren.paybillsdk.ui.billinfo2.BillInfoReducer
import vn.wellaren.paybillsdk.ui.billinfo2.BillInfoViewState
import vn.wellaren.paymentsdk.data.model.ResponseObject

class BillInfoPresenter constructor(
    private val interactor: BillInfoInteractor,
    reducer: BillInfoReducer,
    private val progressService: ProgressService
) : BasePresenter<OfflineView, BillInfoViewState, BillInfoAction>() {

    init {
        store = Store.create(reducer, BillInfoViewState.EMPTY)
    }

    override fun attachView(view: OfflineView) {
        super.attachView(view)
        // resolveRule always returns a Single.just, so each selection yields exactly one action.
        val billSelectionsAction = view.billSelections.observeOn(AndroidSchedulers.mainThread())
            .flatMap { interactor.resolveRule(it.first, it.second).toObservable() }

        val fieldSelectionsAction = view.fieldSelections
            .switchMapSingle { interactor.payBills(it).compose(progressService.applySingleLoading()) }

        // The checked value is discarded; every change emits Idle.
        val inputFieldResultAction = view.allCheckedChanges.map(LoadingMapper)
        val paymentResultAction = view.paymentResult.map(ResultMapper).observeOn(AndroidSchedulers.mainThread())

        bindActions(listOf(
            fieldSelectionsAction,
            inputFieldResultAction,
            billSelectionsAction,
            paymentResultAction)
        ) { view.setServiceType(it) }
    }

    private object LoadingMapper : Function<Boolean, BillInfoAction.Idle> {
        override fun apply(it: Boolean) = BillInfoAction.Idle
    }

    private object ResultMapper : Function<Pair<Int, ResponseObject>, BillInfoAction.PaymentResult> {
        override fun apply(it: Pair<Int, ResponseObject>) = BillInfoAction.PaymentResult(it)
    }
}
