package vn.wellaren.core.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import vn.wellaren.core.R
import vn.wellaren.core.ext.gone
import vn.wellaren.core.ext.visible

/**
 * A vertical layout around an input that shows an error text below it.
 */
open class WellarenErrorTextLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Added below the children on first use.
     */
    private val errorView: WellarenTextView by lazy {
        WellarenTextView(context).also {
            it.setTextColor(ContextCompat.getColor(context, R.color.py_colorError))
            addView(it)
        }
    }

    init {
        orientation = VERTICAL
    }

    fun showError(@StringRes resId: Int) {
        errorView.setText(resId)
        errorView.visible()
    }

    fun hideError() {
        errorView.gone()
    }
}
