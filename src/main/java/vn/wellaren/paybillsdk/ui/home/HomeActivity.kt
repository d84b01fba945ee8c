/*
 * Hosts the SDK's bill-payment screens in one fragment container and picks the first screen from
 * the launch config: SelectBillFragment when the config already carries a bill response, otherwise
 * BillQueryFragment. Fragments call showHeader and progressService() on it to set the header texts
 * and share a single progress service. System back and the toolbar arrow both go through
 * onBackPressed. On the result screen it clicks that screen's done button. On the first screen it
 * clears preferences and finishes the SDK with a cancel result. Otherwise it pops the back stack.
 * It must be started with createIntent, since userConfig requires that extra.
 */
package vn.wellaren.paybillsdk.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import vn.wellaren.core.service.ProgressService
import vn.wellaren.paybillsdk.WellarenPaybillSDK
import vn.wellaren.paybillsdk.R
import vn.wellaren.paybillsdk.UserConfig
import vn.wellaren.core.ext.gone
import vn.wellaren.core.ext.visible
import vn.wellaren.paybillsdk.c.clearValues
import vn.wellaren.paybillsdk.c.commitTransaction
import vn.wellaren.paybillsdk.c.shouldFinishSdk
import vn.wellaren.paybillsdk.data.model.PaybillResultResponse
import vn.wellaren.paybillsdk.data.model.Provider
import vn.wellaren.paybillsdk.data.model.Service
import vn.wellaren.paybillsdk.data.model.request.QueryBill
import vn.wellaren.paybillsdk.data.type.GroupType
import vn.wellaren.paybillsdk.ui.base.BaseAppCompatActivity
import vn.wellaren.paybillsdk.ui.bill.BillQueryFragment
import vn.wellaren.paybillsdk.ui.billinfo.SelectBillFragment
import vn.wellaren.paybillsdk.ui.orderstatus.PaybillResultFragment

class HomeActivity : BaseAppCompatActivity() {

    private val titleView: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.tv_title) }

    private val subtitleView: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.tv_subtitle) }

    // Config passed through the launching intent; it must be present
    private val userConfig: UserConfig
        get() {
            // Throws IllegalArgumentException when the extras are absent or hold no UserConfig
            // under the key; the getter rereads the extra on every access.
            return requireNotNull(intent?.extras
                ?.let {
                    if (it["extra_user_config"] is UserConfig)
                        it["extra_user_config"] as UserConfig
                    else
                        null
                })
        }

    /**
     * One ProgressService per activity, created on first use and handed out by progressService().
     */
    private val progressService: ProgressService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ProgressService(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.paybill_activity_home)
        setupToolbar()
        // A config with a response skips the query screen and opens bill selection directly.
        val fragment = if (userConfig.response != null) {
            // A missing service or provider falls back to a default-constructed one, and missing
            // title or code falls back to an empty string.
            val billQuery = QueryBill(
                service = userConfig.service ?: Service(),
                provider = userConfig.provider ?: Provider(),
                customerIdTitle = userConfig.provider?.customerCodeTitle ?: "",
                customerId = userConfig.customerCode ?: ""
            )
            val billResponse = userConfig.response
            // The !! is needed because userConfig is a getter, so the null check above gives no
            // smart cast.
            SelectBillFragment.newInstance(
                billQuery,
                billResponse!!
            )
        } else {
            BillQueryFragment.newInstance(userConfig)
        }
        // The first screen is kept off the back stack, so onBackPressed sees count 0 there and
        // finishes the SDK. A recreated activity keeps the screens it restored.
        if (savedInstanceState == null) commitTransaction(fragment, R.id.fragment_container, false)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.paybill_ic_arrow_left_wrapped)
        // Routing the arrow to onBackPressed gives it the same cancel and result handling as the
        // system back key.
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // The title is cleared so only the tv_title and tv_subtitle views show text.
        supportActionBar?.title = null
    }

    /**
     * A subtitleRes of 0 hides the subtitle, so showHeader(title, 0) shows the title alone.
     */
    fun showHeader(titleRes: Int, subtitleRes: Int) {
        titleView.text = getString(titleRes)
        when {
            subtitleRes != 0 -> {
                subtitleView.visible()
                subtitleView.text = getString(subtitleRes)
            }
            else -> subtitleView.gone()
        }
    }

    fun progressService(): ProgressService = progressService

    override fun onBackPressed() {
        val count = supportFragmentManager.backStackEntryCount
        val fragments = supportFragmentManager.fragments
        // last() throws NoSuchElementException if no fragment is attached.
        val fragment: Fragment = fragments.last()
        if (fragment is PaybillResultFragment) {
            // On the result screen, back behaves like the done button
            val view = fragment.view as? RelativeLayout
            // The safe casts make this a no-op when the root is not a RelativeLayout or has no
            // done button.
            view?.findViewById<AppCompatButton>(R.id.button_done)?.performClick()
        } else if (count == 0 || (count == 1 && appPreferences.shouldFinishSdk())) {
            // Leaving the first screen cancels the SDK flow
            appPreferences.clearValues()
            // The cancel response carries -1, an empty string and null, and is handed to
            // WellarenPaybillSDK.finish.
            val response = PaybillResultResponse.create(GroupType.CANCEL, -1, "", null)
            WellarenPaybillSDK.finish(this, response)
        } else {
            super.onBackPressed()
        }
    }

    companion object {

        /**
         * Stores userConfig under the same key that the userConfig getter reads back.
         */
        fun createIntent(activity: Activity, userConfig: UserConfig): Intent {
            val intent = Intent(activity, HomeActivity::class.java)
            intent.putExtra("extra_user_config", userConfig)
            return intent
        }
    }
}
