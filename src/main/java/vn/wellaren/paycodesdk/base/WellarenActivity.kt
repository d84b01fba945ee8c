/*
 * Base activity for SDK screens: it localizes the context, applies the merchant theme and inflates
 * the subclass layout into a shared frame with a toolbar. attachBaseContext wraps the context in
 * the SDK language. If that throws, onCreate skips setup and restarts the host app instead. Views
 * are looked up lazily, so they must not be read before onCreate has set the content view.
 */
package vn.wellaren.paycodesdk.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import vn.wellaren.core.ext.wrap
import vn.wellaren.core.widget.WellarenTextView
import vn.wellaren.paycodesdk.WellarenPaycodeSDK
import vn.wellaren.paycodesdk.R
import vn.wellaren.core.util.Ln

abstract class WellarenActivity : AppCompatActivity() {

  companion object {}

  init {
    // Enables AppCompat vector drawables from resources before any view is inflated.
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
  }

  private val baseContainerHolder = lazy {
    findViewById<LinearLayout>(R.id.base_container)
  }

  private val titleViewHolder = lazy {
    findViewById<WellarenTextView>(R.id.tv_title)
  }

  private val subtitleViewHolder = lazy {
    findViewById<WellarenTextView>(R.id.tv_subtitle)
  }

  /**
   * One preference file shared by every SDK activity. WellarenPaycodeSDK.finish clears it.
   */
  val preferencesHolder = lazy { getSharedPreferences("vn.wellaren.paycodesdk", Context.MODE_PRIVATE) }

  internal val progressViewHolder =
    lazy(LazyThreadSafetyMode.NONE) {
      // Inflated with no parent, so the layout params on the XML root are not applied.
      LayoutInflater.from(this@WellarenActivity).inflate(R.layout.pc_layout_dialog_progress, null, false)
    }

  internal val progressView: View get() = progressViewHolder.value

  protected abstract val layoutId: Int
  private var wrapFailed: Boolean = false

  internal val titleView: WellarenTextView get() = titleViewHolder.value
  internal val subtitleView: WellarenTextView get() = subtitleViewHolder.value

  internal var progressDialog: AlertDialog? = null

  fun replaceFragment(fragment: Fragment, backStack: Boolean) {
    val transaction = supportFragmentManager.beginTransaction()
      .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
      .setCustomAnimations(
        R.anim.paycode_enter,
        R.anim.paycode_exit,
        R.anim.paycode_pop_enter,
        R.anim.paycode_pop_exit
      )
      .replace(R.id.fragment_container, fragment, fragment::class.java.simpleName)

    // Commits normally while state is not saved. After state is saved, the replace goes through
    // with state loss only when backStack is true; otherwise it is dropped, which avoids the
    // exception a plain commit would throw.
    if (!supportFragmentManager.isStateSaved) {
      transaction.commit()
    } else if (backStack) {
      transaction.commitAllowingStateLoss()
    }
  }

  override fun attachBaseContext(base: Context) {
    try {
      // Any failure, including getInstance throwing when the SDK is uninitialized, falls back to
      // the plain context and flags onCreate to restart.
      super.attachBaseContext(base.wrap(WellarenPaycodeSDK.getInstance().language))
    } catch (ex: Exception) {
      Ln.w(ex)
      super.attachBaseContext(base)
      wrapFailed = true
    }
  }

  override fun finish() {
    super.finish()
    overridePendingTransition(R.anim.paycode_pop_enter, R.anim.paycode_pop_exit)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The theme has to be set before setContentView so that the inflated views use it.
    if (!wrapFailed) {
      setTheme(WellarenPaycodeSDK.getInstance().merchant.wellarenPaycodeConfig.themeResId)
      setContentView(R.layout.pc_activity_base)
      setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
      supportActionBar?.run {
        title = null
        setDisplayHomeAsUpEnabled(true)
        setHomeAsUpIndicator(ContextCompat.getDrawable(this@WellarenActivity, R.drawable.pc_icon_arrow_back))
      }
      // The subclass layout is attached into base_container of the shared base layout.
      layoutInflater.inflate(layoutId, baseContainerHolder.value, true)
    } else {
      // Throws IllegalArgumentException if the SDK is still uninitialized, so restart runs only
      // when an instance now exists.
      WellarenPaycodeSDK.getInstance()
      WellarenPaycodeSDK.restart(this@WellarenActivity)
    }
  }
}
