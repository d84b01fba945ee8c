package vn.wellaren.paybillsdk

import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.concurrent.Callable
import kotlin.jvm.internal.Ref
import vn.wellaren.core.util.Ln
import vn.wellaren.paybillsdk.WellarenPaybillSDK.Action
import vn.wellaren.paybillsdk.data.exception.BillSelectionException
import vn.wellaren.paybillsdk.data.model.Bill
import vn.wellaren.paybillsdk.data.model.Settings

// The steps of WellarenPaybillSDK.start when the config presets a service (handleUserConfig).

/**
 * Emits the preset service id the start-up chain looks up.
 */
internal class ServiceIdCallable(private val serviceId: String) : Callable<String> {
    override fun call(): String = serviceId
}

/**
 * Loads the settings (with the progress dialog) and keeps them in the shared reference for the
 * screens that open afterwards.
 */
internal class SettingsLoader(private val settings: Ref.ObjectRef<Settings?>) : Function<String, SingleSource<Settings>> {
    override fun apply(serviceId: String): SingleSource<Settings> = withProgress(
        WellarenPaybillSDK.getInstance().apiService.fetchSettings().doOnSuccess { settings.element = it })
}

/**
 * Chooses where the SDK opens: the query screen (with what was found preset and a message for what
 * was not), the bill screen for the preset customer code, or the bill picker when the code matches
 * several bills.
 */
internal class ProviderFinder(
    private val serviceId: String,
    private val providerId: String,
    private val customerCode: String
) : Function<Settings, ObservableSource<Action>> {
    override fun apply(settings: Settings): ObservableSource<Action> {
        val (service, provider) = WellarenPaybillSDK.findServiceAndProvider(settings, serviceId, providerId)
        val invalidId = R.string.text_exception_query_bill_invalid_service_id_or_provider_id
        return when {
            service == null -> Observable.just(Action.IndexAction(invalidId))
            provider == null -> Observable.just(Action.ServiceIndexAction(service, if (providerId.isEmpty()) 0 else invalidId))
            customerCode.isEmpty() -> Observable.just(Action.ServiceAction(service, provider))
            else -> withProgress(WellarenPaybillSDK.getInstance().apiService
                .queryBill(service.serviceId, provider.providerId, customerCode, "", ""))
                .map<Action> { Action.ResultAction(service, provider, customerCode, it) }
                .onErrorReturn {
                    if (it is BillSelectionException) Action.ErrorAction(service, provider, it)
                    else Action.ServiceAction(service, provider, customerCode, R.string.text_exception_query_bill_invalid_user_id)
                }
                .toObservable()
        }
    }
}

internal class NavigateConsumer(
    private val activity: AppCompatActivity,
    private val settings: Ref.ObjectRef<Settings?>
) : Consumer<Action> {
    override fun accept(action: Action) {
        WellarenPaybillSDK.navigate(activity, action, settings.element)
    }
}

internal class ErrorConsumer private constructor() : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Ln.w(throwable)
    }

    companion object {
        val instance = ErrorConsumer()
    }
}

/**
 * A bill picked in the picker is queried by its own id and note, then opens the bill screen; a
 * failed query opens the query screen with the invalid-code message.
 */
internal class BillSelectedHandler(
    private val action: Action.ErrorAction,
    private val activity: AppCompatActivity,
    private val settings: Settings?
) : (Bill) -> Unit {
    override fun invoke(bill: Bill) {
        val sdk = WellarenPaybillSDK.getInstance()
        sdk.queryBillDisposable = withProgress(sdk.apiService
            .queryBill(action.service.serviceId, action.provider.providerId, bill.billId, bill.note ?: "", ""))
            .map<Action> { Action.ResultAction(action.service, action.provider, bill.billId, it) }
            .onErrorReturnItem(Action.ServiceAction(action.service, action.provider, bill.billId,
                R.string.text_exception_query_bill_invalid_user_id))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { next -> WellarenPaybillSDK.navigate(activity, next, settings) }
    }
}

internal class DismissListener private constructor() : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        dialog?.dismiss()
    }

    companion object {
        val instance = DismissListener()
    }
}

private fun <T> withProgress(single: Single<T>): Single<T> =
    WellarenPaybillSDK.getInstance().progressService?.let { single.compose(it.applySingleLoading<T>()) } ?: single
