/*
 * Holds the bill-info screen state, a nullable PaybillWrapper, which is null in EMPTY.
 */
package vn.wellaren.paybillsdk.ui.billinfo2

import vn.wellaren.paybillsdk.data.model.PaybillWrapper

data class BillInfoViewState(
    val paybillWrapper: PaybillWrapper? = null
) {
    companion object {
        val EMPTY = BillInfoViewState()
    }
}
