/*
 * Holds the result screen's state. DEFAULT has no timer, no result, PROCESSING status and a null
 * counter until reducer actions change it.
 */
package vn.wellaren.paybillsdk.ui.orderstatus.state

import vn.wellaren.paybillsdk.data.type.PaybillOrderStatus

internal data class PaybillResultViewState(
    val hasTimerStart: Boolean = false,
    val hasResult: Boolean = false,
    val orderStatus: PaybillOrderStatus = PaybillOrderStatus.PROCESSING,
    val counter: Int? = null
) {

    companion object {
        val DEFAULT = PaybillResultViewState()
    }
}
