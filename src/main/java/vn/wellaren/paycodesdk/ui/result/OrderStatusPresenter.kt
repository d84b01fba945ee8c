/*
 * Waits for the given time on the IO scope, then fetches the order's info and hands the response
 * to the view on the main dispatcher. Any exception from the wait, the request or the view call
 * goes to handleError.
 */
package vn.wellaren.paycodesdk.ui.result

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import vn.wellaren.paycodesdk.base.BasePresenter
import vn.wellaren.paycodesdk.data.io.GetOrderInfoBasePaycodeRequest

internal class OrderStatusPresenter(view: OrderStatusView) : BasePresenter<OrderStatusView>(view) {

    fun checkOrderStatus(orderId: String, waitTime: Long) {
        ioScope.launch {
            try {
                // waitTime is in milliseconds, the unit that delay takes.
                delay(waitTime)
                val param = GetOrderInfoBasePaycodeRequest(orderId)
                val response = dataService.getOrderInfo(param)
                withContext(mainDispatcher) {
                    view.showOrderStatus(response)
                }
            } catch (ex: Exception) {
                handleError(ex)
            }
        }
    }
}
