/*
 * Base fragment that owns one lazily created presenter and drives UI on a WellarenActivity host.
 * The presenter is built on the first read of presenter, and its job is cancelled in onDestroy.
 * showProgress and hideProgress reuse the host's progressView and progressDialog, and onResume
 * sets or hides the host's title and subtitle views. When the host is not a WellarenActivity,
 * these host calls do nothing.
 */
package vn.wellaren.paycodesdk.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import vn.wellaren.core.ext.gone
import vn.wellaren.core.ext.visible
import vn.wellaren.paycodesdk.common.ui.removeFocus

/**
 * Fragment with one presenter P for its lifetime; title and subtitle are shown on a WellarenActivity
 * host.
 */
abstract class MvpFragment<V : ErrorView, P : BasePresenter<V>> : Fragment() {
  
  @LayoutRes
  protected abstract fun getLayoutResId(): Int
  
  @get:StringRes
  open val titleResId: Int = -1
  
  @get:StringRes
  open val subtitleResId: Int = -1
  
  private var cachedPresenter: P? = null
  
  val presenter: P
    get() {
      // Created once by the subclass and cached, so every later read returns the same instance.
      if (cachedPresenter == null) cachedPresenter = createPresenter()
      @Suppress("UNCHECKED_CAST")
      return cachedPresenter as P
    }
  
  fun showProgress() = (activity as? WellarenActivity)?.run {
    // A progressView without a parent has not yet been placed in a dialog, so the first call wraps
    // it in a non-cancelable AlertDialog stored on the host. Later calls reshow that dialog,
    // because Android rejects adding a view that already has a parent.
    if (progressView.parent == null) {
      progressDialog = AlertDialog.Builder(this@run)
        .setView(progressView)
        .setCancelable(false)
        .show()
    } else {
      progressDialog?.show()
    }
  }
  
  fun hideProgress() = (activity as? WellarenActivity)?.run {
    // Only a dialog that is showing is dismissed; the dialog itself stays on the host for reuse.
    if (progressDialog?.isShowing == true) {
      progressDialog?.dismiss()
    }
  }
  
  protected abstract fun createPresenter(): P
  
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Required so the fragment receives onOptionsItemSelected, including the home button.
    setHasOptionsMenu(true)
  }
  
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(getLayoutResId(), container, false)
  }
  
  override fun onDestroy() {
    // Reading presenter here creates it if it was never used, then cancels its job so work tied to
    // it ends with the fragment.
    if (presenter != null && !presenter.job.isCancelled) {
      presenter.job.cancel()
    }
    
    super.onDestroy()
  }
  
  override fun onDestroyView() {
    super.onDestroyView()
  }
  
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when {
      // The toolbar's home button acts as back; the result still comes from super.
      item.itemId == android.R.id.home -> activity?.onBackPressed()
    }
    return super.onOptionsItemSelected(item)
  }
  
  override fun onResume() {
    super.onResume()
  
    when {
      activity as? WellarenActivity != null -> {
        when {
          // The host's views are set on every resume, so returning to this fragment restores its
          // own title after another fragment has changed it.
          titleResId != -1 -> (activity as? WellarenActivity)?.run {
            titleView.visible()
            titleView.text = getString(titleResId)
          }
          else -> (activity as? WellarenActivity)?.run { titleView.gone() }
        }
      }
    }
    
    when {
      activity as? WellarenActivity != null -> {
        when {
          subtitleResId != -1 -> (activity as? WellarenActivity)?.run {
            subtitleView.visible()
            subtitleView.text = getString(subtitleResId)
          }
          else -> (activity as? WellarenActivity)?.run { subtitleView.gone() }
        }
      }
    }
  }
  
  override fun onStop() {
    // Focus is cleared before the fragment stops, while the host's current focus is still
    // reachable.
    activity?.currentFocus?.let { it.removeFocus() }
    super.onStop()
  }
}
