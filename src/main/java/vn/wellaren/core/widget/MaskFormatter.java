package vn.wellaren.core.widget;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Formats a string against a mask of slot characters. '#' is a digit, '?' a letter, 'A' a letter
 * or digit, '*' anything, 'H' hex (letters upper-cased), 'L' a lower-cased letter and 'U' an
 * upper-cased letter. A quote makes the next character literal, and every other character is a
 * literal. Example: in non-strict mode, mask "###-###" turns "123456" into "123-456".
 */
public class MaskFormatter {


    private class MaskSlot {
        public char transform(char in) {
            return in;
        }

        /**
         * ipt is a one-element array so that every slot advances the same input index. Positions
         * past the end of the input get the per-position placeholder, or placeholderChar if there
         * is none. A rejected character throws ParseException with its input index as offset; for
         * example, "12a" under "###" fails at 2.
         */
        void appendSlot(StringBuilder dest, String text, int[] ipt, String placeholders)
                throws ParseException {
            boolean valid = ipt[0] < text.length();
            char charAt = valid ? text.charAt(ipt[0]) : 0;
            if (isLiteral()) {
                // A literal always emits itself. Only in strict mode does it consume an input
                // character, and that character must equal the literal.
                dest.append(transform(charAt));

                if (isValueContainsLiteralCharacters()) {
                    if (valid && charAt != transform(charAt)) {
                        throw new ParseException("Invalid character: " + charAt, ipt[0]);
                    }
                    ipt[0]++;
                }
            } else if (ipt[0] >= text.length()) {
                // Placeholders are indexed by input position, not by slot position.
                dest.append((placeholders != null && ipt[0] < placeholders.length()) ? placeholders.charAt(ipt[0]) : getPlaceholderChar());
                ipt[0]++;
            } else {
                if (!accepts(charAt)) {
                    throw new ParseException("Invalid character: " + charAt, ipt[0]);
                }

                dest.append(transform(charAt));
                ipt[0]++;
            }
        }

        public boolean isLiteral() {
            return false;
        }

        /**
         * Allowed and forbidden lists are checked against the transformed character. A null list
         * skips its check.
         */
        public boolean accepts(char input) {
            if (isLiteral()) {
                return transform(input) == input;
            } else {
                /*
                 * The following only applies to non-literals.
                 */

                // If there is a list of allowed characters, make sure it's in it.
                char transformed = transform(input);
                String allowed = getAllowedChars();
                if (allowed != null && allowed.indexOf(transformed) == -1) {
                    return false;
                }

                // If there is a list of forbidden characters, make sure it's not in it.
                String forbidden = getForbiddenChars();
                if (forbidden != null && forbidden.indexOf(transformed) != -1) {
                    return false;
                }

                return true;
            }
        }
    }

    private class LiteralSlot extends MaskSlot {
        private char literal;

        LiteralSlot(char literal) {
            this.literal = literal;
        }

        @Override
        public char transform(char in) {
            return literal;
        }

        @Override
        public boolean isLiteral() {
            return true;
        }
    }

    private class DigitSlot extends MaskSlot {
        @Override
        public boolean accepts(char input) {
            return Character.isDigit(input) && super.accepts(input);
        }
    }

    private class LetterSlot extends MaskSlot {
        @Override
        public boolean accepts(char input) {
            return Character.isLetter(input) && super.accepts(input);
        }
    }

    private class AlphanumericSlot extends MaskSlot {
        @Override
        public boolean accepts(char input) {
            return Character.isLetterOrDigit(input) && super.accepts(input);
        }
    }

    private class HexSlot extends MaskSlot {
        @Override
        public char transform(char in) {
            // Digits pass through and hex letters are upper-cased, so 'a' is emitted as 'A'.
            return Character.isDigit(in) ? in : Character.toUpperCase(in);
        }

        @Override
        public boolean accepts(char input) {
            return (input == '0' || input == '1' || input == '2' || input == '3' || input == '4'
                    || input == '5' || input == '6' || input == '7' || input == '8' || input == '9'
                    || input == 'a' || input == 'A' || input == 'b' || input == 'B'
                    || input == 'c' || input == 'C' || input == 'd' || input == 'D'
                    || input == 'e' || input == 'E' || input == 'f' || input == 'F')
                    && super.accepts(input);
        }
    }

    private class LowerCaseSlot extends MaskSlot {
        @Override
        public char transform(char in) {
            return Character.toLowerCase(in);
        }

        @Override
        public boolean accepts(char input) {
            return Character.isLetter(input) && super.accepts(input);
        }
    }

