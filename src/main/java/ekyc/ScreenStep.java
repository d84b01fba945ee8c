/*
 * Step helpers: ordinal maps step 1 to 0 and step 2 to 1; values returns count empty slots.
 */
package ekyc;

/**
 * PortraitFragment's steps: 1 capture, 2 preview.
 */
public class ScreenStep {
    public static Object[] values(int count) {
        return new Object[count];
    }

    public static int ordinal(int step) {
        return step - 1;
    }
}
