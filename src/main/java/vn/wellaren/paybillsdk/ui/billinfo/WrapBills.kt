/*
 * Holds the bills and amounts that payBills passes to the repository.
 */
package vn.wellaren.paybillsdk.ui.billinfo

import vn.wellaren.paybillsdk.data.model.Bill

data class WrapBills(
    val bills: List<Bill> = ArrayList(),
    val discount: Double = 0.0,
    val fee: Double = 0.0,
    val money: Double = 0.0
)
