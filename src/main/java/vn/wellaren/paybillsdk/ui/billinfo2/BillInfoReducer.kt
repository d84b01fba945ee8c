/*
 * Maps each BillInfoAction to the next BillInfoViewState for the Store. Only Success changes
 * state, by copying its PaybillWrapper into the current state. Every other action returns the
 * current state unchanged, so anything they cause happens outside reduce.
 */
package vn.wellaren.paybillsdk.ui.billinfo2

import vn.wellaren.paybillsdk.ui.base.Store

class BillInfoReducer : Store.Reducer<BillInfoAction, BillInfoViewState> {

    override fun reduce(
        action: BillInfoAction,
        currentState: BillInfoViewState
    ): BillInfoViewState {
        // The when has no else branch, so it must cover every subtype of the sealed class; adding
        // a BillInfoAction fails to compile until it gets a branch here. A Success with a null
        // wrapper clears the stored wrapper.
        return when (action) {
            BillInfoAction.AmountInput -> {
                currentState
            }
            is BillInfoAction.SelectItem -> currentState
            BillInfoAction.OfflineInput -> currentState
            BillInfoAction.RuleUnknown -> currentState
            BillInfoAction.Continue -> currentState
            BillInfoAction.Close -> currentState
            is BillInfoAction.PaymentResult -> currentState
            is BillInfoAction.Success -> currentState.copy(paybillWrapper = action.paybillWrapper)
            //todo: xem coi tra ve cai nao
            is BillInfoAction.Failure -> {
                currentState
            }
        }
    }

}
