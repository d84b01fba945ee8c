/*
 * Builds an alert view from a builder and adds it to the activity window's decor view. The builder
 * is an immutable data class whose setters return copies. Its create() constructs the alert and
 * attaches it at once, so no separate show call is needed. Attaching first looks through the decor
 * view's direct children for an alert already there.
 */
package vn.wellaren.paybillsdk.ui.alert

import android.app.Activity
import android.view.ViewGroup

class SlideDownAlert private constructor(private val context: Activity, builder: AlertBuilder) {

    data class AlertBuilder(
        val context: Activity?,
        val title: String = "",
        val message: String = "",
        val icon: Int = 0
    ) {

        fun setMessage(message: String): AlertBuilder {
            // copy leaves the receiver unchanged, so callers must chain or keep the returned
            // builder, as in builder(a).setMessage(m).create().
            return this.copy(message = message)
        }

        fun setTitle(title: String): AlertBuilder {
            return this.copy(title = title)
        }

        fun create(): SlideDownAlert {
            // requireNotNull throws IllegalArgumentException if the builder holds a null activity.
            val alertDialog = SlideDownAlert(
                requireNotNull(context),
                this
            )
            alertDialog.attachIfDetached()
            return alertDialog
        }
    }

    companion object {
        fun builder(context: Activity): AlertBuilder {
            return AlertBuilder(
                context = context
            )
        }
    }

    /**
     * lazy defers reading the window until the first attach.
     */
    private val rootView: ViewGroup by lazy { context.window.decorView as ViewGroup }
    private val alertView: AlertView = AlertView.create(context, builder)

    private fun attachIfDetached() {
        if (null == alertView.parent) {
            attachView(rootView, alertView)
        }
    }

    // An alert already on screen is dismissed first; the new one is added once it is gone.
    private fun attachView(root: ViewGroup, alert: AlertView) {
        // A view that already has a parent would make addView throw IllegalStateException.
        if (null != alert.parent) {
            return
        }

        for (i in 0 until root.childCount) {
            val v = root.getChildAt(i)
            if (v is AlertView) {
                v.dismiss(object : AlertView.DismissListener {
                    override fun onDismiss() {
                        root.addView(alert)
                    }
                })
                // Only the first alert found is dismissed; the new alert is added from its dismiss
                // callback, not now.
                return
            }
        }
        // With no alert present, the new one is added as the last child, so it is drawn above the
        // others.
        root.addView(alert)
    }
}
