/*
 * Base fragment for HomeActivity screens that pairs each fragment with a presenter. The presenter
 * is created on first need, gets the fragment as its view in onStart, is reset through start in
 * onStop, and is detached and dropped in onDestroy, so it is bound only while the fragment is
 * started. On resume the fragment pushes its title and subtitle to the activity header, on stop it
 * hides its inputs' clear icons, and it hides the keyboard when its view goes.
 */
package vn.wellaren.paybillsdk.ui.base

import android.content.ContextWrapper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import vn.wellaren.core.ext.wrap
import vn.wellaren.paybillsdk.WellarenPaybillSDK
import vn.wellaren.paybillsdk.R
import vn.wellaren.paybillsdk.c.hideKeyboard
import vn.wellaren.paybillsdk.ui.home.HomeActivity
import vn.wellaren.paybillsdk.ui.home.replaceFragment
import vn.wellaren.paybillsdk.ui.widget.ClearableEditText

abstract class BaseMvpFragment<V : BaseView, P : Presenter<V>> : Fragment() {

    private var presenter: P? = null

    open fun getTitleResId() = R.string.wellaren

    open fun getSubtitleResId() = 0

    private fun getPresenter(): P? {
        if (presenter == null) {
            presenter = createPresenter()
        }
        return presenter
    }

    protected abstract fun createPresenter(): P

    @LayoutRes
    protected abstract fun getLayoutId(): Int

    /**
     * Does nothing and returns null when the host is not a HomeActivity.
     */
    protected fun replaceFragment(fragment: Fragment, addToBackStack: Boolean = true, clearBackStack: Boolean = false) =
        (activity as? HomeActivity)?.replaceFragment(fragment, addToBackStack, clearBackStack)

    /**
     * Throws IllegalArgumentException when the host is not a HomeActivity.
     */
    protected val homeActivity: HomeActivity get() = requireNotNull(activity as? HomeActivity)

    protected val wrappedContext
        get() = wrap(ContextWrapper(context), WellarenPaybillSDK.getInstance().paybillConfig.language)

    @CallSuper
    protected open fun onViewReady(view: View, savedInstanceState: Bundle?) {
        // no-op
    }

    // Hides the clear icon of every ClearableEditText in the view tree
    private fun clearInputs(view: View?) {
        // Walks the view tree depth first; a null view, such as when the fragment has no view yet,
        // ends the walk at once.
        if (view == null) {
            return
        }
        if (view is ClearableEditText) {
            view.setClearIconVisible(false)
        }
        if (view is ViewGroup) {
            (0 until view.childCount)
                .map { view.getChildAt(it) }
                .forEach { clearInputs(it) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(getLayoutId(), container, false)
        onViewReady(view, savedInstanceState)
        return view
    }

    override fun onDestroy() {
        // Creates a presenter only to detach it if none exists yet; nulling it afterwards means a
        // later getPresenter call builds a fresh one.
        getPresenter()?.detachView()
        presenter = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        hideKeyboard()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        (activity as? HomeActivity)?.showHeader(titleRes = getTitleResId(), subtitleRes = getSubtitleResId())
    }

    override fun onStart() {
        super.onStart()
        // The fragment must itself implement V for the presenter to use it as its view; the
        // compiler cannot check this cast.
        @Suppress("UNCHECKED_CAST")
        getPresenter()?.attachView(this as V)
    }

    override fun onStop() {
        clearInputs(view)
        super.onStop()
        // In BasePresenter, start clears the subscriptions and drops the view reference; onStart
        // binds them again.
        getPresenter()?.start()
    }
}
