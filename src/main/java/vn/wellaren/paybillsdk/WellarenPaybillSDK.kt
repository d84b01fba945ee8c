/*
 * Holds the single process-wide entry point of the bill-payment SDK and routes each launch to the
 * right screen. `initialize` builds the one instance from the host's `Application` and merchant,
 * then starts the payment SDK with a merchant derived from it. `start` stores the config, result
 * listener and progress service on that instance before anything reads `context`, and then
 * resolves the configured service, provider and customer code through an Rx chain into an
 * `Action`. `navigate` turns the `Action` into a `HomeActivity` launch or a bill-selection dialog.
 * `finish` later closes the flow and reports a `PaybillResultResponse` to the stored listener.
 */
package vn.wellaren.paybillsdk

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlin.jvm.internal.Ref
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.CallAdapter
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import vn.wellaren.core.ext.wrap
import vn.wellaren.core.service.AuthorizeInterceptor
import vn.wellaren.core.service.EncryptionService
import vn.wellaren.core.service.ImageService
import vn.wellaren.core.service.WellarenCallAdapterFactory
import vn.wellaren.core.service.ProgressService
import vn.wellaren.core.service.ResponseInterceptor
import vn.wellaren.core.service.RetrofitService
import vn.wellaren.model.WellarenMerchant
import vn.wellaren.paybillsdk.data.BillRepository
import vn.wellaren.paybillsdk.data.BillRepositoryImpl
import vn.wellaren.paybillsdk.data.WellarenService
import vn.wellaren.paybillsdk.data.exception.BillSelectionException
import vn.wellaren.paybillsdk.data.model.PaybillConfig
import vn.wellaren.paybillsdk.data.model.PaybillResultResponse
import vn.wellaren.paybillsdk.data.model.Provider
import vn.wellaren.paybillsdk.data.model.Service
import vn.wellaren.paybillsdk.data.model.Settings
import vn.wellaren.paybillsdk.data.model.response.QueryBillResponse
import vn.wellaren.paybillsdk.ui.base.BaseAppCompatActivity
import vn.wellaren.paybillsdk.ui.home.HomeActivity
import vn.wellaren.paybillsdk.ui.provider.BillSelectDialog
import vn.wellaren.paymentsdk.WellarenPaymentSDK

/**
 * Only one instance exists at a time, built by `initialize` and reached through `getInstance`; the
 * constructor is private so callers cannot make a second one.
 */
