/*
 * Provides an EditText that shows a clear icon at its right edge and, when a subclass supplies a
 * mask pattern, reformats typed text through a MaskFormatter. The constructor chain ends in init,
 * which reads styled attributes, styles the hint and attaches a MaskTextWatcher. The watcher and
 * the focus handling both call showClearIcon, which sets the right compound drawable and records
 * isClearIconShown. That flag gates the touch hit test and is saved in ClearIconSavedState only
 * when true. The watcher keeps the last formatted text in result and compares against it to stop
 * its own replace calls from reformatting again.
 */
package vn.wellaren.core.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.TextAppearanceSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import java.text.ParseException
import vn.wellaren.core.R

open class ClearableEditText : WellarenEditText {

    companion object {
        @JvmField
        val DEFAULT_CLEAR_ICON_RES_ID = R.drawable.py_icon_close_wrapped
    }

    /**
     * Built lazily, so maskPattern, which subclasses override, is read only when text is first
     * formatted rather than during construction.
     */
    private val formatter: MaskFormatter by lazy {
        val formatter = MaskFormatter(maskPattern)
        formatter.isValueContainsLiteralCharacters = false
        // \u0001 marks the positions not yet filled in
        formatter.setPlaceholderCharacter('\u0001')
        formatter
    }

    /**
     * The icon to be shown at the right size of the EditText.
     */
    var clearIconDrawable: Drawable? = null

    /**
     * Tells whether the clear icons should always be shown (not only when focused).
     */
    var isAlwaysShowClearIcon = false

    /**
     * Read from the py_clearIconDrawWhenFocused attribute.
     *
     * Ignored if [isAlwaysShowClearIcon] is true, since it will always be shown in that case.
     */
    var clearIconDrawWhenFocused = true

    /**
     * Tells whether the clear icon is shown or not.
     */
    var isClearIconShown: Boolean = false

