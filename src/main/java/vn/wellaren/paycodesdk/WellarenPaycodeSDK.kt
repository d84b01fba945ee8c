/*
 * Holds one process-wide SDK object built from the Application and the merchant settings, and
 * starts and ends the paycode screen flow. initialize creates the instance once under a lock and
 * also initializes WellarenPaymentSDK with a merchant built from the same settings. The other
 * companion functions that read the instance go through getInstance, which throws until then.
 * start stores the config and the result listener on the instance before launching
 * PaycodeSdkActivity, and finish clears the shared preferences, closes the host activity and
 * passes the result to that listener. Network, image and validation services are created lazily on
 * first use from the merchant settings.
 */
package vn.wellaren.paycodesdk

import android.app.Application
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import okhttp3.Interceptor

import retrofit2.Retrofit

import vn.wellaren.core.service.AuthorizeInterceptor
import vn.wellaren.core.service.EncryptionService
import vn.wellaren.core.service.ResponseInterceptor
import vn.wellaren.core.service.RetrofitService
import vn.wellaren.model.Language
import vn.wellaren.model.WellarenMerchant
import vn.wellaren.paycodesdk.base.WellarenActivity
import vn.wellaren.paycodesdk.common.helper.PaycodeOrderConverter
import vn.wellaren.paycodesdk.data.io.PaycodeResultResponse
import vn.wellaren.paycodesdk.data.service.ImageService
import vn.wellaren.paycodesdk.data.service.PaycodeRepository
import vn.wellaren.paycodesdk.data.service.PaycodeService
import vn.wellaren.paycodesdk.data.service.Validator
import vn.wellaren.paycodesdk.ui.PaycodeSdkActivity
import vn.wellaren.paymentsdk.WellarenPaymentSDK

class WellarenPaycodeSDK private constructor(
  private val application: Application,
  val merchant: WellarenPaycodeMerchant
) {

  companion object {

    /**
     * Volatile so the unlocked null check in initialize sees an instance published by another
     * thread.
     */
    @Volatile
    private var instance: WellarenPaycodeSDK? = null

    @JvmStatic
    fun getInstance(): WellarenPaycodeSDK =
      instance ?: throw IllegalArgumentException("WellarenPaycodeSDK has to be initialized " +
          "before using. Call <WellarenPaycodeSDK.initialize(...);> in your Application.")

    @JvmStatic
    fun initialize(
      application: Application,
      wellarenPaycodeMerchant: WellarenPaycodeMerchant
    ) {
      // Double-checked locking: once an instance exists, later calls are ignored, even when they
      // pass a different merchant.
      if (instance == null) {
        synchronized(WellarenPaycodeSDK::class.java) {
          if (instance == null) {
            val sdk = WellarenPaycodeSDK(application, wellarenPaycodeMerchant)
            // Reading wellarenMerchant.value builds the lazy merchant here, so the payment SDK is
            // initialized before getInstance can return the new instance.
            WellarenPaymentSDK.initialize(application, sdk.wellarenMerchant.value)
            instance = sdk
          }
        }
      }
    }

    @JvmStatic
    fun clearInstance() {
      if (instance != null) {
        instance = null
      }
    }

    /**
     * Relaunches the app's launch activity as the root of a fresh task and finishes the caller;
     * makeRestartActivityTask clears the existing task.
     */
    @JvmStatic
    fun restart(activity: FragmentActivity) {
      val packageManager = activity.packageManager
      val intent = packageManager.getLaunchIntentForPackage(activity.packageName)
      val componentName = intent!!.component
      val mainIntent = Intent.makeRestartActivityTask(componentName)
      activity.startActivity(mainIntent)
      activity.finish()
    }

    @JvmStatic
    fun start(
      activity: AppCompatActivity,
      wellarenPaycodeConfig: WellarenPaycodeConfig,
      onPaycodeResultListener: OnPaycodeResultListener?
    ) {
      // The config is set on the shared merchant object, so the language and theme that
      // WellarenActivity reads come from the most recent start call.
      getInstance().merchant.wellarenPaycodeConfig = wellarenPaycodeConfig
      // Replaces any earlier listener; passing null means finish reports to no one.
      getInstance().resultListener = onPaycodeResultListener

      val intent = Intent(activity, PaycodeSdkActivity::class.java)
      activity.startActivity(intent)
      activity.overridePendingTransition(R.anim.paycode_enter, R.anim.paycode_exit)
    }

    @JvmStatic
    fun unregisterOnResultListener() {
      getInstance().resultListener = null
    }

    /**
     * Does nothing if the fragment is detached. The listener is still notified when the host is
     * not a WellarenActivity.
     */
    fun finish(fragment: Fragment, result: PaycodeResultResponse) {
      if(fragment.activity == null) return

      // Only SDK activities own the preference file, so other hosts stay open and just get the
      // callback.
      if (fragment.activity is WellarenActivity) {
        val sp = (fragment.activity as WellarenActivity).preferencesHolder
        val editor = sp.value.edit()
        editor.clear()
        editor.apply()
        (fragment.activity as WellarenActivity).finish()
      }

      // The listener runs after the finish request and stays registered until
      // unregisterOnResultListener or the next start.
      getInstance().resultListener?.onResult(result)
    }

  }

  /**
   * Every request passes through two interceptors that share one EncryptionService keyed by
   * merchant id and secret key; NONE mode means first access is not synchronized.
   */
  private val retrofit: Lazy<Retrofit> = lazy(LazyThreadSafetyMode.NONE) {
    val service = EncryptionService(merchant.merchantId, merchant.secretKey)
    RetrofitService.Builder(application.applicationContext)
      .interceptors(listOf<Interceptor>(AuthorizeInterceptor(service), ResponseInterceptor(service)))
      .debugMode(false)
      .environment(merchant.environment)
      .create()
      .build()
  }

  /**
   * Uses the default synchronized lazy, unlike the other holders, and is first read inside
   * initialize.
   */
  internal val wellarenMerchant = lazy {
    WellarenMerchant.newBuilder()
      .environment(merchant.environment)
      .merchantId(merchant.merchantId)
      .secretKey(merchant.secretKey)
      .converter(PaycodeOrderConverter.create())
      .build()
  }

  val paycodeRepository: Lazy<PaycodeRepository> = lazy(LazyThreadSafetyMode.NONE) {
    val service = retrofit.value.create(PaycodeService::class.java)
    PaycodeRepository(service)
  }

  private val imageServiceHolder =
    lazy(LazyThreadSafetyMode.NONE) {
      ImageService.getInstance(application.applicationContext, merchant.isDevMode())
    }

  val imageService: ImageService
    get() = imageServiceHolder.value

  val validator = lazy(LazyThreadSafetyMode.NONE) {
    Validator.getInstance(application.applicationContext)
  }

  private var resultListener: OnPaycodeResultListener? = null

  /**
   * Read by WellarenActivity.attachBaseContext to localize each SDK screen.
   */
  val language: Language
    get() = merchant.wellarenPaycodeConfig.language

  interface OnPaycodeResultListener {
    fun onResult(result: PaycodeResultResponse)
  }

}
