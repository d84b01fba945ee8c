package vn.wellaren.model

/**
 * What the payment SDK charges: the order's id (its checksum), its description and its amount.
 */
data class Order(val orderId: String, val orderName: String, val totalAmount: Double)
