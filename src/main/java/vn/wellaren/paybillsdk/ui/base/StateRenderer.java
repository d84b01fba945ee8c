/*
 * Draws a state of type S, given a BackHandler alongside it.
 */
package vn.wellaren.paybillsdk.ui.base;

public interface StateRenderer<S> {
    void render(BackHandler backHandler, S state);
}
