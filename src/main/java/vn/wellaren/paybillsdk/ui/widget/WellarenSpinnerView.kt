/*
 * Compound view that shows a title label and a selected-item label over an auto-complete field
 * used as a dropdown list. Clicking the view opens the dropdown. Picking an entry copies its text
 * into the name label, switches to the focused style and passes the position to the registered
 * listener. Picks are ignored until setItems has supplied the list. Saved state wraps the parent's
 * state in a Bundle together with the focus flag and both label texts.
 */
package vn.wellaren.paybillsdk.ui.widget

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.core.content.ContextCompat
import vn.wellaren.paybillsdk.R
import vn.wellaren.paybillsdk.ui.TextProvider

class WellarenSpinnerView : RelativeLayout {

    private var items: List<TextProvider>? = null
    /**
     * Set to true here only by a selection, or read back from saved state. It decides the name
     * colour and whether the title is shown.
     */
    private var focused: Boolean = false
    private var listener: OnItemSelectedListener? = null

    private lateinit var titleView: TextView
    private lateinit var nameView: TextView
    private lateinit var dropdownView: AppCompatAutoCompleteTextView

    constructor(context: Context) : super(context) {
        initView(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        initView(attrs)
    }

    private fun updateState() {
        if (focused) {
            nameView.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark))
            titleView.visibility = View.VISIBLE
        } else {
            nameView.setTextColor(ContextCompat.getColor(context, R.color.colorTextLight))
            // INVISIBLE rather than GONE keeps the title's space, so the layout does not shift
            // when the title appears.
            titleView.visibility = View.INVISIBLE
        }
    }

    private fun initView(attrs: AttributeSet?) {
        View.inflate(context, R.layout.paybill_spinner_view, this)

        val container = findViewById<RelativeLayout>(R.id.container)
        titleView = findViewById(R.id.tvTitle)
        nameView = findViewById(R.id.tvName)
        dropdownView = findViewById(R.id.spnDropdown)

        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.WellarenSpinnerView)
        titleView.text = typedArray.getString(R.styleable.WellarenSpinnerView_title)
        // Both labels start with the title attribute's text, so the name label serves as a
        // placeholder until an item is chosen.
        nameView.text = typedArray.getString(R.styleable.WellarenSpinnerView_title)
        typedArray.recycle()
        updateState()

        setOnClickListener {
            dropdownView.showDropDown()
        }
        dropdownView.setOnItemClickListener { _, _, position, _ ->
            if (items != null) {
                nameView.text = items!![position].text
                focused = true
                updateState()
                if (listener != null) {
                    listener!!.onItemSelected(position)
                }
            }
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        var s = state
        // Only a Bundle is unpacked. The parent's nested state is then passed to super, which
        // expects the object its own onSaveInstanceState produced.
        if (s is Bundle) {
            focused = s.getBoolean(PY_SPINNER_IS_FOCUS)
            titleView.text = s.getString(PY_SPINNER_TITLE, "")
            nameView.text = s.getString(PY_SPINNER_NAME, "")
            updateState()
            s = s.getParcelable(PY_SPINNER_VIEW)
        }
        super.onRestoreInstanceState(s)
    }

    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        bundle.putParcelable(PY_SPINNER_VIEW, super.onSaveInstanceState())
        bundle.putBoolean(PY_SPINNER_IS_FOCUS, focused)
        bundle.putString(PY_SPINNER_TITLE, titleView.text.toString())
        bundle.putString(PY_SPINNER_NAME, nameView.text.toString())
        return bundle
    }

    /**
     * The dropdown lists the items' texts in this order, so its positions index items.
     */
    fun setItems(items: List<TextProvider>) {
        this.items = items
        dropdownView.setAdapter(ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, items.map { it.text }))
    }

    fun setEventListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }

    interface OnItemSelectedListener {
        fun onItemSelected(position: Int)
    }

    companion object SpinnerViewCompanion {
        private const val PY_SPINNER_VIEW = "py_spinner_view"
        private const val PY_SPINNER_IS_FOCUS = "py_spinner_is_focus"
        private const val PY_SPINNER_TITLE = "py_spinner_title"
        private const val PY_SPINNER_NAME = "py_spinner_name"
    }
}
