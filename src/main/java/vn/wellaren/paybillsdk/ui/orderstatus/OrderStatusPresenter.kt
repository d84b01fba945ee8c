/*
 * Presenter for the order status screen that feeds actions from the view and OrderStatusInteractor
 * into a Store and shows each new state. The store is built in init from PaybillResultReducer and
 * the DEFAULT state, and attachView then passes five action streams to bindActions. The order-id
 * stream starts polling runs and resumes from the stored counter. The counter stream reports the
 * countdown. The remaining view streams map done clicks, close confirmations and status updates to
 * single actions through the nested one-instance mappers.
 */
package vn.wellaren.paybillsdk.ui.orderstatus

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import vn.wellaren.paybillsdk.data.type.PaybillOrderStatus
import vn.wellaren.paybillsdk.ui.base.BasePresenter
import vn.wellaren.paybillsdk.ui.base.Store
import vn.wellaren.paybillsdk.ui.orderstatus.state.PaybillResultAction
import vn.wellaren.paybillsdk.ui.orderstatus.state.PaybillResultReducer
import vn.wellaren.paybillsdk.ui.orderstatus.state.PaybillResultViewState

internal class OrderStatusPresenter(
    private val interactor: OrderStatusInteractor,
    reducer: PaybillResultReducer
) : BasePresenter<OrderStatusView, PaybillResultViewState, PaybillResultAction>() {

    init {
        // The store has to exist before attachView, because the order-id stream reads store.state
        // when an id arrives.
        store = Store.create(reducer, PaybillResultViewState.DEFAULT)
    }

    override fun attachView(view: OrderStatusView) {
        super.attachView(view)

        // Each new order id replaces any polling run in progress. The state is read once when
        // the id arrives. Nothing starts if it already holds a result. A stored counter resumes
        // the countdown, else it runs 60 seconds.
        val actions = listOf(view.observeOrderId().switchMap { id ->
            Observable.just(store.state)
                .filter(NoResultPredicate.instance)
                .switchMap { state ->
                    interactor.observeOrderStatus(id, state.counter?.toLong() ?: 60L)
                }
                .onErrorReturn(ErrorToStateMapper.instance)
        },
            interactor.observeCounter().map(CounterMapper.instance).observeOn(AndroidSchedulers.mainThread()),
            view.observeDoneClicks().map(DoneClickMapper.instance).observeOn(AndroidSchedulers.mainThread()),
            view.observeCloseConfirmations().map(CloseConfirmMapper.instance).observeOn(AndroidSchedulers.mainThread()),
            view.observeOrderStatus().map(StatusUpdateMapper.instance).observeOn(AndroidSchedulers.mainThread())
        )

        bindActions(actions) {
            view.showState(it)
        }
    }

    /**
     * Keeps a new order id from restarting polling once the stored state has hasResult set.
     */
    private class NoResultPredicate private constructor() : Predicate<PaybillResultViewState> {
        override fun test(it: PaybillResultViewState): Boolean {
            return !it.hasResult
        }

        companion object {
            val instance = NoResultPredicate()
        }
    }

    private class ErrorToStateMapper private constructor() : Function<Throwable, PaybillResultAction> {

        /**
         * Any polling error becomes ResetAction and ends that run. The outer stream stays alive,
         * so a later order id starts a new run.
         */
        override fun apply(it: Throwable): PaybillResultAction {
            return PaybillResultAction.ResetAction
        }

        companion object {
            val instance = ErrorToStateMapper()
        }
    }

    private class CounterMapper private constructor() : Function<Int, PaybillResultAction> {

        override fun apply(it: Int): PaybillResultAction {
            return PaybillResultAction.CounterAction(it)
        }

        companion object {
            val instance = CounterMapper()
        }
    }

    /**
     * The Boolean from a done click is ignored; every click becomes CloseAction.
     */
    private class DoneClickMapper private constructor() : Function<Boolean, PaybillResultAction> {

        override fun apply(it: Boolean): PaybillResultAction {
            return PaybillResultAction.CloseAction
        }

        companion object {
            val instance = DoneClickMapper()
        }
    }

    private class CloseConfirmMapper private constructor() : Function<Boolean, PaybillResultAction> {

        override fun apply(it: Boolean): PaybillResultAction {
            return PaybillResultAction.RetryAction
        }

        companion object {
            val instance = CloseConfirmMapper()
        }
    }

    /**
     * A status pushed by the view goes straight to OrderStatusAction without the interactor's
     * mapping, so a PROCESSING status from here is not turned into ResetAction.
     */
    private class StatusUpdateMapper private constructor() : Function<PaybillOrderStatus, PaybillResultAction> {
        override fun apply(it: PaybillOrderStatus): PaybillResultAction {
            return PaybillResultAction.OrderStatusAction(it)
        }

        companion object {
            val instance = StatusUpdateMapper()
        }
    }

    companion object
}
