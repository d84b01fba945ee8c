/*
 * Computes the next BillQueryState for each BillQueryAction in one exhaustive when. Most branches
 * return a copy with a few fields replaced, so fields left untouched keep their references.
 * Actions without a branch of their own fall through to the last case and return the same state
 * instance.
 */
package vn.wellaren.paybillsdk.ui.billform.state

import android.graphics.Bitmap
import vn.wellaren.paybillsdk.ui.base.Store

class BillQueryReducer : Store.Reducer<BillQueryAction, BillQueryState> {

    override fun reduce(action: BillQueryAction, currentState: BillQueryState) =
        when (action) {
            is BillQueryAction.SetUserConfig -> {
                val userConfig = action.userConfig
                // The pair is kept only when a service is preset: service S with no provider gives
                // (S, null), while no service gives null.
                val pair = (userConfig.service to userConfig.provider).takeIf { it.first != null }
                val settings = userConfig.settings
                // One null slot per configured service, to be filled later by SetServiceLogos;
                // this throws if settings has no payBillSetting.
                val logos = settings?.let {
                    arrayOfNulls<Bitmap>(requireNotNull(it.payBillSetting).services.size).toList()
                } ?: emptyList()

                currentState.copy(
                    userConfig = userConfig,
                    settings = settings,
                    customerCode = userConfig.customerCode,
                    currentService = userConfig.service,
                    currentProvider = userConfig.provider,
                    lastSelectedPair = pair,
                    serviceLogos = logos,
                    isEnableService = userConfig.service == null,
                    isEnableProvider = userConfig.provider == null
                )
            }

            is BillQueryAction.SetService -> {
                // A provider picked under the previous service is dropped when the service
                // changes.
                currentState.copy(
                    currentProvider = null,
                    currentService = action.service
                )
            }

            is BillQueryAction.SetProvider -> {
                val provider = action.provider
                val service = currentState.currentService
                // A provider of the current service forms a new pair; otherwise only the provider of the last pair changes
                val pair = if (service != null && provider != null && service.providers?.contains(provider) == true) {
                    service to provider
                } else {
                    null
                }
                currentState.copy(
                    lastSelectedPair = pair ?: currentState.lastSelectedPair?.copy(second = provider),
                    currentProvider = provider
                )
            }

            is BillQueryAction.CacheProviderLogos -> {
                // apply writes into the map held by currentState, so the old and new state share
                // one map; the first logo list stored for a key is kept and later ones are
                // ignored.
                currentState.copy(cache = currentState.cache.apply {
                    val key = action.key!!
                    if (get(key) == null) {
                        put(key, requireNotNull(action.providerLogos))
                    }
                })
            }

            is BillQueryAction.SetValid -> {
                currentState.copy(isValid = action.valid)
            }

            is BillQueryAction.SetCustomerCode -> {
                currentState.copy(customerCode = action.customerCode)
            }

            is BillQueryAction.SetExtraField -> {
                currentState.copy(extraField = action.extraField)
            }

            is BillQueryAction.SetServiceLogos -> {
                currentState.copy(serviceLogos = action.logos!!)
            }

            is BillQueryAction.SetSettings -> {
                // Throws if payBillSetting or its services are null; otherwise every loaded
                // service logo is reset to a null slot.
                val services = requireNotNull(action.settings.payBillSetting?.services)
                currentState.copy(
                    settings = action.settings,
                    serviceLogos = arrayOfNulls<Bitmap>(services.size).toList()
                )
            }

            BillQueryAction.Reset,
            is BillQueryAction.SetProviders,
            is BillQueryAction.SetServices,
            is BillQueryAction.QueryBillResult,
            is BillQueryAction.QueryFailure,
            is BillQueryAction.ServiceError,
            is BillQueryAction.SetImage -> currentState
        }
}
