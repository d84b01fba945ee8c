/*
 * Decides which screen action a bill and an incoming rule number lead to, and sends bills for
 * payment. resolveRule narrows the rule using the bill's prepaid flag and payment range, then
 * actionForRule wraps the result in a Single of BillInfoAction. payBills calls the repository,
 * applies the RxUtils schedulers, maps the response to Success and turns any error into Failure,
 * so callers get an action rather than an error.
 */
package vn.wellaren.paybillsdk.ui.billinfo

import io.reactivex.Single
import io.reactivex.functions.Function
import vn.wellaren.paybillsdk.data.BillRepository
import vn.wellaren.paybillsdk.data.model.Bill
import vn.wellaren.paybillsdk.data.model.PaybillWrapper
import vn.wellaren.paybillsdk.data.model.response.Response
import vn.wellaren.paybillsdk.ui.billinfo2.BillInfoAction
import vn.wellaren.paybillsdk.util.RxUtils

class BillInfoInteractor constructor(
    private val apiService: BillRepository
) {

    private object ResponseMapper : Function<Response<PaybillWrapper>, BillInfoAction.Success> {
        override fun apply(it: Response<PaybillWrapper>): BillInfoAction.Success {
            return BillInfoAction.Success(it.code, it.data)
        }
    }

    private object ErrorMapper : Function<Throwable, BillInfoAction> {
        override fun apply(it: Throwable): BillInfoAction {
            return BillInfoAction.Failure(it)
        }
    }

    /**
     * Values 1 to 4 are carried into SelectItem; anything unmatched, including the -1 from
     * resolveRule, gives RuleUnknown.
     */
    private fun actionForRule(rule: Int): Single<BillInfoAction> {
        return when (rule) {
            10 -> Single.just(BillInfoAction.OfflineInput)
            1, 2, 3, 4 -> {
                Single.just(BillInfoAction.SelectItem(rule))
            }
            5 -> Single.just(BillInfoAction.AmountInput)
            6 -> Single.just(BillInfoAction.Close)
            else -> Single.just(BillInfoAction.RuleUnknown)
        }
    }

    // Non-prepaid bills keep rule 5 unless another rule matches; prepaid bills with range "1-1" get rule 4.
    fun resolveRule(bill: Bill, rule: Int): Single<BillInfoAction> {
        var intRule: Int = 5
        if (rule == 10) intRule = 10
        else if (!bill.isPrepaid && rule == 1) intRule = 1
        else if (!bill.isPrepaid && rule == 2) intRule = 2
        else if (!bill.isPrepaid && rule == 3) intRule = 3
        else if (!bill.isPrepaid && rule == 6) intRule = 6
        else if (bill.isPrepaid || rule != 5) {
            // Reached by prepaid bills with any rule except 10, and by non-prepaid bills with rule
            // 4 or an unmatched value; e.g. prepaid rule 1 with range "1-1" gives 4
            // (SelectItem(4)), while non-prepaid rule 4 gives -1 (RuleUnknown).
            intRule = if (bill.isPrepaid && !bill.paymentRange.isNullOrEmpty() &&
                bill.paymentRange.equals("1-1", true)) 4 else -1
        }
        return actionForRule(intRule)
    }

    fun payBills(wrapBills: WrapBills): Single<BillInfoAction> {
        return apiService.wrapBills(wrapBills.bills, wrapBills.discount, wrapBills.fee, wrapBills.money)
            .compose(RxUtils.applySchedulers())
            .map<BillInfoAction>(ResponseMapper)
            .onErrorReturn(ErrorMapper)
    }
}
