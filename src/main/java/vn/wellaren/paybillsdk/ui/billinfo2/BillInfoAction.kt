/*
 * Defines the actions the bill-info screen's reducer handles. Every action is a BackHandler, and
 * in this sealed class only Success overrides onBackPressed, where it returns true.
 */
package vn.wellaren.paybillsdk.ui.billinfo2

import vn.wellaren.paybillsdk.data.model.PaybillWrapper
import vn.wellaren.paybillsdk.ui.base.BackHandler
import vn.wellaren.paymentsdk.data.model.ResponseObject

sealed class BillInfoAction : BackHandler {
    object Continue : BillInfoAction()
    object AmountInput : BillInfoAction()
    class SelectItem(val value: Int) : BillInfoAction()

    object OfflineInput : BillInfoAction()

    object RuleUnknown : BillInfoAction() {
    }

    object Close : BillInfoAction()

    /**
     * Carries an Int paired with the payment ResponseObject; the reducer returns the current state
     * unchanged for it.
     */
    class PaymentResult(val paymentResponse: Pair<Int, ResponseObject>) :
        BillInfoAction()

    class Success(val resultCode: Int, val paybillWrapper: PaybillWrapper?) :
        BillInfoAction() {
        override fun onBackPressed(): Boolean {
            return true
        }
    }

    class Failure(val error: Throwable) : BillInfoAction()

}
