/*
 * Formats amounts as whole-unit currency strings with '.' thousand separators and a trailing " đ".
 */
package vn.wellaren.paycodesdk.common.util

import java.text.DecimalFormat

object CurrencyUtils {
    /**
     * "#,###" groups thousands and drops decimals using DecimalFormat's default half-even
     * rounding. In a locale that groups with ',', 1234567.5 becomes "1,234,568", then "1.234.568
     * đ".
     */
    private val formatter = DecimalFormat("#,###")

    private fun Double.toCurrency(): String =
        formatter.format(this).replace(',', '.')

    private fun Float.toCurrency(): String =
        formatter.format(this.toDouble()).replace(',', '.')

    private fun Int.toCurrency(): String =
        formatter.format(this.toLong()).replace(',', '.')

    private fun Long.toCurrency(): String =
        formatter.format(this).replace(',', '.')

    fun format(currency: Double) = "${currency.toCurrency()} đ"

    fun format(currency: Float) = "${currency.toCurrency()} đ"

    fun format(currency: Int) = "${currency.toCurrency()} đ"

    fun format(currency: Long) = "${currency.toCurrency()} đ"
}
