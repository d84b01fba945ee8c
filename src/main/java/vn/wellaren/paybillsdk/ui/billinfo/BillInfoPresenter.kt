/*
 * Connects the view's event streams to interactor calls and passes the resulting actions, with
 * view.showState as the callback, to bindActions. The store is built in init from the reducer and
 * BillInfoViewState.EMPTY, before any view attaches. Bill selections become rule actions, and pay
 * requests become payment calls shown with a loading indicator. Continue clicks and payment
 * results map straight to actions.
 */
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
) : BasePresenter<BillInfoView, BillInfoViewState, BillInfoAction>() {

    init {
        store = Store.create(reducer, BillInfoViewState.EMPTY)
    }

    override fun attachView(view: BillInfoView) {
        super.attachView(view)
        val billSelectionsAction = view.billSelections.observeOn(AndroidSchedulers.mainThread())
            .flatMap { interactor.resolveRule(it.first, it.second).toObservable() }

        // switchMapSingle drops a payment that is still running when a new request arrives; errors
        // come back as Failure, so the stream survives them.
        val payAction = view.payRequests
            .switchMapSingle { interactor.payBills(it).compose(progressService.applySingleLoading()) }

        // The click value is discarded; every click emits Continue.
        val continueAction = view.continueClicks.map(ContinueMapper)
        // Only delivery moves to the main thread; the mapping runs on whatever thread
        // paymentResult emits on.
        val paymentResultAction = view.paymentResult.map(ResultMapper).observeOn(AndroidSchedulers.mainThread())

        bindActions(listOf(
            payAction,
            continueAction,
            billSelectionsAction,
            paymentResultAction)
        ) { view.showState(it) }
    }

    private object ContinueMapper : Function<Boolean, BillInfoAction.Continue> {
        override fun apply(it: Boolean) = BillInfoAction.Continue
    }

    private object ResultMapper : Function<Pair<Int, ResponseObject>, BillInfoAction.PaymentResult> {
        override fun apply(it: Pair<Int, ResponseObject>) = BillInfoAction.PaymentResult(it)
    }
}
