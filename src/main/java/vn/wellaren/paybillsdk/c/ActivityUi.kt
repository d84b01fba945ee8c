/*
 * Two activity helpers: one shows a slide-down alert with a title and message, the other puts a
 * fragment into a container with an open transition and custom animations, tagged with its class
 * name.
 */
package vn.wellaren.paybillsdk.c

import android.annotation.SuppressLint
import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import vn.wellaren.paybillsdk.R
import vn.wellaren.paybillsdk.ui.alert.SlideDownAlert

@SuppressLint("RestrictedApi")
fun Activity.showAlert(title: String, message: String) {
  SlideDownAlert.builder(this)
    .setTitle(title)
    .setMessage(message)
    .create()
}

fun AppCompatActivity.commitTransaction(
  fragment: Fragment, containerId: Int, addToBackStack: Boolean = true,
  allowStateLoss: Boolean = false
) {
  val ft = supportFragmentManager.beginTransaction()
    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
    .setCustomAnimations(
      R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit
    ).replace(containerId, fragment, fragment.javaClass.simpleName)
  if (addToBackStack) {
    ft.addToBackStack(null)
  }
  // Commits normally only before state is saved. After that it commits with state loss only when
  // allowed; otherwise the transaction is never committed.
  if (!supportFragmentManager.isStateSaved) {
    ft.commit()
  } else if (allowStateLoss) {
    ft.commitAllowingStateLoss()
  }
}