class WellarenPaybillSDK private constructor(private val application: Application,
                                          val wellarenMerchant: WellarenMerchant) {

    /**
     * Subscription of the settings and provider lookup started by `start`; it is disposed when a
     * new lookup begins or when the listener is unregistered.
     */
    private var userConfigDisposable: Disposable? = null
    private var onPaybillResultListener: WellarenPaybillSDK.OnPaybillResultListener? = null
    internal var progressService: ProgressService? = null
    /**
     * Set from outside this class, yet disposed here on unregister together with
     * `userConfigDisposable`.
     */
    internal var queryBillDisposable: Disposable? = null
    /**
     * Assigned only by `start`, so reading it or `context` before the first `start` throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var paybillConfig: PaybillConfig
        private set

    /**
     * A single `EncryptionService` keyed by merchant id and secret key is shared by both
     * interceptors of the Retrofit client below.
     */
    private val encryptionService by lazy {
        EncryptionService(wellarenMerchant.merchantId, wellarenMerchant.secretKey)
    }

    /**
     * A fresh wrapped context is built on each read, so it follows the language of the latest
     * `paybillConfig`.
     */
    val context: Context
        get() {
            return wrap(application.applicationContext, paybillConfig.language)
        }

    /**
     * Call adapter factories are listed with the Wellaren factory first, and RxJava calls
     * subscribe on the IO scheduler.
     */
    private val retrofit by lazy {
        RetrofitService.Builder(application.applicationContext)
            .environment(wellarenMerchant.environment)
            .debugMode(false)
            .factories(listOf(WellarenCallAdapterFactory.create(), RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io())))
            .interceptors(listOf(
                AuthorizeInterceptor(encryptionService),
                ResponseInterceptor(encryptionService)
            ))
            .create()
    }

    /**
     * The context is captured once, at first access, so the repository keeps the language that was
     * in force at that moment.
     */
    val apiService: BillRepository by lazy {
        BillRepositoryImpl(context, retrofit.build().create(WellarenService::class.java))
    }

    /**
     * Reuses an already initialized `ImageService`; if `getInstance` throws, it initializes one
     * with the merchant's dev-mode flag and fetches it again.
     */
    val imageService: ImageService by lazy {
        try {
            ImageService.getInstance()
        } catch (ex: Exception) {
            ImageService.initialize(application.applicationContext, wellarenMerchant.isDevMode)
            ImageService.getInstance()
        }
    }

    /**
     * Built with no locking; its first read happens inside `initialize` under the class lock,
     * before the instance is published.
     */
    val paymentMerchant: WellarenMerchant by lazy(LazyThreadSafetyMode.NONE) {
        WellarenMerchant.newBuilder()
            .merchantId(wellarenMerchant.merchantId)
            .environment(wellarenMerchant.environment)
            .secretKey(wellarenMerchant.secretKey)
            .converter(OrderCopier.create())
            .build()
    }

    /**
     * Each read builds a new `OkHttpClient` with connect, read and write timeouts of
     * `NETWORK_TIMEOUT_IN_MINUTES` minutes, which is 2 minutes by default.
     */
    private val imageOkHttpClient: OkHttpClient
        get() {
            return OkHttpClient.Builder()
                .connectTimeout(NETWORK_TIMEOUT_IN_MINUTES.toLong(), TimeUnit.MINUTES)
                .readTimeout(NETWORK_TIMEOUT_IN_MINUTES.toLong(), TimeUnit.MINUTES)
                .writeTimeout(NETWORK_TIMEOUT_IN_MINUTES.toLong(), TimeUnit.MINUTES)
                .retryOnConnectionFailure(true)
                .build()
        }

    val paybillImageService: vn.wellaren.paybillsdk.ui.service.ImageService
        get() {
            return vn.wellaren.paybillsdk.ui.service.ImageService.getInstance(context, imageOkHttpClient)
        }

    var settings: Settings? = null

    /**
     * Outcomes of resolving a launch config; `navigate` maps each subclass to a screen, and
     * `extraMessage` defaults to 0 where a default is given.
     */
    sealed class Action {
        class IndexAction(val extraMessage: Int = 0) : Action()
        class ServiceIndexAction(val service: Service, val extraMessage: Int) : Action()
        class ServiceAction(
            val service: Service, val provider: Provider,
            val customerCode: String? = null, val extraMessage: Int = 0
        ) : Action()

        class ResultAction(
            val service: Service, val provider: Provider,
            val customerCode: String?, val response: QueryBillResponse
        ) : Action()

        class ErrorAction(
            val service: Service, val provider: Provider,
            val exception: BillSelectionException
        ) : Action()
    }

    companion object {
        @JvmField
        val LOCALE_EN = Locale("en")
        @JvmField
        val LOCALE_VI = Locale("vi")
        /**
         * Timeout in minutes for the image client; it can be read from outside but only changed
         * inside this class.
         */
        var NETWORK_TIMEOUT_IN_MINUTES = 2
            private set
        @Volatile
        private var instance: WellarenPaybillSDK? = null

        private fun createX509TrustManager(): X509TrustManager = object : X509TrustManager {
            // Delegates all checks to the platform's default trust manager
            private val platformTrustManager: X509TrustManager by lazy {
                val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                factory.init(null as KeyStore?)
                factory.trustManagers.first { it is X509TrustManager } as X509TrustManager
            }

            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
                platformTrustManager.checkClientTrusted(chain, authType)
            }

            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
                platformTrustManager.checkServerTrusted(chain, authType)
            }

            override fun getAcceptedIssuers(): Array<X509Certificate> = platformTrustManager.acceptedIssuers
        }

        /**
         * Throws `IllegalArgumentException` instead of returning null, so every companion helper
         * below needs `initialize` to have run first.
         */
        @JvmStatic
        fun getInstance(): WellarenPaybillSDK {
            return instance ?: throw IllegalArgumentException("WellarenPaybillSDK has to be initialized before using. Call <WellarenPaybillSDK.initialize();> in your Application.")
        }

        @JvmStatic
        fun initialize(application: Application, wellarenMerchant: WellarenMerchant) {
            if (instance == null) {
                synchronized(WellarenPaybillSDK::class.java) {
                    if (instance == null) {
                        val sdkInstance = WellarenPaybillSDK(application, wellarenMerchant)
                        WellarenPaymentSDK.initialize(application, sdkInstance.paymentMerchant)
                        instance = sdkInstance
                    }
                }
            }
        }

        /**
         * After this call `getInstance` throws again until `initialize` runs once more.
         */
        @JvmStatic
        fun clearInstance() {
            if (instance != null) {
                instance = null
            }
        }

        /**
         * The config must be stored before `handleUserConfig`, because building the repository and
         * wrapping the context both read `paybillConfig`.
         */
        @JvmStatic
        fun start(activity: AppCompatActivity, paybillConfig: PaybillConfig, onPaybillResultListener: OnPaybillResultListener) {
            getInstance().apply {
                this.paybillConfig = paybillConfig
                this.onPaybillResultListener = onPaybillResultListener
            }
            getInstance().progressService = ProgressService(activity)
            handleUserConfig(activity, paybillConfig)
        }

        /**
         * Drops the listener and cancels both lookups, so no result or navigation arrives after
         * the host leaves.
         */
        @JvmStatic
        fun unregisterOnPaybillResultListener() {
            getInstance().apply {
                onPaybillResultListener = null
                userConfigDisposable?.dispose()
                userConfigDisposable = null
                queryBillDisposable?.dispose()
                queryBillDisposable = null
            }
        }

        /**
         * With no service id, the home screen opens with null settings. Otherwise the steps run in
         * order: wrap the id, load settings, find the provider, switch to the main thread, then
         * navigate. Any error anywhere in the chain becomes a plain `IndexAction` on the main
         * thread, so the user still reaches the home screen.
         */
        private fun handleUserConfig(activity: AppCompatActivity, paybillConfig: PaybillConfig) {
            // A settings lookup still running from an earlier start is dropped
            getInstance().userConfigDisposable?.dispose()
            val serviceId = paybillConfig.serviceId
            val providerId = paybillConfig.providerId
            val customerCode = paybillConfig.customerCode

            // Shared between the loading step and navigation so the loaded settings reach the home screen
            val settings = Ref.ObjectRef<Settings?>()
            if (serviceId.isNullOrEmpty()) {
                navigate(activity, Action.IndexAction(), settings.element)
                return
            }
            getInstance().userConfigDisposable = Observable.fromCallable(ServiceIdCallable(serviceId))
                .flatMapSingle(SettingsLoader(settings))
                .flatMap(ProviderFinder(serviceId, providerId, customerCode))
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Observable.just(Action.IndexAction()))
                .subscribe(NavigateConsumer(activity, settings), ErrorConsumer.instance)
        }

        /**
         * Every branch copies the `UserConfig` built from `settings`, overriding only the fields
         * its `Action` carries. Only `ErrorAction` opens a dialog instead of an activity, handing
         * the action and settings to `BillSelectedHandler`.
         */
        internal fun navigate(activity: AppCompatActivity, action: Action, settings: Settings?) {
            val userConfig = UserConfig(settings)
            when (action) {
                is Action.IndexAction -> {
                    activity.startActivity(HomeActivity.createIntent(activity, userConfig.copy(extraMessage = action.extraMessage)))
                }

                is Action.ServiceIndexAction -> {
                    activity.startActivity(HomeActivity.createIntent(
                        activity, userConfig.copy(service = action.service, extraMessage = action.extraMessage)))
                }

                is Action.ServiceAction -> {
                    activity.startActivity(HomeActivity.createIntent(
                        activity, userConfig.copy(service = action.service, provider = action.provider,
                        customerCode = action.customerCode, extraMessage = action.extraMessage)))
                }

                is Action.ResultAction -> {
                    activity.startActivity(HomeActivity.createIntent(
                        activity, userConfig.copy(service = action.service, provider = action.provider,
                        customerCode = action.customerCode, response = action.response)))
                }

                is Action.ErrorAction -> {
                    val selectDialog = BillSelectDialog.newInstance(
                        action.provider,
                        BillSelectedHandler(action, activity, settings)
                    )
                    selectDialog.setBills(action.exception.bills)
                    selectDialog.setTitle(action.exception.title)
                    selectDialog.show(activity.supportFragmentManager, "d")
                    selectDialog.dialog?.setOnDismissListener(DismissListener.instance)
                }
            }
        }

        /**
         * With a null activity nothing happens, not even the listener callback.
         */
        fun finish(activity: AppCompatActivity?, response: PaybillResultResponse) {
            if (activity == null) return
            activity.finish()
            getInstance().onPaybillResultListener?.onResult(response)
        }

        /**
         * The host activity is finished only when it is a `BaseAppCompatActivity`. The listener is
         * still notified for any attached activity, so an SDK fragment shown inside a host screen
         * leaves that screen open.
         */
        fun finish(fragment: Fragment, response: PaybillResultResponse) {
            if (fragment.activity == null) {
                return
            }

            if (fragment.activity is BaseAppCompatActivity) {
                fragment.requireActivity().finish()
            }

            getInstance().onPaybillResultListener?.onResult(response)
        }

        /**
         * Ids are compared ignoring case, and the loops keep scanning, so the last match wins. For
         * example, with services "EL" and "el" and a serviceId of "el", the second one is
         * returned. Providers are searched only when `providerId` is non-empty and a service was
         * found; otherwise the provider is null.
         */
        internal fun findServiceAndProvider(settings: Settings, serviceId: String, providerId: String): Pair<Service?, Provider?> {
            var service: Service? = null
            var provider: Provider? = null

            settings.payBillSetting?.services?.forEach {
                if (it.serviceId.equals(serviceId, true)) {
                    service = it
                }
            }
            if (providerId.isNotEmpty() && service != null) {
                service?.providers?.forEach {
                    if (it.providerId.equals(providerId, true)) {
                        provider = it
                    }
                }
            }
            return Pair(service, provider)
        }

        /**
         * Replaces whatever is in `R.id.container` and adds the step to the back stack, so back
         * returns to the previous fragment. A null activity or fragment makes it do nothing.
         */
        fun push(activity: FragmentActivity?, fragment: Fragment?) {
            if (activity == null || fragment == null) {
                return
            }

            activity.supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit()
        }
    }

    /**
     * Receives the final `PaybillResultResponse` from either `finish` overload, after the SDK
     * screen is closed.
     */
    interface OnPaybillResultListener {
        fun onResult(data: PaybillResultResponse)
    }
}
