/*
 * Callbacks the WebView bridge invokes when the page asks to close or reports a subscription.
 */
package com.welvorio.welvorio.webview

interface WebViewCallback {

    fun onClose()

    fun onSubscribed()
}
