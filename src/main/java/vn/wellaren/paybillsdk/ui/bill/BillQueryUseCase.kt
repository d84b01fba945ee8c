/*
 * Turns bill-screen requests into RxJava streams of BillQueryAction values. Each public method
 * wraps a repository, image-service or in-memory value in an Observable and maps success to an
 * action. Chains that call the repository or image service also map failure to an action, so
 * subscribers get errors as items rather than onError. The private Function types at the end are
 * the mappers these chains share, and every method except loadProviders observes results on the
 * Android main thread.
 */
package vn.wellaren.paybillsdk.ui.bill

import android.graphics.Bitmap
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import vn.wellaren.core.service.ProgressService
import vn.wellaren.paybillsdk.UserConfig
import vn.wellaren.paybillsdk.data.BillRepository
import vn.wellaren.paybillsdk.data.exception.BillSelectionException
import vn.wellaren.paybillsdk.data.model.Bill
import vn.wellaren.paybillsdk.data.model.Service
import vn.wellaren.paybillsdk.data.model.Settings
import vn.wellaren.paybillsdk.data.model.response.QueryBillResponse
import vn.wellaren.paybillsdk.ui.billform.state.BillQueryAction
import vn.wellaren.paybillsdk.ui.service.ImageService
import vn.wellaren.paybillsdk.util.ContextSingleton
import java.util.concurrent.Callable

