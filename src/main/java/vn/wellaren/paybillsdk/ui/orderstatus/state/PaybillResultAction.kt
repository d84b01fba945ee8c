/*
 * Lists the actions dispatched to the payment result store. PaybillResultReducer turns the timer,
 * order status and counter actions into state changes and leaves reset, close and retry unchanged.
 * Counter, close and retry also implement BackHandler, and only CounterAction overrides
 * onBackPressed to return true.
 */
package vn.wellaren.paybillsdk.ui.orderstatus.state

import vn.wellaren.paybillsdk.data.type.PaybillOrderStatus
import vn.wellaren.paybillsdk.ui.base.BackHandler

internal sealed class PaybillResultAction {

    class TimerStartAction(val timerStart: Boolean) : PaybillResultAction()

    class OrderStatusAction(val orderStatus: PaybillOrderStatus) : PaybillResultAction()

    class CounterAction(val counter: Int) : PaybillResultAction(), BackHandler {
        override fun onBackPressed() = true
    }

    object ResetAction : PaybillResultAction()

    object CloseAction : PaybillResultAction(), BackHandler

    object RetryAction : PaybillResultAction(), BackHandler
}
