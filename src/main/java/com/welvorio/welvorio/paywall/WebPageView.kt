package com.welvorio.welvorio.paywall

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import com.welvorio.welvorio.webview.JsBridge

/**
 * Every page loaded through loadUrl can see JsBridge as window.welvorioWebviewInterface, so pages
 * must call that exact name.
 */
class WebPageView(context: Context) : j.j.a.a(context) {

    @SuppressLint("SetJavaScriptEnabled")
    private var webView = WebView(context).also {
        it.settings.loadWithOverviewMode = true
        it.settings.useWideViewPort = true
        it.settings.domStorageEnabled = true
        // The bridge below only works with JavaScript enabled.
        it.settings.javaScriptEnabled = true
        it.addJavascriptInterface(JsBridge(context), "welvorioWebviewInterface")
    }

    override fun t() {
        applyConstraints()
    }

    private fun applyConstraints() {
        webView.b(
                s { parent.b() }.a { parent.f() },
                x { parent.e() }.a { parent.h() }
        )
    }

    fun loadUrl(destinationUrl: String) {
        webView.loadUrl(destinationUrl)
    }
}
