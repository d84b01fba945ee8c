/*
 * Loads the supplier list from the settings call and sends a purchased card's receipt by email.
 * Each request runs on ioScope, and its result reaches the SupplierView through mainDispatcher.
 * Any exception, including a missing payload, goes to handleError instead of the view.
 */
package vn.wellaren.paycodesdk.ui.supplier

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import vn.wellaren.paycodesdk.base.BasePresenter
import vn.wellaren.paycodesdk.data.io.WrapperPaycodeBasePaycodeRequest
import vn.wellaren.paycodesdk.data.model.CardPriceItem
import vn.wellaren.paycodesdk.data.model.CardTypeItem
import vn.wellaren.paycodesdk.data.type.ReceiveType
import vn.wellaren.paycodesdk.data.type.ServerCode

internal class SupplierPresenter(view: SupplierView) : BasePresenter<SupplierView>(view) {

    fun sendReceiptEmail(cardTypeItem: CardTypeItem, cardInfo : CardPriceItem, email: String) {
        view.setLoading(true)
        ioScope.launch {
            try {
                // The request carries the supplier's name and code, the email, an empty string,
                // the email receive type and the chosen card.
                val wrapPaycodeInfoRequest =  WrapperPaycodeBasePaycodeRequest(
                    cardTypeItem.cardTypeName.toString(),
                    cardTypeItem.cardTypeCode.toString(),
                    email,
                    "",
                    ReceiveType.TYPE_EMAIL,
                    cardInfo
                )
                val response =  dataService.wrapPaycodeInfo(wrapPaycodeInfoRequest)
                // Code and payload are read before switching to the main thread
                val code = response.code
                // For UNSUPPORTED_PAYMENT_GATEWAY the raw data is used as it is, and a null
                // payload throws into handleError. Every other code goes through unwrap.
                val data = if (code == ServerCode.UNSUPPORTED_PAYMENT_GATEWAY) response.data!! else response.unwrap()
                withContext(mainDispatcher) {
                    view.showResult(code, data)
                }
            } catch (e: Exception) {
                handleError(e)
            }
        }
    }

    fun loadSuppliers() {
        view.setLoading(false)
        ioScope.launch {
            try {
                val response = dataService.getSettings()
                withContext(mainDispatcher) {
                    // A null payCode or cardTypes throws here, and the exception goes to
                    // handleError, so no list is shown.
                    view.showSuppliers(response.payCode?.cardTypes!!.toMutableList())
                }
            } catch (e: Exception) {
                handleError(e)
            }
        }
    }

}
