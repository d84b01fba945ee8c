/*
 * Fills stepIndexMap once when the class loads. A slot whose assignment throws NoSuchFieldError
 * stays 0, and showStep's switch sends a 0 to its default case.
 */
package ekyc;

// Maps step values of PortraitFragment.showStep to switch cases
public class StepOrdinalMap {
    public static final int[] stepIndexMap;

    static {
        stepIndexMap = new int[ScreenStep.values(2).length];
        try {
            stepIndexMap[ScreenStep.ordinal(1)] = 1;
        }
        catch (NoSuchFieldError ignored) {}
        try {
            stepIndexMap[ScreenStep.ordinal(2)] = 2;
        }
        catch (NoSuchFieldError ignored) {}
    }
}
