/*
 * Turns a SampleOrder into the SDK's Order, passing checksum, order info and cash amount as
 * positional constructor arguments.
 */
package com.example.wellaren_payment_sdk_sample

import vn.wellaren.model.Order
import vn.wellaren.model.OrderConverter

class SampleConverter : OrderConverter {
    companion object {
        fun create(): SampleConverter {
            return SampleConverter()
        }
    }

    /**
     * Precondition: data must be a SampleOrder, since any other type makes the cast throw
     * ClassCastException.
     */
    override fun <T> convert(data: T): Order {
        (data as SampleOrder).apply {
            return Order(checksum, orderInfo, cashAmount)
        }
    }
}
