/*
 * Callbacks the supplier screen implements so that SupplierPresenter can show suppliers, the email
 * result with its server code, the loading state and errors.
 */
package vn.wellaren.paycodesdk.ui.supplier

import vn.wellaren.paycodesdk.base.ErrorView
import vn.wellaren.paycodesdk.data.io.WrapperPaycodeResponse
import vn.wellaren.paycodesdk.data.model.CardTypeItem

internal interface SupplierView : ErrorView {

    fun showResult(code: Int, data: WrapperPaycodeResponse)
    fun showSuppliers(suppliers: MutableList<CardTypeItem>)
    fun setLoading(isLoading: Boolean)
}
