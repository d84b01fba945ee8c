/*
 * Lets code outside HomeActivity swap the fragment in its fragment_container, with the caller
 * choosing back-stack and state-loss behaviour.
 */
package vn.wellaren.paybillsdk.ui.home

import androidx.fragment.app.Fragment
import vn.wellaren.paybillsdk.R
import vn.wellaren.paybillsdk.c.commitTransaction

fun HomeActivity.replaceFragment(
    fragment: Fragment,
    addToBackStack: Boolean,
    allowStateLoss: Boolean
) {
    commitTransaction(fragment, R.id.fragment_container, addToBackStack, allowStateLoss)
}
