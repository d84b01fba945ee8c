package vn.wellaren.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import vn.wellaren.core.R

/**
 * Shows one of four views: the content (the child given in XML), or the layouts named by the
 * msv_errorView, msv_emptyView and msv_loadingView attributes. [viewState] picks it: 0 content,
 * 1 error, 2 empty, 3 loading (msv_viewState sets the first one).
 */
open class MultiStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        const val VIEW_STATE_CONTENT = 0
        const val VIEW_STATE_ERROR = 1
        const val VIEW_STATE_EMPTY = 2
        const val VIEW_STATE_LOADING = 3
    }

    private val views = arrayOfNulls<View>(4)

    var viewState: Int = VIEW_STATE_CONTENT
        set(value) {
            field = value
            views.forEachIndexed { state, view -> view?.visibility = if (state == value) View.VISIBLE else View.GONE }
        }

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView, defStyleAttr, 0)
        for ((index, state) in listOf(
            R.styleable.MultiStateView_msv_errorView to VIEW_STATE_ERROR,
            R.styleable.MultiStateView_msv_emptyView to VIEW_STATE_EMPTY,
            R.styleable.MultiStateView_msv_loadingView to VIEW_STATE_LOADING
        )) {
            val layout = a.getResourceId(index, 0)
            if (layout != 0) {
                val view = LayoutInflater.from(context).inflate(layout, this, false)
                views[state] = view
                addView(view)
            }
        }
        viewState = a.getInt(R.styleable.MultiStateView_msv_viewState, VIEW_STATE_CONTENT)
        a.recycle()
    }

    /**
     * A child that is not one of the state layouts is the content.
     */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams?) {
        if (views.none { it === child }) views[VIEW_STATE_CONTENT] = child
        super.addView(child, index, params)
        viewState = viewState
    }

    fun getView(state: Int): View? = views.getOrNull(state)
}
