package com.zenmenia.mobilecustomer.zenmenia_new.webview

import android.content.Context
import android.view.View
import android.webkit.WebView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView

class CustomWebView(context: Context, messenger: BinaryMessenger, id: Int) : PlatformView {
    private val webView = WebView(context)

    override fun getView(): View = webView

    override fun dispose() {
        webView.destroy()
    }
}
