/*
 * Registers the web view factory with the Flutter engine when the plugin attaches, so Dart code
 * can embed it under a fixed view type string.
 */
package com.zenmenia.mobilecustomer.zenmenia_new.webview

import io.flutter.embedding.engine.plugins.FlutterPlugin

class WebViewPlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        binding
            .platformViewRegistry
            .registerViewFactory("plugins.shbf/flutter_web_view", WebViewFactory(binding.binaryMessenger))
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }
}
