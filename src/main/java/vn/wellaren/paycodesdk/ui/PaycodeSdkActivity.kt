/*
 * Hosts the SDK's fragments, starting on the prepaid card screen, and turns a back press at the
 * root into an SDK result. With nothing on the back stack, a visible result screen finishes with
 * its own result, and any other screen reports a cancel; otherwise the normal back navigation
 * runs.
 */
package vn.wellaren.paycodesdk.ui

import android.os.Bundle
import vn.wellaren.paycodesdk.WellarenPaycodeSDK
import vn.wellaren.paycodesdk.R
import vn.wellaren.paycodesdk.base.WellarenActivity
import vn.wellaren.paycodesdk.data.io.PaycodeResultResponse
import vn.wellaren.paycodesdk.data.type.GroupType
import vn.wellaren.paycodesdk.ui.result.PrepaidResultFragment
import vn.wellaren.paycodesdk.ui.supplier.PrepaidCardFragment

class PaycodeSdkActivity : WellarenActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        replaceFragment(PrepaidCardFragment(), false)
    }

    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount == 0) {
            // Index 0 relies on the fragment manager holding at least one fragment.
            val currentFragment = supportFragmentManager.fragments[0]
            if (currentFragment is PrepaidResultFragment && currentFragment.isVisible) {
                currentFragment.finishWithResult()
                return
            }
            val resultResponse = PaycodeResultResponse.create(GroupType.CANCEL, -1, "", null)
            WellarenPaycodeSDK.finish(currentFragment, resultResponse)
        } else {
            super.onBackPressed()
        }
    }

    override val layoutId: Int get() = R.layout.pc_activity_paycode_sdk
}
