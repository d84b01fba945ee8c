/*
 * Turns a WrapperPaycodeResponse into the shared Order model for the OrderConverter interface,
 * taking the order id from its checksum and the name from its order info.
 */
package vn.wellaren.paycodesdk.common.helper

import vn.wellaren.core.ext.orZero
import vn.wellaren.model.Order
import vn.wellaren.model.OrderConverter
import vn.wellaren.paycodesdk.data.io.WrapperPaycodeResponse

class PaycodeOrderConverter : OrderConverter {

    override fun <T> convert(data: T): Order {
        // The unchecked cast throws ClassCastException if data is any other type, despite the
        // generic signature.
        val raw = data as WrapperPaycodeResponse
        return Order(
            orderId = raw.checkSum.orEmpty(),
            orderName = raw.orderInfo.orEmpty(),
            totalAmount = raw.totalAmount.orZero()
        )
    }

    companion object {

        /**
         * Create new [PaycodeOrderConverter] instance.
         */
        fun create() = PaycodeOrderConverter()
    }
}
