/*
 * Declares start, plus attaching and detaching a view of one BaseView subtype.
 */
package vn.wellaren.paybillsdk.ui.base;

public interface Presenter<V extends BaseView> {
    void start();

    void attachView(V view);

    void detachView();
}
