/*
 * A quantity stepper: minus and plus buttons around an editable number field that starts at 1.
 * Every change, whether typed or from a button, reaches onQuantityChanged, which enables minus
 * only above 1 and forwards the value to the one registered listener. Holding a button repeats its
 * click through TouchRepeater. While the view is attached, a global layout listener compares the
 * root view's bottom with its visible frame to judge whether the soft keyboard is showing. The
 * quantity is kept across state save and restore in a Bundle.
 */
package vn.wellaren.paycodesdk.ui.widget

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.Editable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import vn.wellaren.core.widget.WellarenEditText
import vn.wellaren.core.widget.WellarenImageView
import vn.wellaren.paycodesdk.R
import vn.wellaren.paycodesdk.common.text.SimpleTextWatcher
import vn.wellaren.paycodesdk.common.ui.removeFocus

internal class WellarenQuantityView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private lateinit var btnMinus: WellarenImageView
    private lateinit var btnPlus: WellarenImageView
    private lateinit var etQuantity: WellarenEditText
    private var quantityListener: ((Int) -> Unit)? = null

    /**
     * An empty field reads as 0, and any other text must parse as an integer. The private setter
     * only writes text, so the watcher is what notifies the listener.
     */
    var quantity: Int
        get() {
            val text = etQuantity.text
            if (text.isNullOrEmpty()) return 0
            return text.toString().toInt()
        }
        private set(qty) {
            etQuantity.setText("$qty")
        }

    private val contentRect by lazy { Rect() }

    /**
     * Keyboard threshold of 100 dp in pixels; at density 3 this is 300 px.
     */
    private val softKeyboardHeight by lazy {
        val density = rootView.resources.displayMetrics.density
        100f * density
    }

    // When the soft keyboard is hidden and the field was left empty, the quantity goes back up to 1.
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        rootView.getWindowVisibleDisplayFrame(contentRect)
        // Height of the root hidden below the visible frame. For example, a bottom of 2400 with a
        // visible bottom of 1500 gives 900, which is over 300, so the keyboard counts as visible.
        val remainingHeight = rootView.bottom - contentRect.bottom
        if (remainingHeight > softKeyboardHeight) {
            onKeyboardVisible()
        } else {
            incrementIfEmpty()
        }
    }

    init {
        val view = View.inflate(context, R.layout.pc_layout_wellaren_quantity_view, this)

        btnMinus = view.findViewById(R.id.btn_minus)
        btnPlus = view.findViewById(R.id.btn_plus)
        etQuantity = view.findViewById(R.id.tv_quantity)

        btnMinus.setOnClickListener { decrease() }
        btnPlus.setOnClickListener { increment() }
        // TouchRepeater consumes down, up and cancel, so touches reach the click listeners only
        // through these performClick calls.
        btnPlus.setOnTouchListener(TouchRepeater(View.OnClickListener { btnPlus.performClick() }))
        btnMinus.setOnTouchListener(TouchRepeater(View.OnClickListener { btnMinus.performClick() }))
        // Disabled at start because the first value is 1.
        btnMinus.isEnabled = false
        etQuantity.setText("1")
        // The watcher is added after the initial "1", so construction does not notify the
        // listener.
        etQuantity.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                onQuantityChanged(if (s.isEmpty()) 0 else s.toString().toInt())
            }
        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        super.onDetachedFromWindow()
    }

    private fun onQuantityChanged(value: Int) {
        btnMinus.isEnabled = value > 1
        quantityListener?.invoke(value)
    }

    private fun increment() {
        val value = quantity + 1
        // Focus is dropped before the text changes, so the field is not left mid-edit when a
        // button sets the value.
        etQuantity.removeFocus()
        etQuantity.setText("$value")
        onQuantityChanged(value)
    }

    private fun decrease() {
        val value = quantity
        // Quantity never goes below 1; at 1 (or an empty 0) a tap does nothing.
        if (value >= 2) {
            val newValue = value - 1
            etQuantity.removeFocus()
            etQuantity.setText("$newValue")
            onQuantityChanged(newValue)
        }
    }

    /**
     * The setText also runs the watcher, which disables minus for the value 1.
     */
    fun reset() {
        etQuantity.setText("1")
        quantityListener?.invoke(1)
    }

    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        bundle.putParcelable(INSTANCE_STATE, super.onSaveInstanceState())
        bundle.putInt(INSTANCE_QUANTITY, quantity)
        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state is Bundle) {
            // Read before super restores, then applied through the private setter, so the text
            // watcher updates minus and the listener.
            val quantity = state.getInt(INSTANCE_QUANTITY)
            super.onRestoreInstanceState(state.getParcelable(INSTANCE_STATE))
            this.quantity = quantity
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    fun setOnQuantityListener(listener: (qty: Int) -> Unit) {
        quantityListener = listener
    }

    private fun incrementIfEmpty() {
        if (quantity == 0) increment()
    }

    private fun onKeyboardVisible() {}

    // Repeats the click while the view is held down, first after 150 ms and then every 75 ms.
    class TouchRepeater(private val clickListener: View.OnClickListener) : View.OnTouchListener {
        private val initialDelay = 150
        private val repeatDelay = 75
        private val handler = Handler()
        private val repeatTask = RepeatTask()
        private var pressedView: View? = null

        inner class RepeatTask : Runnable {
            override fun run() {
                // Only posted while a press is active; up and cancel remove the task before
                // clearing pressedView.
                val view = pressedView!!
                // A disabled view ends the repeat, for example minus once the quantity reaches 1.
                if (view.isEnabled) {
                    handler.postDelayed(repeatTask, repeatDelay.toLong())
                    clickListener.onClick(view)
                } else {
                    handler.removeCallbacks(repeatTask)
                    pressedView!!.isPressed = false
                    pressedView = null
                }
            }
        }

        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            when (motionEvent.action) {
                // Any leftover task is cancelled, and one click fires at once before repeating
                // starts.
                MotionEvent.ACTION_DOWN -> {
                    handler.removeCallbacks(repeatTask)
                    handler.postDelayed(repeatTask, initialDelay.toLong())
                    pressedView = view
                    pressedView!!.isPressed = true
                    clickListener.onClick(view)
                    return true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    handler.removeCallbacks(repeatTask)
                    pressedView!!.isPressed = false
                    pressedView = null
                    return true
                }
                else -> return false
            }
        }
    }

    companion object {
        /**
         * Bundle keys that keep the superclass state and the quantity apart.
         */
        private const val INSTANCE_STATE = "py_paycode_quantity_state"
        private const val INSTANCE_QUANTITY = "py_paycode_quantity"
    }
}
