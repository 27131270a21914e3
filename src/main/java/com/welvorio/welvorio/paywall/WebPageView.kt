/*
 * Fills its Contour layout with a single WebView that has JavaScript and DOM storage turned on and
 * exposes a JsBridge to page scripts. loadUrl forwards a URL to that WebView.
 */
package com.welvorio.welvorio.paywall

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import com.welvorio.welvorio.webview.JsBridge
import com.squareup.contour.ContourLayout

/**
 * Every page loaded through loadUrl can see JsBridge as window.welvorioWebviewInterface, so pages
 * must call that exact name.
 */
class WebPageView(context: Context) : ContourLayout(context) {

    /**
     * Overview mode together with a wide viewport makes pages zoom out to fit the view's width.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private var webView = WebView(context).also {
        it.settings.loadWithOverviewMode = true
        it.settings.useWideViewPort = true
        it.settings.domStorageEnabled = true
        it.settings.javaScriptEnabled = true
        it.addJavascriptInterface(JsBridge(context), "welvorioWebviewInterface")
    }

    override fun onInitializeLayout() {
        applyConstraints()
    }

    private fun applyConstraints() {
        webView.applyLayout(
                leftTo { parent.left() }.rightTo { parent.right() },
                topTo { parent.top() }.bottomTo { parent.bottom() }
        )
    }

    fun loadUrl(destinationUrl: String) {
        webView.loadUrl(destinationUrl)
    }
}
