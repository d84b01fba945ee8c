/*
 * Formats numbers as whole amounts grouped in threes, with dots between the groups and " đ"
 * appended. The overloads differ only in the numeric type they pass to the shared formatter.
 */
package vn.wellaren.paybillsdk.util;

import java.text.DecimalFormat;

public final class CurrencyUtils {

    /**
     * The pattern keeps no fraction digits, so 1234567.6 formats as "1,234,568", which becomes
     * "1.234.568" once the commas are swapped for dots.
     */
    private static DecimalFormat formatter = new DecimalFormat("#,###");

    private CurrencyUtils() {
    }

    public static String format(double currency) {
        return toCurrency(currency) + " đ";
    }

    public static String format(float currency) {
        return toCurrency(currency) + " đ";
    }

    public static String format(int currency) {
        return toCurrency(currency) + " đ";
    }

    public static String format(long currency) {
        return toCurrency(currency) + " đ";
    }

    private static String toCurrency(double number) {
        return formatter.format(number).replace(',', '.');
    }

    private static String toCurrency(float number) {
        return formatter.format(number).replace(',', '.');
    }

    private static String toCurrency(int number) {
        return formatter.format(number).replace(',', '.');
    }

    private static String toCurrency(long number) {
        return formatter.format(number).replace(',', '.');
    }

}
