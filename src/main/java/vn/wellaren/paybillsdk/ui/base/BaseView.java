/*
 * Empty marker interface that bounds Presenter's view type.
 */
package vn.wellaren.paybillsdk.ui.base;

public interface BaseView {
}
