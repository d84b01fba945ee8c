/*
 * Holds the bill form's query state: the user config and settings, the entered customer code and
 * extra field, the chosen service and provider, service logo slots, a provider-logo cache keyed by
 * string, and flags for validity and whether service and provider can be changed.
 */
package vn.wellaren.paybillsdk.ui.billform.state

import android.graphics.Bitmap
import vn.wellaren.paybillsdk.UserConfig
import vn.wellaren.paybillsdk.data.model.Provider
import vn.wellaren.paybillsdk.data.model.Service
import vn.wellaren.paybillsdk.data.model.Settings

data class BillQueryState(
    val userConfig: UserConfig? = null,
    val settings: Settings? = null,
    val extraField: String? = null,
    val customerCode: String? = null,
    val currentService: Service? = null,
    val currentProvider: Provider? = null,
    val lastSelectedPair: Pair<Service?, Provider?>? = null,
    val serviceLogos: List<Bitmap?> = emptyList(),
    val cache: HashMap<String, List<Pair<Provider, Bitmap>>> = hashMapOf(),
    val isValid: Boolean = false,
    val isEnableService: Boolean = true,
    val isEnableProvider: Boolean = true
) {
    companion object {
        /**
         * empty returns this single instance every time rather than building a new state.
         */
        private val EMPTY = BillQueryState()

        val empty: BillQueryState get() = EMPTY
    }
}
