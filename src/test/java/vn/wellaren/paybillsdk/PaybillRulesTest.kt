/*
 * Checks the rules and failure paths beneath the user journeys. It covers how server refusals
 * read, a refused signature, a refused preset code, and screens that survive activity recreation.
 * It also covers overlapping slide-down alerts, amount limits and fees, the bill selection modes,
 * offline amounts, two string utilities, the amount filter, and the warning on leaving an order
 * still processing. queryScreen opens the query screen with a preset service and provider, and
 * refusalOf then queries a code there and returns the refusal's message. recreated replaces the
 * home screen the way the system does.
 */
package vn.wellaren.paybillsdk

import android.content.DialogInterface
import android.os.Looper
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import vn.wellaren.paybillsdk.ui.alert.AlertView
import vn.wellaren.paybillsdk.ui.alert.SlideDownAlert
import vn.wellaren.paybillsdk.ui.bill.BillQueryFragment
import vn.wellaren.paybillsdk.ui.billinfo.SelectBillFragment
import vn.wellaren.paybillsdk.ui.home.HomeActivity
import vn.wellaren.paybillsdk.util.AmountRangeFilter
import vn.wellaren.paybillsdk.util.StringUtils
import vn.wellaren.paymentsdk.WellarenPaymentSDK

/** Rules, branches and error paths the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class PaybillRulesTest : PaybillTestBase() {

    private fun queryScreen(serviceId: String, providerId: String): HomeActivity {
        startSdk { it.withServiceId(serviceId).withProviderId(providerId) }
        val home = openHome()
        // Returns only once the preset provider's name shows on the query screen.
        waitUntil { home.screen<BillQueryFragment>()?.view != null && home.view<TextView>(R.id.tvProviderName).text.isNotEmpty() }
        return home
    }

    /** Queries [code] and returns the message of the dialog that answers, then closes it. */
    private fun refusalOf(home: HomeActivity, code: String): String {
        // Remembered so a dialog from an earlier query is not mistaken for this one's answer.
        val before = ShadowDialog.getLatestDialog()
        home.view<EditText>(R.id.edit_customer_code).type(code)
        val query = home.view<Button>(R.id.btnQueryBill)
        waitUntil { query.isEnabled }
        query.performClick()
        var dialog: AlertDialog? = null
        waitUntil { dialog = ShadowDialog.getLatestDialog().takeIf { it !== before && it.isShowing } as? AlertDialog; dialog != null }
        val message = dialog!!.findViewById<TextView>(android.R.id.message)!!.text.toString()
        // Dismissed so the next call on the same screen starts with no dialog showing.
        dialog!!.dismiss()
        return message
    }

    @Test
    fun theServersRefusalsReachTheUserAsTheMappersSay() {
        // Each customer code sends the local server down a different refusal; the expected text is
        // how the SDK words it.
        var home = queryScreen("DIEN", "DL05")
        assertEquals("(1805) The provider is under maintenance, please try again later.", refusalOf(home, "PD5805"))
        assertEquals("Customer code PD5808 is invalid.", refusalOf(home, "PD5808"))
        assertEquals("Mã khách hàng: no unpaid bill found.", refusalOf(home, "PD5809"))
        assertEquals("The bill lookup failed.", refusalOf(home, "PD5816"))
        assertEquals("This service is not supported.", refusalOf(home, "PD5821"))
        assertEquals("No bill found.", refusalOf(home, "PD0000"))
        home = queryScreen("DIEN", "DL03")
        assertEquals("No unpaid bill found.", refusalOf(home, "PD3001"))
        home = queryScreen("DIEN", "DL04")
        assertEquals("The provider is offline.", refusalOf(home, "PD4001"))
        // Code 1815 on a lending provider: its own lock message
        home = queryScreen("VAY", "BT")
        assertEquals("The bill is locked by the provider (BT).", refusalOf(home, "PL0002"))
    }

    @Test
    fun aRefusedSignatureWhileLoadingTheSettingsShowsTheDefaultError() {
        // A secret key that does not match the merchant's makes the settings request fail its
        // signature check.
        startSdk(secretKey = "not-the-secret")
        openHome()
        var dialog: AlertDialog? = null
        waitUntil { dialog = ShadowDialog.getLatestDialog() as? AlertDialog; dialog?.isShowing == true }
        assertEquals("Something went wrong, please try again later.",
            dialog!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun aPresetCodeTheServerRefusesOpensTheQueryScreenWithTheInvalidCodeAlert() {
        startSdk { it.withServiceId("DIEN").withProviderId("DL05").withCustomerCode("PD5813") }
        val home = openHome()
        // findViewById may return null before the query screen exists; a null text's toString
        // reads null, so the wait keeps polling instead of throwing.
        waitUntil { home.findViewById<EditText?>(R.id.edit_customer_code)?.text.toString() == "PD5813" }
        waitUntil { home.findViewById<TextView?>(R.id.textView_message)?.text.toString() == "Customer code PD5813 is invalid." }
    }

    @Test
    fun theQueryScreenWithItsPickerOpenOutlivesTheActivitysRecreation() {
        startSdk()
        val home = openHome()
        // The services picker is left open, so it is part of what the recreation must restore.
        openServices(home)
        val now = recreated(home)
        waitUntil { now.screen<BillQueryFragment>()?.view != null }
    }

    /** Recreates the home screen as the system does and returns the new one. */
    private fun recreated(home: HomeActivity): HomeActivity {
        // recreate yields a new HomeActivity instance, so the new one is looked up by lifecycle
        // stage rather than reused.
        home.recreate()
        idle()
        // single() fails the test unless exactly one HomeActivity is resumed.
        return ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
            .filterIsInstance<HomeActivity>().single()
    }

    @Test
    fun theBillScreenOutlivesTheActivitysRecreation() {
        val home = openBill("DIEN", "EVNHN", "PD0001")
        val now = recreated(home)
        waitUntil { now.screen<SelectBillFragment>()?.view != null }
    }

    @Test
    fun aNewAlertShowsEvenWhenTheOldOnesTimerEndsAsItSlidesOut() {
        startSdk()
        val home = openHome()
        // The first slides in (250 ms) and out 2 s later; the second asks it out just before that
        SlideDownAlert.builder(home).setMessage("First").create()
        // 2150 ms is 100 ms before the first alert's 2250 ms mark (250 in, 2000 shown), so the
        // second arrives just as the first's timer ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2150))
        SlideDownAlert.builder(home).setMessage("Second").create()
        // 600 ms covers the first alert's slide-out and the second's slide-in; only the second may
        // be left on the decor view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val decor = home.window.decorView as ViewGroup
        val alerts = (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<AlertView>()
        assertEquals(listOf("Second"), alerts.map { it.findViewById<TextView>(R.id.textView_message).text.toString() })
    }

    @Test
    fun theAmountMustLieInTheRangeAndTheFeeFollowsIt() {
        val home = openBill("VAY", "BT", "PL0001")
        val amount = home.view<EditText>(R.id.edit_money)
        val next = home.view<View>(R.id.button_continue)
        // 50000 is under this bill's 100.000 minimum, so Continue stays off; the fee shown for it
        // is 5.000.
        amount.type("50000")
        assertFalse(next.isEnabled)
        assertEquals("5.000 đ", home.view<TextView>(R.id.text_fee).text.toString())
        // One dong over the 2.500.000 maximum is refused too.
        amount.type("2500001")
        assertFalse(next.isEnabled)
        amount.type("2500000")
        assertTrue(next.isEnabled)
        assertEquals("14.500 đ", home.view<TextView>(R.id.text_fee).text.toString())
        // The estimate is the amount plus its fee: 2.500.000 + 14.500 = 2.514.500.
        assertEquals("2.514.500 đ", home.view<TextView>(R.id.text_estimated_amount).text.toString())
        // parseAmount reads the field's text back as the number typed.
        assertEquals(2500000.0, vn.wellaren.paybillsdk.util.AmountFormatter.parseAmount(amount.text.toString()), 0.0)
    }

    /**
     * A row counts as ticked if either its checkbox or its radio button is, so one helper serves
     * both the multi-choice and single-choice lists.
     */
    private fun RecyclerView.checked() = rows().map {
        it.findViewById<CheckBox>(R.id.checkbox).isChecked || it.findViewById<RadioButton>(R.id.radiobutton).isChecked
    }

    @Test
    fun theSelectionModesTickTheBillsTheirRuleAllows() {
        // Rule 2, oldest first: a bill takes the older ones with it, and unticking drops the newer
        var home = openBill("NUOC", "NUOC01", "PN0001")
        var list = home.view<RecyclerView>(R.id.rvBillSelection)
        assertEquals(View.VISIBLE, home.view<View>(R.id.tvRequireOldestBill).visibility)
        // Tapping the second bill ticks the first with it; the fee of 2.200 is for those two.
        list.rows()[1].performClick()
        assertEquals(listOf(true, true, false), list.checked())
        assertEquals("2.200 đ", home.view<TextView>(R.id.text_fee).text.toString())
        // Unticking the oldest drops every newer one, leaving nothing to pay, so Continue turns
        // off.
        list.rows()[0].performClick()
        assertEquals(listOf(false, false, false), list.checked())
        assertFalse(home.view<View>(R.id.button_continue).isEnabled)
        // Rule 3, free choice: only the tapped bill, and its box shows it
        home = openBill("DIEN", "EVNHN", "PD0001")
        list = home.view<RecyclerView>(R.id.rvBillSelection)
        list.rows()[1].performClick()
        assertEquals(listOf(false, true, false), list.checked())
        assertEquals("1.425 đ", home.view<TextView>(R.id.text_fee).text.toString())
        // All ticked by the box above the list, then one unticked: the others stay
        home.view<CheckBox>(R.id.checkbox_all).performClick()
        assertEquals(listOf(true, true, true), list.checked())
        list.rows()[0].performClick()
        assertEquals(listOf(false, true, true), list.checked())
        // Rule 4, one bill: the first is chosen, a tap moves the choice
        home = openBill("INTERNET", "VIETTEL", "PI0001")
        list = home.view<RecyclerView>(R.id.rvBillSelection)
        assertEquals(listOf(true, false), list.checked())
        list.rows()[1].performClick()
        assertEquals(listOf(false, true), list.checked())
        assertTrue(home.view<View>(R.id.button_continue).isEnabled)
    }

    @Test
    fun anOfflineBillIsPaidWithTheAmountTypedInWithinTheLimits() {
        val home = openBill("NUOC", "NUOC02", "PN9001")
        val money = home.view<TextView>(R.id.tv_offline_money)
        // Nothing typed yet, too much, and too much with grouping dots: each is refused
        for (typed in listOf("", "20000000", "20.000.000")) {
            money.text = typed
            home.view<View>(R.id.button_continue).performClick()
            var dialog: AlertDialog? = null
            waitUntil { dialog = ShadowDialog.getLatestDialog() as? AlertDialog; dialog?.isShowing == true }
            assertEquals("The amount must be from 10000 to 5000000.",
                dialog!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
            dialog!!.dismiss()
        }
        money.text = "200000"
        home.view<View>(R.id.button_continue).performClick()
        // 200000 lies within the limits, so the payment goes on to the result screen with that
        // total.
        waitUntil { home.findViewById<TextView?>(R.id.textView_total)?.text.toString() == "200.000 đ" }
    }

    @Test
    fun aStreamReadsAsItsTextAndAMonthCountIsTypedDigitByDigit() {
        // StringUtils.toString reads a stream to its text; join puts the separator between parts,
        // reading a Reader part as its contents.
        assertEquals("abc", StringUtils.toString(java.io.ByteArrayInputStream("abc".toByteArray())))
        assertEquals("a|b", StringUtils.join("|", java.io.StringReader("a"), "b"))
        val months = EditText(host)
        // Limits the field to 12 to 24. The 1 is kept even though it is below 12, as the start of
        // 18, and 18 fits. 180 would exceed 24, so the 0 is dropped.
        months.filters = arrayOf<InputFilter>(AmountRangeFilter(12.0, 24.0))
        months.append("1")
        months.append("8")
        assertEquals("18", months.text.toString())
        months.append("0")
        assertEquals("18", months.text.toString())
    }

    @Test
    fun doneWhileTheOrderIsStillProcessingWarnsFirst() {
        WellarenPaymentSDK.setAnswerPaidForTests(true)
        val home = payFirstBill(openBill("INTERNET", "NET01", "PI1001"))
        // A running countdown shows the order is still being polled when back is pressed.
        waitUntil { home.view<TextView>(R.id.textView_timer).text.isNotEmpty() }
        home.onBackPressed()
        var dialog: AlertDialog? = null
        waitUntil { dialog = ShadowDialog.getLatestDialog() as? AlertDialog; dialog?.isShowing == true }
        assertEquals("The transaction is still processing. Close anyway?",
            dialog!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // No result reaches the host until the warning is confirmed.
        assertTrue(results.isEmpty())
        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { results.isNotEmpty() }
        // Confirming closes the journey with group type 1 and code -1.
        assertEquals(1, results[0].groupType)
        assertEquals(-1, results[0].code)
    }
}
