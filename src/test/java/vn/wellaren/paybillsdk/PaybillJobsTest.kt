package vn.wellaren.paybillsdk

import android.app.ProgressDialog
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
        waitUntil { home.screen<BillQueryFragment>()!!.childFragmentManager.fragments.isNotEmpty() }
    }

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
