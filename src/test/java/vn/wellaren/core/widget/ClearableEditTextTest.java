/*
 * Checks a ClearableEditText subclass that supplies its own mask and hint: typed characters are
 * fitted to the mask, and the custom hint becomes the field's hint.
 */
package vn.wellaren.core.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClearableEditTextTest {
    /** A field with a mask, as the SDK screens subclass it; the hint brings in the italic hint style. */
    static class CardNumberEditText extends ClearableEditText {
        CardNumberEditText(Context context) {
            super(context);
        }

        @Override
        public String getMaskPattern() {
            return "#### ####";
        }

        @Override
        public String getCustomHint() {
            return "Card number";
        }
    }

    @Test
    public void typedDigitsAreGroupedByTheMaskAndARejectedCharacterIsDropped() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat);
        CardNumberEditText field = new CardNumberEditText(context);

        // Appends one character at a time, like keystrokes, rather than setting the whole text.
        // 1234 fills the first group, the a is dropped, and 5678 follows the mask's space, giving
        // 1234 5678.
        for (char c : "1234a5678".toCharArray()) {
            field.append(String.valueOf(c));
        }

        assertEquals("1234 5678", field.getText().toString());
        assertEquals("Card number", field.getHint().toString());
    }
}
