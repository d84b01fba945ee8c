/*
 * Casts the input to Order and returns a new Order with the same id, name and total amount.
 */
package vn.wellaren.paybillsdk

import vn.wellaren.model.Order
import vn.wellaren.model.OrderConverter

internal class OrderCopier : OrderConverter {
  override fun <T> convert(data: T): Order {
    val order = data as Order
    return Order(order.orderId, order.orderName, order.totalAmount)
  }

  companion object {
    fun create(): OrderCopier {
      return OrderCopier()
    }
  }
}
