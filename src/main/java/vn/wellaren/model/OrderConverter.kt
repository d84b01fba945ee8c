package vn.wellaren.model

/**
 * Turns the data a merchant hands to the payment SDK into the [Order] it charges.
 */
interface OrderConverter {
    fun <T> convert(data: T): Order
}
