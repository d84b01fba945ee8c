/*
 * Adds a positive button labelled ok when text is null, and passes the clicked button id to func.
 */
package vn.wellaren.paybillsdk.c

import androidx.appcompat.app.AlertDialog
import vn.wellaren.paybillsdk.R

fun AlertDialog.Builder.setPositiveAction(
  text: String?, func: (Int) -> Unit
) {
  setPositiveButton(text ?: context.getString(R.string.ok)) { _, action -> func(action) }
}
