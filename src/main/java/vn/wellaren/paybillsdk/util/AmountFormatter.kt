/*
 * Converts amount text to numbers and back: parsing trims spaces and removes every dot and comma,
 * and formatting groups whole digits by thousands.
 */
package vn.wellaren.paybillsdk.util

import java.text.DecimalFormat

object AmountFormatter {
    private val formatter = DecimalFormat("#,###,###,###")

    fun parseAmount(amount: String): Double =
            java.lang.Double.parseDouble(amount.trim()
                    .replace(".", "")
                    .replace(",", ""))

    fun formatAmount(amount: Double): String = formatter.format(amount)
}
