/*
 * Shows the stored TrueX bid full-screen in a WebView and reports open and close to the
 * interstitial listener. onCreate signals opened, then on a background thread takes the bid and
 * fills an HTML template from it; a missing bid or a failed template closes the screen at once.
 * Page script calls arrive through TrueXJsBridge, and finish, error and close all end in closeAd.
 */
package com.welvorio.adstack.trueX

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.os.Bundle
import android.webkit.CookieManager
import androidx.appcompat.app.AppCompatActivity
import com.welvorio.adstack.R
import com.welvorio.adstack.AdSettings
import android.webkit.WebView
import java.io.BufferedReader
import java.io.InputStreamReader

class SETrueXAdActivity : AppCompatActivity(), TrueXListener {
    /**
     * Looked up on each access, so it is only valid after setContentView has run.
     */
    private val truexWebView: WebView get() = findViewById(R.id.truexWebView)

    /**
     * Creates and configures the WebView; the html is built off the UI thread
     */
    @SuppressLint("AddJavascriptInterface", "SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_se_true_x_ad)
        WelvorioTrueXEventInterstitial.listener?.onAdOpened()

        AsyncTask.execute {
            // take clears the stored bid, so reopening without a new load closes the screen at
            // once.
            val bid = TrueXAdLoader.take()

            if (bid == null) {
                closeAd()

                return@execute
            }

            val html = buildHtml(bid)

            if (html == null) {
                closeAd()

                return@execute
            }

            // WebView setup must happen on the UI thread, hence the hop back from the background
            // task.
            runOnUiThread {
                CookieManager.getInstance().setAcceptCookie(true)
                truexWebView.settings.javaScriptEnabled = true

                truexWebView.addJavascriptInterface(TrueXJsBridge(this, this), "Android")
                truexWebView.isVerticalScrollBarEnabled = false
                truexWebView.isHorizontalScrollBarEnabled = false

                truexWebView.setOnTouchListener(MoveTouchListener)
                truexWebView.loadDataWithBaseURL("http://localhost/", html, "text/html", "utf-8", null)
            }
        }
    }

    /**
     * Left empty so the back button cannot dismiss the ad.
     */
    override fun onBackPressed() {
    }

    override fun onCredit() {
    }

    override fun onAdStart() {
    }

    override fun onFinish() {
        closeAd()
    }

    override fun onError() {
        closeAd()
    }

    override fun onClose() {
        closeAd()
    }

    /**
     * Called from the background task and the bridge thread, so it posts the close report and
     * finish to the UI thread.
     */
    private fun closeAd() {
        // if the user closes the ad, the ad will finish
        runOnUiThread {
            WelvorioTrueXEventInterstitial.listener?.onAdClosed()
            finish()
        }
    }

    // Builds the html for the webview
    private fun buildHtml(bid: SETrueXBid): String? {
        val screenSize = AdSettings.screenSize
        val screenWidth = screenSize.first
        val screenHeight = screenSize.second
        val size = AdSettings.computeAdSize(bid.width, bid.height)

        val width = size.first
        val height = size.second

        // Centres the ad, clamping to zero when it is larger than the screen: a 1080 by 1920
        // screen and a 1000 by 1600 ad give left 40 and top 160.
        val top = if (screenHeight - height > 0f) (screenHeight - height) / 2 else 0f
        val left = if (screenWidth - width > 0f) (screenWidth - width) / 2 else 0f

        // Any failure reading the asset returns null, which onCreate treats like a missing bid.
        try {
            val input = assets.open("truex_renderer.html")
            val reader = BufferedReader(InputStreamReader(input))

            val sb = StringBuilder()

            reader.forEachLine {
                sb.append(it).append("\n")
            }

            return sb.toString()
                    .replace("{activity_raw_json_placeholder}", bid.rawJson)
                    .replace("{network_user_id_placeholder}", AdSettings.getAdvertisingId(this))
                    .replace("{partner_config_hash_placeholder}", "YOUR_TRUEX_PARTNER_CONFIG_HASH")
                    .replace("{activity_width}", width.toString())
                    .replace("{activity_height}", height.toString())
                    .replace("{top_css}", top.toString())
                    .replace("{left_css}", left.toString())
        } catch (e: Exception) {
            return null
        }
    }
}
