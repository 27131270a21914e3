/*
 * Reads every setting string once, when the object is built, into read-only properties.
 * getWebsiteUrl instead reads its resource on each call. The version and device text come from the
 * package manager and Build.
 */
package com.welvorio.welvorio

import android.content.Context
import android.os.Build

/**
 * The app's settings: server, search and analytics addresses, web pages and keys, read from the
 * string resources in res/values/settings.xml.
 */
class AppConfig(private val context: Context) {
    /**
     * All these are read in the constructor, so the context's resources must be usable when
     * AppConfig is created.
     */
    val host: String = setting(R.string.api_host)
    val searchHost: String = setting(R.string.search_host)
    val credentials = Pair(setting(R.string.algolia_app_id), setting(R.string.algolia_search_key))
    val textbookIndex: String = setting(R.string.algolia_textbook_index)
    val analyticsUrl: String = setting(R.string.analytics_url)
    val truexBidUrl: String = setting(R.string.truex_bid_url)
    val publicKey: String = setting(R.string.billing_public_key)
    val databaseName: String = setting(R.string.database_name)
    val termsOfUseUrl: String = setting(R.string.terms_of_use_url)
    val privacyPolicyUrl: String = setting(R.string.privacy_policy_url)
    /**
     * Fixed to PROD; nothing here switches it.
     */
    val mode = Environment.PROD

    private fun setting(id: Int): String = context.getString(id)

    fun getWebsiteUrl(): String = setting(R.string.website_url)

    fun getPrivacyPolicyLink(): String = privacyPolicyUrl

    /**
     * Empty when the package reports no version name.
     */
    fun getAppVersion(): String = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /**
     * Starts with two line breaks, so it can be appended under other text: "\n\n<maker> <model>,
     * Android <release> (SDK <level>), app <version>".
     */
    fun getDeviceInfo(): String =
        "\n\n${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT}), app ${getAppVersion()}"
}
