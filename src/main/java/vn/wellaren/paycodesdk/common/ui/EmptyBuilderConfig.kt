package vn.wellaren.paycodesdk.common.ui

import androidx.appcompat.app.AlertDialog

/**
 * Empty Builder config.
 *
 */
object EmptyBuilderConfig : Function1<AlertDialog.Builder, Unit> {
    /**
     * Default for dialogBuilder, which leaves the preset dialog untouched.
     */
    override fun invoke(builder: AlertDialog.Builder) {
        // do nothing
    }
}
