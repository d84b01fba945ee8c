/*
 * Clears all stored preferences, and reads the py_should_finish_sdk flag, which is false when
 * absent.
 */
package vn.wellaren.paybillsdk.c

import android.content.SharedPreferences
import androidx.core.content.edit

internal fun SharedPreferences.clearValues() {
  edit { clear() }
}

internal fun SharedPreferences.shouldFinishSdk(): Boolean {
  return getBoolean("py_should_finish_sdk", false)
}
