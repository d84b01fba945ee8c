/*
 * Supplies a CustomWebView for each Flutter platform view request, passing along the engine's
 * shared messenger and the view's id.
 */
package com.zenmenia.mobilecustomer.zenmenia_new.webview

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class WebViewFactory(private val messenger: BinaryMessenger)
    : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    /**
     * Decoded creation arguments in args are not passed on to the view.
     */
    override fun create(context: Context, id: Int, args: Any?): PlatformView {
        return CustomWebView(context, messenger, id)
    }
}
