/*
 * Turns an action into a state; no prior state is passed in.
 */
package vn.wellaren.paybillsdk.ui.base;

public interface Reducer<Action, State> {
    State reduce(Action action);
}
