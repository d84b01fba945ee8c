/*
 * Declares the image string, name and selected flag that implementing items expose.
 */
package vn.wellaren.paybillsdk.data.model

interface WellarenDialogItem {
    val itemImage: String
    val itemName: String
    val isSelected: Boolean
}
