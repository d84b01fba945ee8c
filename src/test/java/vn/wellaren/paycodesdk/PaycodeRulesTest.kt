/*
 * Edge and error paths of the purchase flow. setUp only starts the server and each test calls
 * setUpSdk itself, because one test needs a different secret key. The tests cover a refused key, a
 * gateway the SDK hands straight back, leaving while a payment is processing, recreation with work
 * still pending, and a status check that runs out of time.
 */
package vn.wellaren.paycodesdk

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import vn.wellaren.core.widget.MultiStateView
import vn.wellaren.paycodesdk.data.type.GroupType
import vn.wellaren.paymentsdk.WellarenPaymentSDK

/** Branches and error paths the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class PaycodeRulesTest : PaycodeHarness() {

    @Before
    fun setUp() = startServer()

    @After
    fun tearDown() = server.stop()

    @Test
    fun unauthorisedRequestShowsTheDefaultErrorNotTheServersText() {
        setUpSdk(secretKey = "not-the-merchants-secret")
        val activity = startSdk()
        waitFor("error state") { state(activity) == MultiStateView.VIEW_STATE_ERROR }
        // Comparing the whole list makes sure the default error is the only dialog, with no second
        // one carrying the server's own text.
        assertEquals(listOf(string(R.string.text_message_error_default)), dialogMessages())
    }

    @Test
    fun unsupportedPaymentGatewayHandsTheOrderBackAtOnce() {
        setUpSdk()
        val activity = loadedCardScreen()
        cardView(activity).findViewById<View>(R.id.layout_supplier).performClick()
        idle()
        val sheet = ShadowDialog.getLatestDialog()
        val list = sheet.findViewById<RecyclerView>(R.id.rcv_data)
        sheet.findViewById<EditText>(R.id.et_search).setText("Hoa Mai")
        // The search leaves a single supplier, and the wait also covers its row being laid out
        // before the click.
        waitFor("filtered suppliers") { list.adapter!!.itemCount == 1 && list.childCount == 1 }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("card values") { faceValues(activity).adapter!!.itemCount == 2 && faceValues(activity).childCount == 2 }

        clickFaceValue(activity, 0)
        clickNext(activity)
        // The hand-back comes from a server answer on another thread, so it is polled for instead
        // of checked right after the click.
        waitFor("hand-back") { results.isNotEmpty() }

        val response = results.single()
        assertEquals(GroupType.SUCCESS, response.groupType)
        // The order comes back as SUCCESS with code 10501 and a total of 100000.0 from position 0,
        // and the screen finishes without ever showing the result screen.
        assertEquals(10501, response.code)
        assertTrue(response.result!!.orderId.startsWith("PC"))
        assertEquals(100000.0, response.result!!.totalAmount, 0.0)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun leavingWhileProcessingAsksFirstAndReportsUnknown() {
        setUpSdk()
        WellarenPaymentSDK.setAnswerPaidForTests(true)
        val activity = loadedCardScreen()
        buyUntilResultScreen(activity)

        activity.onBackPressed()
        idle()
        // Back on a processing payment hands nothing back yet; only the confirm dialog's positive
        // button ends the screen, with UNKNOWN and code -1.
        assertTrue(results.isEmpty())
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialogMessages().contains(string(R.string.text_done_when_processing_warning)))
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        assertEquals(GroupType.UNKNOWN, results.single().groupType)
        assertEquals(-1, results.single().code)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun rotatingWhileTheCardScreenStillWaitsDoesNotCrash() {
        val crashes = mutableListOf<Throwable>()
        // Main looper tasks run on the test thread here, so a crash in work posted after
        // recreation is collected instead of being lost; finally removes the handler again.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            setUpSdk()
            var activity = loadedCardScreen()
            // The email error's scroll and a newly picked supplier's logo are still to come.
            clickFaceValue(activity, 0)
            emailField(activity).setText("not-an-email")
            clickNext(activity)
            cardView(activity).findViewById<View>(R.id.layout_supplier).performClick()
            idle()
            ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rcv_data)
                .findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            // The activity is read back from the controller after recreate, because the old
            // instance and its views no longer belong to the screen.
            activity = screens.last().recreate().get()
            idle(200)

            // The payment has answered and the result screen is a second away.
            waitFor("suppliers") { state(activity) == MultiStateView.VIEW_STATE_CONTENT && faceValues(activity).childCount > 0 }
            clickFaceValue(activity, 0)
            cardView(activity).findViewById<View>(R.id.btn_next).performClick()
            // The reset clears the shown dialogs, so the wait below ends only when the payment
            // answer opens a new dialog.
            ShadowDialog.reset()
            waitFor("payment answer") { ShadowDialog.getLatestDialog() != null }
            screens.last().recreate()
            // 1100 ms of looper time carries the recreated screen past the result-screen step that
            // was still pending.
            idle(1100)
            assertEquals(listOf<Throwable>(), crashes)
        } finally {
            Thread.currentThread().uncaughtExceptionHandler = null
        }
    }

    @Test
    fun statusStillProcessingWhenTheTimerEndsBecomesUnknown() {
        setUpSdk()
        WellarenPaymentSDK.setAnswerPaidForTests(true)
        val activity = loadedCardScreen()
        val result = buyUntilResultScreen(activity)

        // 63 s of looper time passes at once while the order stays unpaid on the server, so the
        // status check ends still processing.
        idle(Duration.ofSeconds(63).toMillis())
        assertEquals(string(R.string.text_contact_customer_support), text(result, R.id.tv_description))
        assertEquals(View.GONE, result.findViewById<View>(R.id.tv_timer).visibility)

        result.findViewById<View>(R.id.btn_home).performClick()
        assertEquals(GroupType.UNKNOWN, results.single().groupType)
        // Once time has run out, home hands back UNKNOWN without asking first.
        assertFalse(dialogMessages().contains(string(R.string.text_done_when_processing_warning)))
    }
}
