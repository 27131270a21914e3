/*
 * Forwards messages posted from a WebView page's JavaScript to the hosting context if it
 * implements WebViewCallback; otherwise each message is dropped.
 */
package com.welvorio.welvorio.webview

import android.content.Context
import android.webkit.JavascriptInterface

class JsBridge(context: Context) {

    private var listener: WebViewCallback? = null

    init {
        if (context is WebViewCallback) {
            listener = context
        }
    }

    @JavascriptInterface
    fun postMessage(message: String) {
        // Checked in order, so a message containing both markers closes, and any unrecognised
        // message also closes.
        when {
            message.contains("closeWebview") -> listener?.onClose()
            message.contains("subscribed") -> listener?.onSubscribed()
            else -> listener?.onClose()
        }
    }
}
