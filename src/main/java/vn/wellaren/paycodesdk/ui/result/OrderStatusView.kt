/*
 * Receives a fetched order's details, and errors through the inherited ErrorView.
 */
package vn.wellaren.paycodesdk.ui.result

import vn.wellaren.paycodesdk.base.ErrorView
import vn.wellaren.paycodesdk.data.io.GetOrderInfoResponse

interface OrderStatusView : ErrorView {
    fun showOrderStatus(order: GetOrderInfoResponse)
}
