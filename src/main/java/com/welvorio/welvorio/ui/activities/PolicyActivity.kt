/*
 * Displays the terms of use or the privacy policy in a web view, picking the page from an integer
 * intent extra and taking both URLs from the injected app config. The web view is configured
 * before any URL is loaded.
 */
package com.welvorio.welvorio.ui.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import butterknife.ButterKnife
import com.welvorio.welvorio.AppConfig
import com.welvorio.welvorio.R
import com.welvorio.welvorio.libs.BaseActivity
import org.koin.android.ext.android.inject

class PolicyActivity : BaseActivity() {

    @BindView(R.id.activity_policy_web_view)
    lateinit var webView: WebView

    @BindView(R.id.toolbar)
    override lateinit var toolbar: Toolbar

    private val policyConfig: AppConfig by inject()

    @SuppressLint("CheckResult")
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        setContentView(R.layout.activity_policy)
        ButterKnife.bind(this)

        configureWebView()
        applyDefaultStyle()
        loadPolicyContent()
    }

    private fun loadPolicyContent() {
        this.intent.extras?.let {
            // getInt returns 0 when the key is missing, so extras without the code show the terms.
            // Code 1 shows the privacy policy, any other value loads nothing, and with no extras
            // at all the view stays blank.
            val policyCode = it.getInt("com.welvorio.welvorio.policy.code.intent.key")

            if (policyCode != 0) {
                if (policyCode == 1) {
                    setActionBarTitle("Privacy Policy")
                    webView.loadUrl(policyConfig.privacyPolicyUrl)
                }
            } else {
                setActionBarTitle("Terms of Use")
                webView.loadUrl(policyConfig.termsOfUseUrl)
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebView() {
        // JavaScript and DOM storage are turned on so script-driven pages render, and overview
        // mode with a wide viewport fits the page width to the screen.
        webView.settings.apply {
            loadWithOverviewMode = true
            useWideViewPort = true
            domStorageEnabled = true
            javaScriptEnabled = true
        }
    }
}
