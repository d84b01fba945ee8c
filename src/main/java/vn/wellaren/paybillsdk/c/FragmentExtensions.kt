/*
 * Fragment helpers that hide the soft keyboard, show a slide-down alert through the host activity
 * and show an error dialog. The dialog chooses by throwable type. A NetworkUnavailableException
 * opens ErrorDialog with the action. Any other case builds a non-cancelable AlertDialog with a
 * close button, and its message depends on the throwable.
 */
package vn.wellaren.paybillsdk.c

import android.annotation.SuppressLint
import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import vn.wellaren.paybillsdk.R
import vn.wellaren.paybillsdk.data.exception.NetworkUnavailableException
import vn.wellaren.paybillsdk.data.exception.WellarenException
import vn.wellaren.paybillsdk.ui.widget.ErrorDialog

fun Fragment.hideKeyboard() {
  // Does nothing when the fragment has no activity or no view holds focus.
  activity?.run {
    val view = currentFocus
    val inputService = getSystemService(Context.INPUT_METHOD_SERVICE)
    if (view != null && inputService is InputMethodManager) {
      inputService.hideSoftInputFromWindow(view.windowToken, 0)
    }
  }
}

@SuppressLint(value = ["RestrictedApi"])
internal fun Fragment.showAlert(title: String = getString(R.string.wellaren), message: String = "") {
  activity?.showAlert(title, message)
}

@SuppressLint("WrongConstant")
internal fun Fragment.showMessageDialog(
  title: String? = context?.getString(R.string.wellaren),
  throwable: Throwable? = null,
  dialogBuilder: AlertDialog.Builder.() -> Unit = {},
  action: () -> Unit = {}
) {
  when (throwable) {
    is NetworkUnavailableException -> ErrorDialog(requireNotNull(activity), action).show()
    else -> {
      context?.let { context ->
        val alertDialog = AlertDialog.Builder(context)
          .setTitle(title)
          .setNegativeButton(context.getText(R.string.text_close)) { dialog, _ ->
            dialog?.dismiss()
          }.setCancelable(false)
        throwable?.run {
          // A WellarenException with a nonzero code gets a prefix, e.g. code 5 gives "(5) message";
          // other throwables get the default text, and a null throwable sets no message.
          val msg = if (this is WellarenException) code.takeIf { it != 0 }?.let {
            "($it) ${getMessage(context)}"
          } ?: getMessage(context) else context.getString(R.string.message_error_default)
          alertDialog.setMessage(msg)
        }
        // The caller's builder block runs after the defaults, so it can replace the title, message
        // or buttons.
        alertDialog.dialogBuilder()
        alertDialog.create().show()
      }
    }
  }
}
