/*
 * Adds two behaviours to an editable text field: a clear icon drawn as the right compound
 * drawable, and optional input masking. Focus and text changes show or hide the icon through
 * setClearIconVisible, which also records iconShown. isClearTapped reads that flag, together with
 * the right compound padding, to decide whether a touch hit the icon. When a subclass returns a
 * non-empty getMaskPattern, afterTextChanged runs each edit through MaskFormatter and writes the
 * result back, using lastMaskedText to end the re-entrant call that its own setText causes. The
 * icon flag survives view recreation through SavedState.
 */
package vn.wellaren.paybillsdk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import java.text.ParseException;

import vn.wellaren.core.widget.MaskFormatter;
import vn.wellaren.paybillsdk.R;

/**
 * EditText that shows a clear icon at its right end while it has text. It can also reformat input
 * through a MaskFormatter whose pattern a subclass supplies.
 */
public class ClearableEditText extends AppCompatEditText
        implements TextWatcher {

    /**
     * Fallback icon used by setClearIconVisible when the layout gives no clearIconDrawable
     * attribute.
     */
    private static final int clearIconRes = R.drawable.paybill_ic_close_wrapped;

    // should the clear icon only be drawn when field is focused?
    private boolean drawWhenFocused = true;
    private Drawable clearIconDrawable;
    /**
     * Last string this view wrote through setText in afterTextChanged; a later call that sees the
     * same text returns at once.
     */
    private String lastMaskedText = "";

    /**
     * Whether the right compound drawable is currently the clear icon; isClearTapped ignores every
     * touch while this is false.
     */
    private boolean iconShown = false;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    /**
     * An empty pattern turns masking off, because afterTextChanged returns straight away;
     * subclasses return a MaskFormatter pattern such as "##-##".
     */
    protected String getMaskPattern() {
        return "";
    }

    protected String getCustomHint() {
        return "";
    }

    /**
     * -1 is the value loadAttributes treats as "leave the input type alone".
     */
    protected int getCustomInputType() {
        return -1;
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs, defStyle);
    }

    private void loadAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ClearableEditText,
                defStyle, 0);

        if (a.hasValue(R.styleable.ClearableEditText_clearIconDrawable)) {
            clearIconDrawable = a.getDrawable(R.styleable.ClearableEditText_clearIconDrawable);

            if (clearIconDrawable != null) {
                // The callback lets the drawable invalidate this view when its state changes.
                clearIconDrawable.setCallback(this);
            }
        }

        drawWhenFocused = a.getBoolean(
                R.styleable.ClearableEditText_clearIconDrawWhenFocused, true);

        a.recycle();

        int inputType = getCustomInputType();
        if (inputType != -1) {
            setInputType(inputType);
        }
        String hint = getCustomHint();
        if (!TextUtils.isEmpty(hint)) {
            setHint(hint);
        }

        // The view listens to its own edits, which drives both the icon toggle in onTextChanged
        // and the masking in afterTextChanged.
        addTextChangedListener(this);
    }

    private boolean isClearTapped(MotionEvent event) {
        if (!iconShown) {
            return false;
        } else {
            float x = event.getX();
            // A touch counts as a tap on the icon when its x falls inside the right compound
            // padding, which holds the icon; the y position is not checked.
            return (int) x >= getWidth() - getCompoundPaddingRight();
        }
    }

    public void setClearIconVisible(boolean iconVisible) {
        if (iconVisible) {
            if (clearIconDrawable != null) {
                setCompoundDrawablesWithIntrinsicBounds(null, null, clearIconDrawable, null);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(0, 0, clearIconRes, 0);
            }
        } else {
            // Hiding the icon clears all four compound drawables, not only the right one.
            setCompoundDrawables(null, null, null, null);
        }

        iconShown = iconVisible;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        boolean hasText = !TextUtils.isEmpty(getText().toString());
        // With drawWhenFocused set, the icon needs both focus and text; without it, any non-empty
        // text shows the icon.
        boolean clearIconVisible = (!drawWhenFocused || focused) && hasText;

        setClearIconVisible(clearIconVisible);

        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // onSaveInstanceState wraps the state only when the icon is shown, so any other state goes
        // straight to the superclass and the icon is left as it is.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        iconShown = savedState.getIconShown();
        setClearIconVisible(iconShown);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // A hidden icon is not recorded; the plain super state is returned instead, and
        // onRestoreInstanceState passes it through unchanged.
        return iconShown ? new SavedState(superState, iconShown) : superState;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String mask = getMaskPattern();
        if (TextUtils.isEmpty(mask)) return;
        String str = s.toString();
        // Skips the echo of this method's own setText below, and any edit that leaves the text
        // equal to the last masked result.
        if (str.equals(lastMaskedText)) return;
        try {
            MaskFormatter inputMask = new MaskFormatter(mask);
            // In non-strict mode, literal slots emit their character without consuming input, so
            // the input may hold only the fillable characters. For example, mask "##-##" with text
            // "123" takes 1 and 2, inserts '-', takes 3, and leaves the last slot unfilled.
            inputMask.setValueContainsLiteralCharacters(false);
            // Character code 1 marks unfilled slots so that the result can be cut at the first
            // one.
            inputMask.setPlaceholderCharacter((char) 1);
            str = inputMask.valueToString(str);
            //remove mask
            try {
                // With text "12" the result is "12-" plus two markers. Cutting at the first marker
                // gives "12-", and the loop then drops the '-' because it equals the mask
                // character at that position, leaving "12". When every slot is filled, find is -1,
                // substring throws, and the empty catch keeps the whole formatted string; a loop
                // that empties the string ends in the catch the same way.
                int find = str.indexOf('\1');
                // cut at the first unfilled placeholder
                str = str.substring(0, find);
                // drop trailing mask literals
                while (str.charAt(str.length() - 1) == mask.charAt(str.length() - 1)) {
                    find = str.length() - 1;
                    str = str.substring(0, find);
                }
            } catch (Exception ignore) {

            }
            // lastMaskedText is set before setText, so the nested afterTextChanged call that
            // setText causes returns early.
            lastMaskedText = str;
            setText(str);
            // Moves the cursor to the end of the replaced text.
            Selection.setSelection(getText(), getText().length());
        } catch (ParseException e) {
            //cannot parse to mask
            int find = e.getErrorOffset();
            // str still holds the unmasked text here, because the failed call never assigned it,
            // and the character at the error offset is deleted. For example, typing 4 after "12-3"
            // gives "12-34"; the '-' fails the third digit slot at offset 2, leaving "1234".
            // s.replace then re-enters this method, which formats "1234" as "12-34".
            str = str.substring(0, find) + str.substring(find + 1);
            s.replace(0, s.length(), str);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isClearTapped(event)) {
            // Clearing goes through setText, so the watcher callbacks also run on the empty text.
            setText(null);
            // The event never reaches the superclass: its action is rewritten to cancel and false
            // is returned, so the view does not claim the gesture.
            event.setAction(MotionEvent.ACTION_CANCEL);

            setClearIconVisible(false);
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Changes made while the view is unfocused leave the icon as it is; onFocusChanged sets it
        // when focus arrives.
        if (!hasFocus()) {
            return;
        }

        boolean hasText = !TextUtils.isEmpty(s);
        setClearIconVisible(hasText);
    }

    /**
     * Extends the view's saved state with one flag: whether the clear icon was visible.
     */
    static class SavedState extends View.BaseSavedState {
        private final boolean iconShown;

        SavedState(Parcelable parcelable, boolean iconShown) {
            super(parcelable);
            this.iconShown = iconShown;
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads the flag after the super state, in the same order that writeToParcel writes
            // them.
            iconShown = in.readByte() != 0;
        }

        boolean getIconShown() {
            return iconShown;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            super.writeToParcel(parcel, flags);
            parcel.writeByte((byte) (iconShown ? 1 : 0));
        }

        /**
         * Creator that the platform uses to rebuild SavedState from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
