/*
 * Polls a payment order's status on one-second ticks for a limited countdown and turns each result
 * into a screen action. Each tick pushes the remaining seconds into counterSubject, which
 * observeCounter exposes as a separate stream. Every third tick asks BillRepository for the order.
 * A run ends at the first status other than PROCESSING or when the countdown runs out. The nested
 * single-instance Function and Predicate classes are the steps of that chain.
 */
package vn.wellaren.paybillsdk.ui.orderstatus

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import vn.wellaren.paybillsdk.data.BillRepository
import vn.wellaren.paybillsdk.data.model.response.PaybillOrderInfoResponse
import vn.wellaren.paybillsdk.data.type.PaybillOrderStatus
import vn.wellaren.paybillsdk.ui.orderstatus.state.PaybillResultAction

internal class OrderStatusInteractor(private val apiService: BillRepository) {

    /**
     * A BehaviorSubject, so a subscriber to observeCounter gets the latest remaining count at
     * once; every run started on this instance shares it.
     */
    private val counterSubject = BehaviorSubject.create<Int>()

    fun observeCounter(): Observable<Int> {
        return counterSubject.hide()
    }

    /**
     * With countdown 60 the ticks map to 60 down to 1. The value 60 only updates the counter, and
     * 57, 54 and so on down to 3 trigger fetches. switchMap drops a fetch still pending when the
     * next tick comes, and a failed fetch yields nothing for that tick. On timeout the last item
     * is ResetAction, and TimerStartAction(true) is emitted before the first tick.
     */
    fun observeOrderStatus(orderId: String, countdown: Long): Observable<PaybillResultAction> {
        return Observable.interval(1, TimeUnit.SECONDS)
            .take(countdown)
            .map(CountdownMapper(countdown))
            .doOnNext { counterSubject.onNext(it) }
            .skip(1)
            .switchMap {
                // Query the server on every third tick; otherwise keep reporting PROCESSING
                if (it % 3 == 0) {
                    apiService.fetchOrderInfo(orderId)
                        .subscribeOn(Schedulers.io())
                        .toObservable()
                        .map(StatusMapper.instance)
                        .onErrorResumeNext(Observable.empty())
                } else {
                    Observable.just(PaybillOrderStatus.PROCESSING)
                }
            }
            .takeUntil(NotProcessingPredicate.instance)
            .observeOn(AndroidSchedulers.mainThread())
            .map(StatusToStateMapper.instance)
            .startWith(PaybillResultAction.TimerStartAction(true))
    }

    private class CountdownMapper(private val countdown: Long) : Function<Long, Int> {
        override fun apply(it: Long): Int {
            return countdown.minus(it).toInt()
        }
    }

    private class StatusMapper private constructor() : Function<PaybillOrderInfoResponse, PaybillOrderStatus> {

        override fun apply(response: PaybillOrderInfoResponse): PaybillOrderStatus {
            return response.status
        }

        companion object {
            val instance = StatusMapper()
        }
    }

    private class NotProcessingPredicate private constructor() : Predicate<PaybillOrderStatus> {

        override fun test(it: PaybillOrderStatus): Boolean {
            return it != PaybillOrderStatus.PROCESSING
        }

        companion object {
            val instance = NotProcessingPredicate()
        }
    }

    private class StatusToStateMapper private constructor() : Function<PaybillOrderStatus, PaybillResultAction> {

        override fun apply(it: PaybillOrderStatus): PaybillResultAction {
            return when (it) {
                // PROCESSING falls into else, so each PROCESSING tick produces ResetAction.
                PaybillOrderStatus.PAID,
                PaybillOrderStatus.FAILURE,
                PaybillOrderStatus.UNKNOWN -> PaybillResultAction.OrderStatusAction(it)
                else -> PaybillResultAction.ResetAction
            }
        }

        companion object {
            val instance = StatusToStateMapper()
        }
    }
}