    /**
     * Last text written by the watcher's mask path. Once it is non-empty, edits made away from the
     * end of the text take the regrouping path instead.
     */
    var result = ""


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.editTextStyle)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs, defStyle)
    }

    /**
     * Width of one group: the length of the mask up to its first space. For example, a mask whose
     * first group has four characters gives 4, and an empty mask gives 0.
     */
    private val textSizeEachBunch
        get() = maskPattern.split(" ").first().length

    /**
     * Attributes are resolved with defStyle so theme defaults apply, and the TypedArray is
     * recycled before the watcher is added.
     */
    private fun init(attrs: AttributeSet?, defStyle: Int) {
        val a = context.obtainStyledAttributes(
                attrs, R.styleable.ClearableEditText, defStyle, 0)

        isAlwaysShowClearIcon = a.getBoolean(
                R.styleable.ClearableEditText_py_isAlwaysShowCleanIcon, false)

        if (a.hasValue(R.styleable.ClearableEditText_py_clearIconDrawable)) {
            clearIconDrawable = a.getDrawable(
                    R.styleable.ClearableEditText_py_clearIconDrawable)
            clearIconDrawable?.callback = this
        }

        clearIconDrawWhenFocused = a.getBoolean(R.styleable.ClearableEditText_py_clearIconDrawWhenFocused, true)

        if (customInputType != -1) inputType = customInputType // because if not -1, then we have to override it in custom subclass
        var hintText = hint
        if (hintText == null) {
            hintText = customHint
        }
        // The hint falls back to customHint when no hint is set. A non-empty hint is restyled over
        // its whole length with an italic text appearance, the italic font's style and a light
        // colour.
        val isFixedHintAvailable = hintText.isNotEmpty()

        if(isFixedHintAvailable) {
            val spannableString = SpannableString(hintText)
            spannableString.setSpan(TextAppearanceSpan(context, R.style.PYTextItalicStyle_Text14), 0, hintText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // font
            val typeface = ResourcesCompat.getFont(context, R.font.py_roboto_italic)!!
            spannableString.setSpan(StyleSpan(typeface.style), 0, hintText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            //color
            val color = ContextCompat.getColor(context, R.color.py_colorLight)
            spannableString.setSpan(ForegroundColorSpan(color), 0, hintText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            hint = spannableString
        }

        a.recycle()

        addTextChangedListener(MaskTextWatcher(this))
    }
    /**
     * preSelectionIndex carries the cursor from beforeTextChanged to afterTextChanged, and
     * previousLength holds the text length after the last pass, used to tell insertions from
     * deletions.
     */
    inner class MaskTextWatcher (val edt: ClearableEditText): TextWatcher {
        var preSelectionIndex = 0
        var previousLength = 0
        override fun afterTextChanged(s: Editable?) {
            // Edits away from the end, once a formatted result exists, strip all spaces and
            // regroup the text into chunks of textSizeEachBunch joined by single spaces. The
            // listener is removed around the replace so the watcher does not re-enter itself.
            if (edt.result.isNotEmpty() && edt.selectionEnd != edt.text.toString().length) {
                edt.removeTextChangedListener(this)

                val str = s.toString().replace(" ", "")
                    .chunked(textSizeEachBunch)
                    .joinToString(" ")

                s?.replace(0, s.length, str)
                // Each group plus its space spans n+1 positions. With n = 4, an insertion at
                // cursor 4 moves it to 5, a multiple of 5, so it skips on to 6. A deletion
                // decrements the cursor, and decrements again if the result is a multiple. An
                // unchanged length steps back only when the cursor sits on a multiple.
                if (previousLength > 0) {
                    if (previousLength < edt.text.toString().length) {
                        if ((++preSelectionIndex % (textSizeEachBunch + 1)) == 0) ++preSelectionIndex
                    } else if (if (previousLength > edt.text.toString().length) {
                            --preSelectionIndex % (textSizeEachBunch + 1) == 0
                        } else {
                            previousLength == edt.text.toString().length &&  preSelectionIndex % (textSizeEachBunch + 1) == 0
                        }
                    ) --preSelectionIndex
                }
                // Clamped at zero because the extra decrement can push it below.
                preSelectionIndex = if (preSelectionIndex > 0) preSelectionIndex else 0
                previousLength = s.toString().length
                edt.setSelection(preSelectionIndex)
                edt.addTextChangedListener(this)
                return
            }
            // At the end of the text, an empty mask leaves the input as typed.
            val maskConvention = edt.maskPattern
            if (TextUtils.isEmpty(maskConvention))
                return
            val typed = s.toString()
            // The replace at the end of this path runs afterTextChanged again while the listener
            // is attached, and matching result ends that second pass.
            if ((typed == edt.result)) {
                return
            }
            try {
                // A null formatter result becomes empty. The output is cut at the first
                // placeholder, so only filled positions remain; with no placeholder, substring
                // throws and the whole output is kept.
                var output: String? = formatter.valueToString(typed) ?: ""
                try {
                    val index = output!!.indexOf('\u0001')
                    output = output.substring(0, index)
                    try {
                        // Trailing characters equal to the mask character at the same index are
                        // dropped one at a time, so the text does not end on a mask literal. The
                        // loop stops on a mismatch or when indexing fails, as on an empty output.
                        while (output!![output.length - 1] == maskConvention[output.length - 1]) {
                            output = output.substring(0, output.length - 1)
                        }
                    } catch (ex: Exception) {
                    }
                } catch (ex: Exception) {
                }
                edt.result = output!!
                s?.replace(0, s.length, edt.result)
            } catch (ex: ParseException) {
                // On a parse failure, the character at the reported offset is removed; for
                // example, "12a" with offset 2 becomes "12". The replace then runs the watcher
                // again on the shorter text.
                val position = ex.errorOffset
                val output = typed.substring(0, position) + typed.substring(position + 1)
                s?.replace(0, s.length, output)
            }
            // Recorded so the regrouping path can compare lengths on the next edit.
            previousLength = s.toString().length
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // Captured before the change so afterTextChanged can place the cursor relative to
            // where the edit happened.
            preSelectionIndex = edt.selectionEnd
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // While focused, the icon follows the text, shown only when it is non-empty; any
            // change while unfocused hides it.
            if (edt.hasFocus()) {
                edt.showClearIcon(!TextUtils.isEmpty(s))
            } else {
                edt.showClearIcon(false)
            }
        }
    }

    /**
     * The hit area is the strip inward from the right edge by compoundPaddingRight, which covers
     * the right drawable plus its padding.
     */
    private fun isClearIconTouched(event: MotionEvent): Boolean {
        return if (!isClearIconShown) {
            // button is totally gone, no question about it
            false
        } else event.x.toInt() >= width - compoundPaddingRight
    }

    open val customHint: String
        get() = ""

    open val maskPattern: String
        get() = ""

    open val customInputType: Int
        get() = -1

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {

        // consider three cases:
        // 1. Always show clear icon:  show it whenever there is text, even when not focused.
        // 2. Focused:  show it when there is text.
        // 3. Not focused:  hide it regardless of the text.
        if (isAlwaysShowClearIcon) {
            showClearIcon(!text.isNullOrEmpty()) // case 1 above
        } else if (focused) {
            // Inside this branch focused is true, so the left operand is always false and the icon
            // is shown exactly when the text is non-empty.
            showClearIcon(!(clearIconDrawWhenFocused && !focused || text.toString().isEmpty())) // case 2 above
        } else {
            showClearIcon(false) // case 3 above
        }

        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }

    /**
     * Accepts both forms written by onSaveInstanceState; a plain superclass state means the icon
     * was hidden.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is ClearIconSavedState) {
            super.onRestoreInstanceState(state)
            return
        }

        super.onRestoreInstanceState(state.superState)
        isClearIconShown = state.isClearIconShown
        showClearIcon(isClearIconShown)
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()

        // The superclass state is wrapped only when the icon is shown, so otherwise it is returned
        // unchanged.
        return if (isClearIconShown) {
            ClearIconSavedState(superState, true)
        } else superState
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A touch on the icon clears the text and hides the icon. The event is marked cancelled
        // and returned unconsumed without reaching the superclass, so TextView does not handle it.
        if (isClearIconTouched(event)) {
            text?.clear()
            event.action = MotionEvent.ACTION_CANCEL
            showClearIcon(false)
            return false
        }
        return super.onTouchEvent(event)
    }

    /**
     * If [iconShownStatus] == true, this will try using [clearIconDrawable] as the icon,
     * but if that's null, this will fall back onto the default drawable (specified also in
     * [DEFAULT_CLEAR_ICON_RES_ID]).
     *
     * @param iconShownStatus Tells whether the icon should be shown or not.
     */
    fun showClearIcon(iconShownStatus: Boolean) {
        if (iconShownStatus) {
            // show clear icon
            if (clearIconDrawable != null) {
                // if clearIconDrawable specified, use it
                setCompoundDrawablesWithIntrinsicBounds(null, null, clearIconDrawable, null)
            } else {
                // else, use the default one
                setCompoundDrawablesWithIntrinsicBounds(0, 0, DEFAULT_CLEAR_ICON_RES_ID, 0)
            }
        } else setCompoundDrawables(null, null, null, null) // hide clear icon

        // Recorded after the drawable change so isClearIconTouched and onSaveInstanceState see the
        // new state.
        isClearIconShown = iconShownStatus
    }

    /**
     * Stores the icon flag as one byte after the superclass state; the Parcel constructor must
     * read fields in the same order writeToParcel writes them.
     */
    class ClearIconSavedState : View.BaseSavedState, Parcelable {
        val isClearIconShown: Boolean

        constructor(source: Parcel) : super(source) {
            this.isClearIconShown = source.readByte() != 0.toByte()
        }

        constructor(superState: Parcelable?, isClearIconShown: Boolean) : super(superState) {
            this.isClearIconShown = isClearIconShown
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeByte((if (isClearIconShown) 1 else 0).toByte())
        }

        companion object {

            /**
             * CREATOR lets the framework rebuild this state from a Parcel when the view hierarchy
             * is restored.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<ClearIconSavedState> =
                    object : Parcelable.Creator<ClearIconSavedState> {
                        override fun createFromParcel(source: Parcel): ClearIconSavedState {
                            return ClearIconSavedState(source)
                        }

                        override fun newArray(size: Int): Array<ClearIconSavedState?> {
                            return arrayOfNulls<ClearIconSavedState>(size)
                        }
                    }
        }
    }
}
