/*
 * Contract for a screen that can show a WellarenException to the user.
 */
package vn.wellaren.paycodesdk.base

import vn.wellaren.paycodesdk.data.exception.WellarenException

interface ErrorView {
  fun showError(exception: WellarenException)
}
