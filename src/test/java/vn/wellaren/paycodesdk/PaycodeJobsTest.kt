/*
 * End-to-end purchase flows on the card and result screens against a running MerchantServer. Each
 * test starts the server and a fresh SDK, and tearDown stops the server. JUnit runs this tearDown
 * before the harness's @After, so the server is gone before the screens end. Supplier names,
 * prices and counts asserted here come from the server's answers.
 */
package vn.wellaren.paycodesdk

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import merchantserver.MerchantServer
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

@RunWith(RobolectricTestRunner::class)
class PaycodeJobsTest : PaycodeHarness() {

    @Before
    fun setUp() {
        startServer()
        setUpSdk()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun startShowsErrorStateWhoseRetryLoadsSuppliersAndCardValues() {
        // Stopped before the screen starts, so the first supplier request fails and the screen
        // lands in its error state.
        server.stop()
        val activity = startSdk()
        waitFor("error state") { state(activity) == MultiStateView.VIEW_STATE_ERROR }
        assertTrue(dialogMessages().contains(string(R.string.text_message_error_network_unavailable)))

        startServer()
        cardView(activity).findViewById<View>(R.id.msv_error_retry).performClick()
        // Checked right after the click with no idling, so the switch to loading has to happen
        // synchronously in the retry handler.
        assertEquals(MultiStateView.VIEW_STATE_LOADING, state(activity))
        waitFor("suppliers") { state(activity) == MultiStateView.VIEW_STATE_CONTENT && faceValues(activity).childCount == 5 }
        assertEquals("Thẻ Sao Mai", text(cardView(activity), R.id.tv_supplier))
        assertEquals("Prepaid cards", activity.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun supplierSheetSearchFiltersAndPickingShowsThatSuppliersCards() {
        val activity = loadedCardScreen()
        cardView(activity).findViewById<View>(R.id.layout_supplier).performClick()
        idle()
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, sheet.window!!.attributes.width)
        val search = sheet.findViewById<EditText>(R.id.et_search)
        assertEquals(View.VISIBLE, search.visibility)
        val list = sheet.findViewById<RecyclerView>(R.id.rcv_data)
        // The sheet lists 11 suppliers before any search.
        assertEquals(11, list.adapter!!.itemCount)

        search.setText("game")
        // Waits on both the adapter count and the laid-out rows, so the holder at position 1
        // exists before the click.
        waitFor("filtered suppliers") { list.adapter!!.itemCount == 2 && list.childCount == 2 }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // 500 ms of looper time lets the sheet's dismissal and the new supplier's load run before
        // the checks.
        idle(500)

        assertFalse(sheet.isShowing)
        assertEquals("Thẻ game Phượng Hồng", text(cardView(activity), R.id.tv_supplier))
        waitFor("new card values") { faceValues(activity).adapter!!.itemCount == 1 }
    }

    @Test
    fun cardValueQuantityAndEmailDriveAmountAndNextButton() {
        val activity = loadedCardScreen()
        val card = cardView(activity)
        val next = card.findViewById<View>(R.id.btn_next)
        assertEquals("buyer@example.com", emailField(activity).text.toString())
        assertFalse(next.isEnabled)
        // Position 4 is the out-of-stock value: its row is disabled and shows the out-of-stock
        // text in place of a discounted price.
        val outOfStock = faceValues(activity).findViewHolderForAdapterPosition(4)!!.itemView
        assertFalse(outOfStock.isEnabled)
        assertEquals(string(R.string.text_out_of_stock), text(outOfStock, R.id.tv_discounted))

        clickFaceValue(activity, 1)
        // One card at position 1 costs 19.400 đ; after the plus button sets the quantity to 2, the
        // amount doubles to 38.800 đ.
        assertEquals("19.400 đ", text(card, R.id.tv_est_amount))
        assertTrue(next.isEnabled)

        card.findViewById<View>(R.id.btn_plus).performClick()
        assertEquals("2", quantityField(activity).text.toString())
        assertEquals("38.800 đ", text(card, R.id.tv_est_amount))

        emailField(activity).setText("")
        // Polled rather than asserted at once, since the check on the emptied email may only run
        // once posted work is idled.
        waitFor("next disabled") { !next.isEnabled }
    }

    @Test
    fun nextChecksEmailAndStockThenOrdersAndPays() {
        val activity = loadedCardScreen()
        clickFaceValue(activity, 3)
        emailField(activity).setText("not-an-email")
        clickNext(activity)
        // The error text is read from the last child of the err_email group.
        val emailError = cardView(activity).findViewById<ViewGroup>(R.id.err_email).let { it.getChildAt(it.childCount - 1) }
        assertEquals(string(R.string.text_message_invalid_email), (emailError as TextView).text.toString())
        assertEquals(null, resultView(activity))

        emailField(activity).setText("buyer@example.com")
        quantityField(activity).setText("6")
        clickNext(activity)
        // A quantity of 6 for position 3 is refused with the not-enough dialog, and no order is
        // placed; 5 is accepted.
        assertTrue(dialogMessages().contains(string(R.string.text_not_enough_quantity)))
        assertEquals(null, resultView(activity))

        quantityField(activity).setText("5")
        clickNext(activity)
        waitFor("result screen") { resultView(activity) != null }
        val result = resultView(activity)!!
        // The payment answers unpaid, because setUpSdk reset it, so the order shows as failed; its
        // total is 5 × 97.000 = 485.000 đ.
        assertEquals(string(R.string.text_transaction_failed), text(result, R.id.tv_payment_status))
        assertTrue(text(result, R.id.tv_transaction_id).startsWith("PC"))
        assertEquals("485.000 đ", text(result, R.id.tv_total))
    }

    @Test
    fun resultScreenPollsUntilPaidAndDoneHandsTheResultBack() {
        // Set before the purchase, so the payment answers paid and the result screen starts out
        // processing.
        WellarenPaymentSDK.setAnswerPaidForTests(true)
        val activity = loadedCardScreen()
        val result = buyUntilResultScreen(activity)
        assertEquals(string(R.string.text_transaction_processing), text(result, R.id.tv_payment_status))

        val orderId = text(result, R.id.tv_transaction_id)
        // Only after the server marks the order paid does the screen's status check turn to
        // success.
        server.setOrderStatus(orderId, MerchantServer.PAID)
        waitFor("paid") { text(result, R.id.tv_payment_status) == string(R.string.text_transaction_success) }
        result.findViewById<View>(R.id.btn_home).performClick()

        assertTrue(activity.isFinishing)
        val response = results.single()
        assertEquals(GroupType.SUCCESS, response.groupType)
        assertEquals(orderId, response.result!!.orderId)
        // One card at position 0 gives a total of 9700.0, and the order id matches the one shown
        // on the result screen.
        assertEquals(9700.0, response.result!!.totalAmount, 0.0)
    }

    @Test
    fun backOnCardScreenCancels() {
        val activity = loadedCardScreen()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(GroupType.CANCEL, results.single().groupType)
    }
}