    private class UpperCaseSlot extends MaskSlot {
        @Override
        public char transform(char in) {
            return Character.toUpperCase(in);
        }

        @Override
        public boolean accepts(char input) {
            return Character.isLetter(input) && super.accepts(input);
        }
    }

    private static final MaskSlot[] EMPTY_SLOTS = new MaskSlot[0];
    private transient MaskSlot[] slots;
    private String mask;
    /**
     * This string holds a list of all the characters that are allowed at a
     * certain point in the input string (enforced by the mask). Set to null if
     * any character is valid.
     */
    private String allowedChars;
    /**
     * This string holds a list of all the characters that are not allowed at a
     * certain point in the input string (enforced by the mask). Set to null if
     * no extra forbidden characters exist.
     */
    private String forbiddenChars;

    /**
     * Per-position placeholder characters used past the end of the input;
     * null if there are none.
     */
    private String placeholderChars;

    /**
     * Character used to fill positions past the end of the input when no
     * per-position placeholder is available.
     */
    private char placeholderChar;

    /**
     * If true, literal slots consume a character of the input, which must
     * match the literal.
     */
    private boolean strict;

    /**
     * Defaults are strict mode, no slots and a space placeholder.
     */
    private MaskFormatter() {
        super();
        resetState(false);
        strict = true;
        slots = EMPTY_SLOTS;
        placeholderChar = ' ';
    }

    /**
     * Constructs a mask formatter with a mask.
     *
     * @param mask - mask used to format input.
     */
    public MaskFormatter(String mask) throws ParseException {
        this();
        setMask(mask);
    }

    private String getForbiddenChars() {
        return forbiddenChars;
    }

    private void setMask(String mask) {
        this.mask = mask;
        compileMask();
    }

    private void applySlots(StringBuilder result, String value, int[] ipt, String placeholders, MaskSlot[] slots)
            throws ParseException {
        for (MaskSlot slot : slots) {
            slot.appendSlot(result, value, ipt, placeholders);
        }
    }

    private String getMask() {
        return mask;
    }

    private void resetState(boolean full) {
    }

    private String getPlaceholderChars() {
        return placeholderChars;
    }

    private char getPlaceholderChar() {
        return placeholderChar;
    }

    private String getAllowedChars() {
        return allowedChars;
    }

    public boolean isValueContainsLiteralCharacters() {
        return strict;
    }

    /*
     * Parses the mask into MaskSlot s.
     */
    private void compileMask() {
        String mask = getMask();
        List<MaskSlot> slots = new ArrayList<>();
        if (mask != null) {
            for (int i = 0, l = mask.length(); i < l; i++) {
                char c = mask.charAt(i);

                switch (c) {
                    case '#':
                        slots.add(new DigitSlot());
                        break;
                    case '?':
                        slots.add(new LetterSlot());
                        break;
                    case 'A':
                        slots.add(new AlphanumericSlot());
                        break;
                    case '*':
                        slots.add(new MaskSlot());
                        break;
                    case 'H':
                        slots.add(new HexSlot());
                        break;
                    case 'L':
                        slots.add(new LowerCaseSlot());
                        break;
                    case 'U':
                        slots.add(new UpperCaseSlot());
                        break;
                    // A quote at the very end of the mask is dropped. Example: "'##" gives a
                    // literal '#' followed by one digit slot.
                    case '\'':
                        if (++i < l) {
                            c = mask.charAt(i);
                            slots.add(new LiteralSlot(c));
                        }
                        break;
                    default:
                        slots.add(new LiteralSlot(c));
                }
            }
        }

        // A null or empty mask has no slots, so format returns an empty string.
        if (slots.size() == 0) {
            this.slots = EMPTY_SLOTS;
        } else {
            this.slots = new MaskSlot[slots.size()];
            slots.toArray(this.slots);
        }
    }

    /**
     * Formats the passed in Object with the mask. If value does not match
     * the mask, a ParseException will be thrown.
     */
    public String valueToString(Object value) throws ParseException {
        // null formats as "". Input beyond the last slot is dropped: in non-strict mode, "1234567"
        // under "###-###" gives "123-456".
        String strValue = (value == null) ? "" : value.toString();
        StringBuilder result = new StringBuilder();
        String placeholders = getPlaceholderChars();
        int[] ipt = {0};
        applySlots(result, strValue, ipt, placeholders, slots);
        return result.toString();
    }

    public void setPlaceholderCharacter(char placeholderChar) {
        this.placeholderChar = placeholderChar;
    }

    public void setValueContainsLiteralCharacters(boolean strict) {
        this.strict = strict;
    }
}
