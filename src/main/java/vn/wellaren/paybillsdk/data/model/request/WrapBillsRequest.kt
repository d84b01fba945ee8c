/*
 * Wraps a list of bills and their discount, fee and money totals into one request body, under the
 * Gson keys Bills, DiscountTotal, FeeTotal and MoneyTotal.
 */
package vn.wellaren.paybillsdk.data.model.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import vn.wellaren.paybillsdk.data.model.Bill

class WrapBillsRequest private constructor(
    @Expose @SerializedName("Bills") val bills: List<Bill>,
    @Expose @SerializedName("DiscountTotal") val discountTotal: Double,
    @Expose @SerializedName("FeeTotal") val feeTotal: Double,
    @Expose @SerializedName("MoneyTotal") val moneyTotal: Double
) : Request() {

    companion object {
        /**
         * The totals are stored as given; they are not computed from the bills or checked against
         * them here.
         */
        fun create(
            bills: List<Bill>,
            discountTotal: Double,
            feeTotal: Double,
            moneyTotal: Double
        ): WrapBillsRequest {
            return WrapBillsRequest(bills, discountTotal, feeTotal, moneyTotal)
        }
    }
}
