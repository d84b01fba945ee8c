/*
 * Shared base for the Robolectric tests: it starts a MerchantServer, resets and initializes the
 * payment and paycode SDKs, and launches the SDK screen by starting it from a plain host activity
 * and then building the activity from the intent that host fired. Tests call startServer and
 * setUpSdk before startSdk or loadedCardScreen. Every result the listener gets lands in results,
 * and every built screen lands in screens so tearDownScreens can end it. Server answers come in on
 * real threads and are run by idling the main looper, which is what waitFor does between its
 * checks.
 */
package vn.wellaren.paycodesdk

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import java.io.UncheckedIOException
import java.time.Duration
import merchantserver.MerchantServer
import org.junit.After
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import vn.wellaren.core.widget.MultiStateView
import vn.wellaren.paycodesdk.data.io.PaycodeResultResponse
import vn.wellaren.paycodesdk.ui.PaycodeSdkActivity
import vn.wellaren.paymentsdk.WellarenPaymentSDK

/**
 * Test side: the merchant server replacement on 127.0.0.1:8765, the SDK started through its public
 * start from a host activity, and waits that drive the main looper while IO runs on real threads.
 */
open class PaycodeHarness {
    /**
     * Set only by startServer; reading it before that throws, since it is lateinit.
     */
    lateinit var server: MerchantServer
    /**
     * Filled in arrival order by the listener in startSdk; JUnit makes a new instance per test, so
     * tests can use single() to require exactly one hand-back.
     */
    val results = mutableListOf<PaycodeResultResponse>()

    /** Waits while the port is still held (a server stopped a moment ago, or another build's). */
    fun startServer() {
        // Only UncheckedIOException is retried, every 200 ms; any other failure ends the call at
        // once, and after 60 s of wall time the last bind error is rethrown.
        val deadline = System.currentTimeMillis() + 60_000
        while (true) {
            try {
                server = MerchantServer.start(MerchantServer.DEFAULT_PORT)
                return
            } catch (e: UncheckedIOException) {
                if (System.currentTimeMillis() > deadline) throw e
                Thread.sleep(200)
            }
        }
    }

    /** A test's paid answer ends with it: the payment stand-in answers unpaid again. */
    val screens = mutableListOf<ActivityController<PaycodeSdkActivity>>()

    /** Ends the test's screens, so no status check of theirs answers into the next test. */
    @After
    fun tearDownScreens() {
        // Reset before the screens end, so the next test starts from an unpaid answer even if this
        // one set it to paid.
        WellarenPaymentSDK.setAnswerPaidForTests(false)
        // The lifecycle steps run in this order because the controller moves the activity through
        // them one state at a time.
        screens.forEach { it.pause().stop().destroy() }
    }

    /**
     * The default key is the one the server accepts; PaycodeRulesTest passes another to get an
     * unauthorised answer.
     */
    fun setUpSdk(secretKey: String = "sandbox-secret-10001") {
        WellarenPaymentSDK.setAnswerPaidForTests(false)
        WellarenPaycodeSDK.clearInstance()
        WellarenPaymentSDK.clearInstance()
        val merchant = WellarenPaycodeMerchant.newBuilder()
            .merchantId("WL10001")
            .secretKey(secretKey)
            .build()
        WellarenPaycodeSDK.initialize(RuntimeEnvironment.getApplication(), merchant)
    }

    fun startSdk(email: String = "buyer@example.com"): PaycodeSdkActivity {
        val hostController = Robolectric.buildActivity(AppCompatActivity::class.java)
        // Set on the not-yet-created activity, so the theme is in place before setup runs
        // onCreate.
        hostController.get().setTheme(R.style.WellarenSdkTheme)
        val host = hostController.setup().get()
        val config = WellarenPaycodeConfig.newBuilder().withCustomerEmail(email).build()
        WellarenPaycodeSDK.start(host, config, object : WellarenPaycodeSDK.OnPaycodeResultListener {
            override fun onResult(result: PaycodeResultResponse) {
                results += result
            }
        })
        // Robolectric records the intent instead of launching it, so the SDK screen is built by
        // hand from it and kept in screens.
        val intent = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(PaycodeSdkActivity::class.java, intent).setup().also { screens += it }.get()
    }

    /**
     * idleFor moves the main looper's clock forward and runs every task due within that span, so
     * delayed posts fire without real waiting.
     */
    fun idle(millis: Long = 10) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        // Each round sleeps 5 ms of real time and then advances the looper by 10 ms, so a task
        // posted 1000 ms ahead fires after about 100 rounds. The 20 s deadline is wall time.
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
            Thread.sleep(5)
            idle()
        }
    }

    /**
     * Both calls throw if the card fragment or its view is absent, whereas resultView gives null,
     * which waitFor polls on.
     */
    fun cardView(activity: PaycodeSdkActivity): View =
        activity.supportFragmentManager.findFragmentByTag("PrepaidCardFragment")!!.requireView()

    fun resultView(activity: PaycodeSdkActivity): View? =
        activity.supportFragmentManager.findFragmentByTag("PrepaidResultFragment")?.view

    fun loadedCardScreen(): PaycodeSdkActivity {
        val activity = startSdk()
        // Waiting for laid-out rows, not just the content state, lets later
        // findViewHolderForAdapterPosition calls find a holder.
        waitFor("suppliers") { state(activity) == MultiStateView.VIEW_STATE_CONTENT && faceValues(activity).childCount > 0 }
        return activity
    }

    fun state(activity: PaycodeSdkActivity) =
        cardView(activity).findViewById<MultiStateView>(R.id.multiStateView).viewState

    fun faceValues(activity: PaycodeSdkActivity): RecyclerView = cardView(activity).findViewById(R.id.rcv_face_value)

    fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    fun clickFaceValue(activity: PaycodeSdkActivity, position: Int) {
        // A position that is not laid out has no holder and fails here with a null pointer
        // exception.
        faceValues(activity).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /**
     * The editable field sits inside the et_quantity view, so the lookup goes through it.
     */
    fun quantityField(activity: PaycodeSdkActivity): EditText =
        cardView(activity).findViewById<View>(R.id.et_quantity).findViewById(R.id.tv_quantity)

    fun emailField(activity: PaycodeSdkActivity): EditText = cardView(activity).findViewById(R.id.et_email)

    fun clickNext(activity: PaycodeSdkActivity) {
        cardView(activity).findViewById<View>(R.id.btn_next).performClick()
        idle()
    }

    /** The messages of the message dialogs on screen. */
    fun dialogMessages(): List<String> = ShadowDialog.getShownDialogs().filter(Dialog::isShowing)
        .mapNotNull { it.findViewById<TextView>(android.R.id.message)?.text?.toString() }

    fun string(id: Int): String = RuntimeEnvironment.getApplication().getString(id)

    /** Picks a face value, pays through the payment stand-in and waits for the result screen. */
    fun buyUntilResultScreen(activity: PaycodeSdkActivity, position: Int = 0): View {
        // This buys with the email and quantity the screen already holds: the config's email and
        // one card.
        clickFaceValue(activity, position)
        clickNext(activity)
        waitFor("result screen") { resultView(activity) != null }
        return resultView(activity)!!
    }
}
