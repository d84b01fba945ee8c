/*
 * Exposes a native WebView to Flutter as a platform view. Each instance has its own method
 * channel, suffixed with the view id, so id 3 listens on ".../flutter_web_view_3". Of the Dart
 * calls, only loadUrl is handled; any other method answers notImplemented.
 */
package com.zenmenia.mobilecustomer.zenmenia_new.webview

import android.content.Context
import android.view.View
import android.webkit.WebView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/** The Dart side reaches each web view on a channel of its own, named from the view type and the id. */
class CustomWebView(context: Context, messenger: BinaryMessenger, id: Int) : PlatformView, MethodChannel.MethodCallHandler {
    private val webView = WebView(context)
    private val channel = MethodChannel(messenger, "plugins.shbf/flutter_web_view_$id")

    init {
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "loadUrl" -> {
                // The argument has to be a String URL, or the cast throws.
                webView.loadUrl(call.arguments as String)
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    override fun getView(): View = webView

    override fun dispose() {
        // The handler is detached before the WebView is destroyed, so no later call can reach a
        // dead view.
        channel.setMethodCallHandler(null)
        webView.destroy()
    }
}
