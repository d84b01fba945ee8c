/*
 * Base activity for the SDK screens. It applies the SDK's configured language to the base context
 * and the configured theme before creation. It also owns a non-cancelable progress dialog built
 * around one inflated view, which is dismissed on the UI thread and again on destroy.
 */
package vn.wellaren.paybillsdk.ui.base

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import vn.wellaren.core.ext.wrap
import vn.wellaren.paybillsdk.WellarenPaybillSDK
import vn.wellaren.paybillsdk.R

abstract class BaseAppCompatActivity : AppCompatActivity() {

    init {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    /**
     * Inflated once, on first use, without locking, so it must be touched only from the UI thread.
     */
    private val progressView: View by lazy(LazyThreadSafetyMode.NONE) {
        LayoutInflater.from(this).inflate(R.layout.paybill_dialog_progress, null, false)
    }

    private var dialog: AlertDialog? = null

    // A new dialog is built whenever the progress view is not attached to one
    private fun ensureDialog(): AlertDialog? {
        // While the view has no parent, a fresh dialog replaces the stored one, so a call made
        // before any dialog has taken the view yields a dialog that is not showing.
        if (progressView.parent == null) {
            dialog = AlertDialog.Builder(this).setView(progressView).setCancelable(false).create()
        }
        return dialog
    }

    val appPreferences: SharedPreferences by lazy { getSharedPreferences("vn.wellaren.paybillsdk", Context.MODE_PRIVATE) }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(wrap(ContextWrapper(newBase), WellarenPaybillSDK.getInstance().paybillConfig.language))
    }

    fun dismissProgress() = runOnUiThread {
        if (ensureDialog()?.isShowing == true) {
            ensureDialog()?.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that views inflated during creation pick it
        // up.
        setTheme(WellarenPaybillSDK.getInstance().paybillConfig.themeResId)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        dismissProgress()
        super.onDestroy()
    }

}
