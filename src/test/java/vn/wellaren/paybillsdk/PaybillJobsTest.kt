/*
 * Drives the SDK's main user journeys end to end against the local merchant server.
 * PaybillTestBase starts the SDK as a host would, opens each HomeActivity it starts, and pumps the
 * main looper until a condition holds. The tests cover the pickers, typing a code, the bill form
 * of each payment rule, paying and polling an order, a code with several bills, the support call,
 * an alert and cancelling. The listener startSdk installs gathers every result in results.
 */
package vn.wellaren.paybillsdk

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.ViewGroup
import merchantserver.MerchantServer
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import vn.wellaren.paybillsdk.ui.alert.AlertView
import vn.wellaren.paybillsdk.ui.provider.BillSelectDialog
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import vn.wellaren.paybillsdk.ui.bill.BillQueryFragment
import vn.wellaren.paybillsdk.ui.billinfo.SelectBillFragment
import vn.wellaren.paybillsdk.ui.provider.SelectDialogFragment
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertSame

@RunWith(RobolectricTestRunner::class)
class PaybillJobsTest : PaybillTestBase() {

    @Test
    fun startWithNothingPresetOpensTheQueryScreenAndLoadsTheSettings() {
        startSdk()
        val home = openHome()
        assertNotNull(home.screen<BillQueryFragment>())
        assertEquals("Bill payment", home.view<TextView>(R.id.tv_title).text.toString())
        // The settings load behind the progress dialog; tapping the service box then lists them
        waitUntil { ShadowDialog.getShownDialogs().any { it is ProgressDialog && !it.isShowing } }
        home.view<android.view.View>(R.id.layout_service).performClick()
        // The picker is a child fragment of the query screen, so its appearance there shows the
        // tap was handled.
        waitUntil { home.screen<BillQueryFragment>()!!.childFragmentManager.fragments.isNotEmpty() }
    }

    @Test
    fun pickAServiceThenAProviderInTheBottomSheets() {
        startSdk()
        val home = openHome()
        val query = home.screen<BillQueryFragment>()!!
        val services = openServices(home)
        // Five services: no search box
        services.row("Water")
        assertEquals(View.GONE, services.searchView.visibility)
        services.row("Electricity").performClick()

        // Picking the service opens its providers at once: eleven, so the search box shows
        var providers: SelectDialogFragment? = null
        // The services sheet can still be listed while it goes away, so the newest added child
        // fragment other than it is taken as the providers' sheet.
        waitUntil { providers = query.childFragmentManager.fragments.lastOrNull { it !== services && it.isAdded } as? SelectDialogFragment; providers != null }
        val evnhn = providers!!.row("EVNHN")
        waitUntil { providers!!.searchView.visibility == View.VISIBLE }
        assertEquals("Select provider", (providers!!.view!!.findViewById<TextView>(R.id.tv_select_provider)).text.toString())
        // The logo comes from the server's image host
        waitUntil { evnhn.findViewById<ImageView>(R.id.iv_supplier_logo).drawable is BitmapDrawable }
        evnhn.performClick()

        // The pick reaches the query screen asynchronously, so the test waits for the provider
        // name before reading the other fields.
        waitUntil { home.view<TextView>(R.id.tvProviderName).text.toString() == "EVNHN" }
        assertEquals("Electricity", home.view<TextView>(R.id.tvServiceName).text.toString())
        assertEquals(View.GONE, home.view<View>(R.id.tvServiceHint).visibility)
        assertEquals("Customer code", home.view<TextView>(R.id.text_customer_code).text.toString())
        waitUntil { home.view<ImageView>(R.id.image_sample_bill).drawable is BitmapDrawable }
    }

