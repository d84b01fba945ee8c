/*
 * Single-method interface for anything that supplies a text string.
 */
package vn.wellaren.paybillsdk.ui;

public interface TextProvider {
    String getText();
}
