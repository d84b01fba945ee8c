package vn.wellaren.paybillsdk

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import merchantserver.MerchantServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import vn.wellaren.model.Language
import vn.wellaren.model.WellarenEnvironment
import vn.wellaren.model.WellarenMerchant
import vn.wellaren.paybillsdk.data.model.PaybillConfig
import vn.wellaren.paybillsdk.data.model.PaybillResultResponse
import vn.wellaren.paybillsdk.ui.base.BottomSearchDialog
import vn.wellaren.paybillsdk.ui.bill.BillQueryFragment
import vn.wellaren.paybillsdk.ui.home.HomeActivity
import vn.wellaren.paybillsdk.ui.provider.SelectDialogFragment
import vn.wellaren.paymentsdk.WellarenPaymentSDK

/**
 * Starts the SDK the way a host does (initialize, then start from an AppCompatActivity) against the
 * merchant server replacement on 127.0.0.1:8765, and drives the main looper while io work runs.
 */
abstract class PaybillTestBase {
    companion object {
        lateinit var server: MerchantServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The app's base URL names this port; another build on this machine may hold it a while
            val end = System.currentTimeMillis() + 600_000
            while (true) {
                try {
                    server = MerchantServer.start(MerchantServer.DEFAULT_PORT)
                    return
                } catch (e: java.io.UncheckedIOException) {
                    if (System.currentTimeMillis() > end) throw e
                    Thread.sleep(1000)
                }
            }
        }
    }

    protected val results = mutableListOf<PaybillResultResponse>()
    protected lateinit var host: AppCompatActivity
    protected val homes = mutableListOf<ActivityController<HomeActivity>>()

    @Before
    fun setUpHost() {
        WellarenPaymentSDK.setAnswerPaidForTests(false)
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.PaybillTheme)
        host = controller.setup().get()
    }

    @After
    fun tearDownScreens() {
        homes.forEach { it.pause().stop().destroy() }
        WellarenPaymentSDK.setAnswerPaidForTests(false)
    }

    /** initialize + start, as WellarenActivity does; the config builder presets what a test needs. */
    protected fun startSdk(
        secretKey: String = "sandbox-secret-10001",
        preset: (PaybillConfig.PaybillConfigBuilder) -> PaybillConfig.PaybillConfigBuilder = { it }
    ) {
        val merchant = WellarenMerchant.newBuilder().merchantId("WL10001").secretKey(secretKey)
            .environment(WellarenEnvironment.DEVELOPMENT).build()
        WellarenPaybillSDK.clearInstance()
        WellarenPaybillSDK.initialize(RuntimeEnvironment.getApplication(), merchant)
        val config = preset(PaybillConfig.newBuilder().withLanguage(Language.ENGLISH)
            .withStyleResId(R.style.PaybillTheme).withUserId("U1")).build()
        WellarenPaybillSDK.start(host, config, object : WellarenPaybillSDK.OnPaybillResultListener {
            override fun onResult(data: PaybillResultResponse) {
                results += data
            }
        })
    }

    /** The SDK screen the host (or an earlier screen) started last. */
    protected fun openHome(): HomeActivity {
        var intent = shadowOf(host).nextStartedActivity
        waitUntil { intent = intent ?: shadowOf(host).nextStartedActivity; intent != null }
        return Robolectric.buildActivity(HomeActivity::class.java, intent).setup().also { homes += it }.get()
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper (and its delayed tasks) until the condition holds; io work runs meanwhile. */
    protected fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            assertTrue("condition not met in time", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        }
    }

    protected inline fun <reified F : Fragment> HomeActivity.screen(): F? =
        supportFragmentManager.fragments.lastOrNull() as? F

    protected fun <V : View> HomeActivity.view(id: Int): V = findViewById(id)

    /** The row of a bottom-sheet picker whose name reads [name], once the list shows it. */
    protected fun BottomSearchDialog.row(name: String): View {
        var row: View? = null
        waitUntil {
            val list = recyclerView
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 480, 4000)
            row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull {
                it.findViewById<android.widget.TextView>(R.id.tv_supplier_name).text.toString() == name
            }
            row != null
        }
        return row!!
    }

    /** Types into a field the way a user does: focus first, then the text. */
    protected fun android.widget.EditText.type(text: String) {
        requestFocus()
        setText(text)
        idle()
    }

    /** The rows of a RecyclerView, laid out. */
    protected fun androidx.recyclerview.widget.RecyclerView.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 480, measuredHeight)
        return (0 until childCount).map { getChildAt(it) }
    }

    protected fun View.text(id: Int) = findViewById<android.widget.TextView>(id).text.toString()

    /** Waits for the settings behind the progress dialog, then opens the services' picker. */
    protected fun openServices(home: HomeActivity): SelectDialogFragment {
        waitUntil { ShadowDialog.getShownDialogs().any { it is ProgressDialog && !it.isShowing } }
        home.view<View>(R.id.layout_service).performClick()
        var services: SelectDialogFragment? = null
        waitUntil { services = home.screen<BillQueryFragment>()!!.childFragmentManager.fragments.lastOrNull() as? SelectDialogFragment; services != null }
        return services!!
    }

    /** Starts with a preset service, provider and customer code, and waits for the bill screen. */
    protected fun openBill(serviceId: String, providerId: String, code: String): HomeActivity {
        startSdk { it.withServiceId(serviceId).withProviderId(providerId).withCustomerCode(code) }
        val home = openHome()
        // The screen shows its form once one of its three stubs is inflated
        val stubs = listOf(R.id.view_stub_bill_money, R.id.view_stub_bill_selection, R.id.view_stub_bill_offline)
        waitUntil { home.findViewById<View?>(R.id.button_continue) != null && stubs.any { home.findViewById<View?>(it) == null } }
        return home
    }

    /** Ticks the first bill of the list, continues, and waits for the result screen the payment leads to. */
    protected fun payFirstBill(home: HomeActivity): HomeActivity {
        home.view<androidx.recyclerview.widget.RecyclerView>(R.id.rvBillSelection).rows()[0].performClick()
        idle()
        home.view<View>(R.id.button_continue).performClick()
        waitUntil { home.findViewById<View?>(R.id.button_done) != null }
        return home
    }

    /** The last dialog shown that is still showing. */
    protected fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
}