class BillQueryUseCase(
    private val apiService: BillRepository,
    private val imageService: ImageService,
    contextSingleton: ContextSingleton
) {

    fun queryBill(
        serviceCode: String?,
        providerCode: String?,
        billId: String?,
        note: String?,
        customerCode: String?
    ): Observable<BillQueryAction> {
        // observeOn comes before map, so the mapping runs on the main thread. ErrorStateMapper
        // ends the stream with one action instead of an error: a BillSelectionException becomes
        // ServiceError, and any other failure becomes QueryFailure.
        return apiService.queryBill(
            serviceCode,
            providerCode,
            billId,
            note,
            customerCode
        )
            .observeOn(AndroidSchedulers.mainThread())
            .map(QueryResponseMapper)
            .toObservable()
            .onErrorResumeNext(ErrorStateMapper)
    }

    fun queryBillForBill(
        serviceCode: String?,
        providerCode: String?,
        bill: Bill?,
        customerCode: String?
    ): Observable<BillQueryAction> {
        // Unlike queryBill, this sends an empty string for a null customer code and takes the id
        // and note from the bill, or nulls if the bill is null. Every failure becomes
        // QueryFailure, with no ServiceError case, and the result action carries the bill.
        return apiService
            .queryBill(
                serviceCode,
                providerCode,
                bill?.billId,
                bill?.note,
                customerCode ?: ""
            )
            .observeOn(AndroidSchedulers.mainThread())
            .map(BillResponseMapper(bill))
            .toObservable()
            .onErrorReturn(ThrowableMapper)
    }

    fun loadLogo(logoUrl: String, imageType: ServiceItemType): Observable<BillQueryAction> {
        // The load runs on the io scheduler. Any failure becomes SetImage with a null bitmap but
        // the same type and URL, so subscribers still learn which slot finished.
        return imageService.loadImageWithoutCache(logoUrl, 0, 0)
            .subscribeOn(Schedulers.io())
            .map(LogoLoadMapper(imageType, logoUrl))
            .onErrorReturnItem(BillQueryAction.SetImage(null, imageType, logoUrl))
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun loadServices(services: List<Service>): Observable<BillQueryAction> {
        return Observable.just<BillQueryAction>(BillQueryAction.SetServices(services))
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun loadUserConfig(
        userConfig: UserConfig,
        progressService: ProgressService
    ): Observable<BillQueryAction> {
        // startWith sits after observeOn, so SetUserConfig is emitted first, on the subscribing
        // thread. For example, a config that has settings yields SetUserConfig then Reset. One
        // without settings yields SetUserConfig, then SetSettings or QueryFailure from the fetch,
        // which runs under the progress service's loading transformer.
        return Observable.fromCallable(ConfigSupplier(userConfig))
            .switchMap {
                // Settings are only fetched when the user config does not carry them
                if (it.settings != null) {
                    Observable.just(BillQueryAction.Reset)
                } else {
                    apiService.fetchSettings()
                        .toObservable()
                        .compose(progressService.applyObservableLoading())
                        .map(SettingsMapper)
                        .onErrorReturn(ThrowableToErrorState)
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .startWith(BillQueryAction.SetUserConfig(userConfig))
    }

    fun selectService(selectedService: Service): Observable<BillQueryAction> {
        // Emits SetService first, then SetProviders holding that service's providers.
        return Observable.just(selectedService)
            .flatMap(ServiceProvidersMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .startWith(BillQueryAction.SetService(selectedService))
    }

    fun loadProviders(service: Service?, currentService: Service): Observable<BillQueryAction> {
        // A null service falls back to currentService's providers. There is no observeOn here, so
        // the item is emitted on whatever thread subscribes.
        return if (service != null) {
            Observable.just(BillQueryAction.SetProviders(service.providers))
        } else {
            Observable.just(BillQueryAction.SetProviders(currentService.providers))
        }
    }

    /**
     * Hands fromCallable the same config instance it was built with, so the config is read only
     * when the stream is subscribed.
     */
    private class ConfigSupplier(private val userConfig: UserConfig) : Callable<UserConfig> {
        override fun call(): UserConfig {
            return userConfig
        }
    }

    private object SettingsMapper : Function<Settings, BillQueryAction> {
        override fun apply(settings: Settings): BillQueryAction {
            return BillQueryAction.SetSettings(settings)
        }
    }

    private object ThrowableToErrorState : Function<Throwable, BillQueryAction> {
        override fun apply(throwable: Throwable): BillQueryAction {
            return BillQueryAction.QueryFailure(throwable)
        }
    }

    private class LogoLoadMapper(private val imageType: ServiceItemType, private val url: String) : Function<Bitmap, BillQueryAction> {
        override fun apply(bitmap: Bitmap): BillQueryAction {
            return BillQueryAction.SetImage(bitmap, imageType, url)
        }
    }

    private object QueryResponseMapper : Function<QueryBillResponse, BillQueryAction> {
        override fun apply(it: QueryBillResponse): BillQueryAction {
            return BillQueryAction.QueryBillResult(it)
        }
    }

    /**
     * Wraps the chosen action in a one-item Observable, as onErrorResumeNext needs a source rather
     * than a value.
     */
    private object ErrorStateMapper : Function<Throwable, ObservableSource<BillQueryAction>> {
        override fun apply(throwable: Throwable): ObservableSource<BillQueryAction> {
            return Observable.just(
                if (throwable is BillSelectionException) {
                    BillQueryAction.ServiceError(throwable)
                } else {
                    BillQueryAction.QueryFailure(throwable)
                }
            )
        }
    }

    /**
     * Pairs each response with the bill given to queryBillForBill, which may be null.
     */
    private class BillResponseMapper(private val bill: Bill?) :
        Function<QueryBillResponse, BillQueryAction> {
        override fun apply(it: QueryBillResponse): BillQueryAction {
            return BillQueryAction.QueryBillResult(it, bill)
        }
    }

    private object ThrowableMapper : Function<Throwable, BillQueryAction> {
        override fun apply(it: Throwable): BillQueryAction {
            return BillQueryAction.QueryFailure(it)
        }
    }

    /**
     * Used through flatMap, so the single-item inner Observable is flattened into the outer
     * stream.
     */
    private object ServiceProvidersMapper : Function<Service, Observable<BillQueryAction>> {
        override fun apply(service: Service): Observable<BillQueryAction> {
            return Observable.just(BillQueryAction.SetProviders(service.providers))
        }
    }
}
