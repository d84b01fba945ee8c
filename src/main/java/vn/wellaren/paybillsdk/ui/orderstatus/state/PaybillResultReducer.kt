/*
 * Maps each PaybillResultAction to the next PaybillResultViewState by copying the current state
 * with its fields changed. The when is exhaustive over the sealed class, so a new action needs a
 * branch here.
 */
package vn.wellaren.paybillsdk.ui.orderstatus.state

import vn.wellaren.paybillsdk.ui.base.Store

internal class PaybillResultReducer : Store.Reducer<PaybillResultAction, PaybillResultViewState> {

    override fun reduce(action: PaybillResultAction, currentState: PaybillResultViewState): PaybillResultViewState {
        return when (action) {
            // ResetAction returns the current state as is; it does not restore DEFAULT.
            PaybillResultAction.ResetAction -> currentState
            is PaybillResultAction.TimerStartAction -> currentState.copy(hasTimerStart = action.timerStart)
            is PaybillResultAction.OrderStatusAction -> currentState.copy(hasResult = true, orderStatus = action.orderStatus)
            is PaybillResultAction.CounterAction -> currentState.copy(counter = action.counter)
            PaybillResultAction.CloseAction -> currentState
            PaybillResultAction.RetryAction -> currentState
        }
    }
}