    @Test
    fun theProviderSearchKeepsEachRowsOwnLogoAndATapBeforeItsLayoutPicksNothing() {
        startSdk()
        val home = openHome()
        val query = home.screen<BillQueryFragment>()!!
        val services = openServices(home)
        val electricity = services.row("Electricity")
        // The providers' logos load late: they wait for this scheduler
        val late = TestScheduler()
        // While this handler is set, work scheduled on the io scheduler, here EVNHN's logo load,
        // is held on the TestScheduler until triggerActions runs it.
        RxJavaPlugins.setIoSchedulerHandler { late }
        try {
            electricity.performClick()
            var providers: SelectDialogFragment? = null
            waitUntil { providers = query.childFragmentManager.fragments.lastOrNull { it !== services && it.isAdded } as? SelectDialogFragment; providers != null }
            val row = providers!!.row("EVNHN")
            // Cleared once the list has shown EVNHN, so loads started later, including the next
            // row's logo, run on the real io scheduler.
            RxJavaPlugins.setIoSchedulerHandler(null)
            // A tap right after the search narrows the list, before the next layout, picks nothing
            providers!!.searchView.setText("Area 5")
            // Polls the adapter's item count, which changes without a layout, so the next tap hits
            // the row view still bound as EVNHN. The 5 second bound fails the test rather than
            // hanging.
            val end = System.currentTimeMillis() + 5000
            while (providers!!.recyclerView.adapter!!.itemCount != 1) {
                assertTrue(System.currentTimeMillis() < end)
                Thread.sleep(20)
                idle()
            }
            row.performClick()
            idle()
            assertTrue(providers!!.isAdded)
            // The row now shows Power Area 5 with its own logo, which EVNHN's late logo leaves alone
            assertSame(row, providers!!.row("Power Area 5"))
            val logo = row.findViewById<ImageView>(R.id.iv_supplier_logo)
            waitUntil { logo.drawable is BitmapDrawable }
            val own = (logo.drawable as BitmapDrawable).bitmap
            // Releases EVNHN's held logo load; the bitmap must stay the one Power Area 5 loaded.
            late.triggerActions()
            idle()
            assertSame(own, (logo.drawable as BitmapDrawable).bitmap)
        } finally {
            // The handler is global to RxJava, so it is cleared even when an assertion fails.
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
    }

    @Test
    fun typeTheCodeAndTheExtraFieldThenQueryTheBills() {
        // With service and provider preset, the query screen opens with both chosen and needs no
        // picker.
        startSdk { it.withServiceId("INTERNET").withProviderId("NET01") }
        val home = openHome()
        waitUntil { home.screen<BillQueryFragment>()?.view != null && home.view<View>(R.id.layout_extra_field).visibility == View.VISIBLE }
        assertEquals("Contact phone", home.view<TextView>(R.id.text_extra_field).text.toString())
        val query = home.view<Button>(R.id.btnQueryBill)
        home.view<EditText>(R.id.edit_customer_code).type("PI1001")
        // Leaves time for the button to turn on if it were going to; with only the code typed, it
        // must stay off.
        Thread.sleep(300)
        idle()
        assertFalse(query.isEnabled)
        home.view<EditText>(R.id.edit_extra_field).type("0900000001")
        waitUntil { query.isEnabled }
        query.performClick()
        waitUntil { home.screen<SelectBillFragment>()?.view != null }
        // Each row of the bill info list becomes a title-to-content pair, compared in screen
        // order.
        val rows = home.view<RecyclerView>(R.id.rvBillInfo).rows().map { it.text(R.id.title) to it.text(R.id.content) }
        assertEquals(listOf("Service" to "Internet", "Provider" to "Morning Star Internet", "Contract number" to "PI1001",
            "Contact phone" to "0900000001", "Customer name" to "Bùi Văn Khoa"), rows)
    }

    @Test
    fun theBillScreenTakesTheFormOfThePaymentRule() {
        // Rule 3: the bills to tick, with the fee on the ticked amount
        var home = openBill("DIEN", "EVNHN", "PD0001")
        assertEquals(3, home.view<RecyclerView>(R.id.rvBillSelection).rows().size)
        assertEquals("Select bill", home.view<TextView>(R.id.tvAction).text.toString())
        // Rule 5: an amount to type, within the bill's range and the payment limits
        home = openBill("VAY", "BT", "PL0001")
        assertEquals(View.VISIBLE, home.view<View>(R.id.edit_money).visibility)
        assertEquals("100.000 đ - 2.500.000 đ", home.view<TextView>(R.id.text_payment_range).text.toString())
        assertEquals("14.500 đ", home.view<TextView>(R.id.text_fee).text.toString())
        // A prepaid bill of HTVCPMH: the number of months
        home = openBill("TRUYENHINH", "HTVCPMH", "PT0001")
        assertEquals(View.VISIBLE, home.view<View>(R.id.edit_month).visibility)
        assertEquals("3", home.view<TextView>(R.id.edit_month).text.toString())
        assertEquals("From 1 to 12 months", home.view<TextView>(R.id.text_payment_range).text.toString())
        assertEquals("450.000 đ", home.view<TextView>(R.id.text_estimated_amount).text.toString())
        // An offline provider: the fields its mask asks for
        home = openBill("NUOC", "NUOC02", "PN9001")
        // Each of the three offline fields must be visible for this provider.
        for (id in listOf(R.id.layout_offline_name, R.id.layout_offline_money, R.id.layout_offline_id_card)) {
            assertEquals(View.VISIBLE, home.view<View>(id).visibility)
        }
    }

    @Test
    fun continueMakesTheOrderPaysAndPollsItsStatusThenDoneReportsIt() {
        // Turns on the payment SDK's test answer for this test only; setUpHost and tearDownScreens
        // set it back to false.
        WellarenPaymentSDK.setAnswerPaidForTests(true)
        val home = payFirstBill(openBill("DIEN", "DL01", "PD1001"))
        assertEquals("185.000 đ", home.view<TextView>(R.id.textView_total).text.toString())
        // The order id shown on the result screen is the key the local server's status is set
        // under.
        val orderId = home.view<TextView>(R.id.textView_transactionId).text.toString()
        // The gateway's report of the payment reaches the server; the screen learns it by polling
        server.setOrderStatus(orderId, MerchantServer.PAID)
        // The screen shows success only after a poll sees PAID, so the test waits for the status
        // text.
        waitUntil { home.view<TextView>(R.id.textView_status).text.toString() == "Transaction successful" }
        home.view<View>(R.id.button_done).performClick()
        idle()
        // Done hands exactly one result to the listener, and its toString gives the JSON text
        // parsed below.
        assertEquals(1, results.size)
        val json = JSONObject(results[0].toString())
        assertEquals(0, json.getInt("groupType"))
        assertEquals(orderId, json.getJSONObject("result").getString("orderId"))
        // A delta of 0.0 demands the exact total: 185000 for the 185.000 đ shown.
        assertEquals(185000.0, json.getJSONObject("result").getDouble("totalAmount"), 0.0)
        // The gateway answered no payment code: the result carries none, not the text "null"
        assertEquals("", json.getJSONObject("result").getString("paymentCode"))
    }

    @Test
    fun aBillScreenPausedAndResumedStillPays() {
        val home = openBill("DIEN", "EVNHN", "PD0001")
        // homes.last() is the controller of the screen openBill just opened; pausing and resuming
        // it must leave the form able to pay.
        homes.last().pause().resume()
        payFirstBill(home)
    }

    @Test
    fun aPresetCodeWithSeveralBillsOpensThePickerThenTheChosenBill() {
        startSdk { it.withServiceId("DIEN").withProviderId("DL02").withCustomerCode("PD2001") }
        var picker: BillSelectDialog? = null
        // The bill picker appears on the host's own fragment manager under tag d, before any SDK
        // screen is started.
        waitUntil { picker = host.supportFragmentManager.findFragmentByTag("d") as? BillSelectDialog; picker?.view != null }
        // Its title is filled after the view exists, so the test waits for text before comparing
        // it.
        waitUntil { picker!!.view!!.findViewById<TextView>(R.id.tv_select_provider).text.isNotEmpty() }
        assertEquals("Chọn hợp đồng cần thanh toán", picker!!.view!!.findViewById<TextView>(R.id.tv_select_provider).text.toString())
        picker!!.row("Hợp đồng B - 27 Đường Lúa").performClick()
        // Choosing a contract makes the SDK start its screen, which openHome picks up from the
        // host.
        val home = openHome()
        waitUntil { home.screen<SelectBillFragment>()?.view != null }
        val rows = home.view<RecyclerView>(R.id.rvBillInfo).rows().associate { it.text(R.id.title) to it.text(R.id.content) }
        assertEquals("PD2001-B", rows["Customer code"])
        assertEquals("27 Đường Lúa, Đà Nẵng", rows["Address"])
    }

    @Test
    fun theSupportCallAndTheSlideDownAlert() {
        // The result screen's support line opens the dialer
        val home = payFirstBill(openBill("DIEN", "EVNHN", "PD0001"))
        // The base leaves the payment SDK's test answer off, so this payment ends as failed.
        waitUntil { home.view<TextView>(R.id.textView_status).text.toString() == "Transaction failed" }
        home.view<View>(R.id.layout_customer_support).performClick()
        // Robolectric records the intent the screen started instead of opening a dialer.
        val dial = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:19001234", dial.data.toString())
        // A preset provider that does not exist: the query screen opens with the service and an alert
        startSdk { it.withServiceId("DIEN").withProviderId("NOPE") }
        val query = openHome()
        var alert: AlertView? = null
        // The slide-down alert is added straight to the window's decor view, so that view's
        // children are searched for it.
        waitUntil { alert = (query.window.decorView as ViewGroup).children().filterIsInstance<AlertView>().firstOrNull(); alert != null }
        assertEquals("Invalid service or provider.", alert!!.findViewById<TextView>(R.id.textView_message).text.toString())
        assertEquals("Electricity", query.view<TextView>(R.id.tvServiceName).text.toString())
    }

    private fun ViewGroup.children() = (0 until childCount).map { getChildAt(it) }

    @Test
    fun cancelOnTheFirstScreenReportsGroupTypeTwo() {
        startSdk()
        val home = openHome()
        home.onBackPressed()
        assertEquals(1, results.size)
        assertEquals(2, results[0].groupType)
        assertTrue(home.isFinishing)
        assertFalse(results[0].toString().isEmpty())
    }
}
