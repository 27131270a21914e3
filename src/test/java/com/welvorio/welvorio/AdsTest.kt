/*
 * Robolectric tests for ad behaviour: the privacy consent view on Home and Settings, the consent
 * map it stores and hands to AdSettings, and Home's location request with the IP address
 * AdSettings keeps. They also cover banner loading and refresh for free users against subscribers,
 * the paywall's watch-an-ad path, and a bid flowing from TrueXAdLoader through
 * WelvorioTrueXEventInterstitial to SETrueXAdActivity. AdSettings and TrueXAdLoader hold state at
 * class level, so it is cleared before every test. Sdk records the custom event's callbacks in
 * order, so tests can compare the exact sequence.
 */
package com.welvorio.welvorio

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.webkit.WebView
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
import com.welvorio.adstack.AdSettings
import com.welvorio.adstack.InterstitialAdLoader
import com.welvorio.adstack.SEAdView
import com.welvorio.adstack.format.AdResponseListener
import com.welvorio.adstack.trueX.SETrueXAdActivity
import com.welvorio.adstack.trueX.TrueXAdLoader
import com.welvorio.adstack.trueX.TrueXJsBridge
import com.welvorio.adstack.trueX.WelvorioTrueXEventInterstitial
import com.welvorio.welvorio.json.putParcelableExtra
import com.welvorio.welvorio.ui.activities.HomeActivity
import com.welvorio.welvorio.ui.activities.PayWallActivity
import com.welvorio.welvorio.ui.activities.PayWallActivity.PayWallInflaterMode
import com.welvorio.welvorio.ui.activities.SearchActivity
import com.welvorio.welvorio.ui.activities.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AdsTest : AppTest() {
    private val storage get() = KoinJavaComponent.get(StorageManager::class.java)

    /** The ad stack keeps its settings and the last TrueX bid for the whole process. */
    @Before
    fun freshAdState() {
        // Clearing the config map and IP address here means each test's assertions on them see
        // only what that test caused.
        AdSettings.setConfigMap(null)
        AdSettings.updateIpAddress(null)
        // Called only to empty the held bid; the returned value is dropped.
        TrueXAdLoader.take()
    }

    /**
     * High-school mode is the paywall mode that offers the WATCH AN AD option used below.
     */
    private fun highSchoolPayWall() = launch(PayWallActivity::class.java, Intent(app, PayWallActivity::class.java).apply {
        putParcelableExtra("com.welvorio.welvorio.pay.wall.intent.key", PayWallInflaterMode.BUILD_PAY_WALL_FROM_HIGH_SCHOOL_CONTENT)
    }).get()

    @Test
    fun homeShowsTheConsentViewOnceStoresTheAnswerAndStartsTheSdksWithIt() {
        val home = launch(HomeActivity::class.java).get()
        assertFalse("Your privacy" in texts(home))
        // The consent view appears only after a second has passed, not at launch.
        passTime(Duration.ofSeconds(1))
        assertTrue("Your privacy" in texts(home))
        // The toolbar stays invisible while consent is being asked and returns once it is
        // answered.
        assertEquals(View.INVISIBLE, home.findViewById<View>(R.id.activity_home_toolbar).visibility)

        tapText(home, "Do Not Sell My Info")
        assertFalse("Your privacy" in texts(home))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.activity_home_toolbar).visibility)
        assertEquals(mapOf("ccpa_consent_string" to "1YYN"), background { storage.userConsent() })
        assertTrue(AdSettings.isCcpaCompliant()) // AdSdkSetup.initialize started the SDKs, then kept the map

        // Later starts hand the stored answer on without asking again.
        AdSettings.setConfigMap(null)
        val again = launch(HomeActivity::class.java).get()
        passTime(Duration.ofSeconds(1))
        assertFalse("Your privacy" in texts(again))
        assertTrue(AdSettings.isCcpaCompliant())
    }

    @Test
    fun homeAsksForLocationAndKeepsTheAddressFromTheAdSettings() {
        val home = launch(HomeActivity::class.java).get()
        val asked = shadowOf(home).lastRequestedPermission
        // Home asks for coarse and fine location together, with request code 123.
        assertEquals(123, asked.requestCode)
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        // The grant is recorded on the app and the result handed straight to Home's callback.
        home.onRequestPermissionsResult(123, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))

        waitUntil { AdSettings.storedIpAddress.isNotEmpty() }
        // The address may contain only hex digits, dots and colons, which covers IPv4 and IPv6
        // text; the message shows the address if it fails.
        assertTrue(AdSettings.storedIpAddress, AdSettings.storedIpAddress.matches(Regex("[0-9a-f.:]+")))
    }

    @Test
    fun settingsDoNotSellMyInfoAsksAgainAndChangesTheAnswer() {
        signedOut()
        val settings = launch(SettingsActivity::class.java).get()
        // Each round answers anew, so the second answer must replace the first in storage and in
        // AdSettings.
        listOf("Accept" to "1YNN", "Do Not Sell My Info" to "1YYN").forEach { (answer, usPrivacy) ->
            waitUntil { true } // taps are debounced until the looper runs
            settings.findViewById<View>(R.id.activity_settings_dnsmi_button).performClick()
            assertTrue("Your privacy" in texts(settings))
            tapText(settings, answer)
            assertFalse("Your privacy" in texts(settings))
            assertEquals(mapOf("ccpa_consent_string" to usPrivacy), background { storage.userConsent() })
            // Only the second answer's string makes AdSettings report compliance.
            assertEquals(usPrivacy == "1YYN", AdSettings.isCcpaCompliant())
        }
    }

    @Test
    fun aBannerIsRequestedAndRefreshedForAFreeUserAndHiddenForASubscriber() {
        signedOut()
        val search = launch(SearchActivity::class.java).get()
        val banner = search.findViewById<SEAdView>(R.id.banner_ad_view)
        // The banner has no publisher until loading starts.
        waitUntil { banner.publisher != null }
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.activity_search_ad_container).visibility)
        val first = banner.publisher!!
        assertEquals("YOUR_BANNER_AD_UNIT_ID", first.adUnitId)
        assertEquals(AdSize.BANNER, first.adSize)
        assertTrue(first.isLoading)
        passTime(Duration.ofSeconds(30))
        // After thirty seconds the banner refreshes with a new publisher instance rather than
        // reusing the first.
        assertNotSame(first, banner.publisher)

        signIn("subscriber@example.com", "secret2")
        val paid = launch(SearchActivity::class.java).get()
        waitUntil { paid.findViewById<View>(R.id.activity_search_ad_container).visibility == View.GONE }
        // For a subscriber the container is gone and no publisher is ever created.
        assertNull(paid.findViewById<SEAdView>(R.id.banner_ad_view).publisher)
    }

    @Test
    fun watchAnAdOnTheHighSchoolPaywallWaitsForTheInterstitialAndNoAdClosesThePaywall() {
        signedOut()
        val paywall = highSchoolPayWall()
        tapText(paywall, "WATCH AN AD")
        // While the interstitial is awaited a dialog shows and the paywall stays open; only the
        // no-ad outcome closes it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(paywall.isFinishing)
        noAdFor(field(paywall, "adManager"))
        assertTrue(paywall.isFinishing)
    }

    @Test
    fun aLaterBidRoundWhoseBidderFailsSendsNoKeywordsOfTheEarlierRound() {
        signedOut()
        server.setTrueXBid("""[{"window_url":"${server.baseUrl()}/truex/ad-1","window_width":320,"window_height":480}]""")
        val loader: InterstitialAdLoader = field(highSchoolPayWall(), "adManager")
        // The test reads the loader's own map, so changes made by later rounds show up in it.
        val keywords: Map<String, List<String>> = field(loader, "keywordMap")
        waitUntil { keywords.isNotEmpty() }
        noAdFor(loader)
        server.failNext("truex/v2")
        // Called to start another bid round; with the bidder failing, the map must end empty
        // rather than keep the first round's keywords.
        loader.isAdReady()
        assertEquals(emptyMap<String, List<String>>(), keywords)
    }

    /** Stands in for the Mobile Ads SDK, which runs the custom event when its ad server picks the TrueX line item. */
    private class Sdk : CustomEventInterstitialListener {
        /**
         * Callback names are appended in arrival order, so tests compare whole sequences.
         */
        val heard = mutableListOf<String>()
        override fun onAdLoaded() { heard += "loaded" }
        override fun onAdFailedToLoad(code: Int) { heard += "failed" }
        override fun onAdOpened() { heard += "opened" }
        override fun onAdClicked() { heard += "clicked" }
        override fun onAdClosed() { heard += "closed" }
        override fun onAdLeftApplication() { heard += "left" }
    }

    @Test
    fun aTrueXBidOpensTheAdPageWhoseCloseReportsBackAndTellsTheViewCounter() {
        signedOut()
        server.setTrueXBid("""[{"window_url":"${server.baseUrl()}/truex/ad-1","window_width":320,"window_height":480}]""")
        val counter = KoinJavaComponent.get(ViewCountPresenter::class.java)
        val paywall = highSchoolPayWall()
        // The event below can only succeed once a bid is held.
        waitUntil { TrueXAdLoader.hasBid() }

        val sdk = Sdk()
        val event = WelvorioTrueXEventInterstitial()
        event.requestInterstitialAd(paywall, sdk, null, null, null)
        event.showInterstitial()
        // Showing the ad sets the view counter's trueXPresented flag.
        assertEquals(true, field(counter, "trueXPresented"))
        val opened = nextStarted(paywall)!!
        assertEquals(SETrueXAdActivity::class.java.name, opened.component!!.className)

        val ad = launch(SETrueXAdActivity::class.java, opened).get()
        val web = ad.findViewById<WebView>(com.welvorio.adstack.R.id.truexWebView)
        waitUntil { shadowOf(web).lastLoadDataWithBaseURL != null }
        val page = shadowOf(web).lastLoadDataWithBaseURL
        // The ad page is loaded as data with this base URL, not fetched from a URL.
        assertEquals("http://localhost/", page.baseUrl)
        // Escaped slashes are undone before comparing, so the URL is matched in plain form.
        assertTrue(page.data, "\"window_url\": \"${server.baseUrl()}/truex/ad-1\"" in page.data.replace("\\/", "/"))
        // No template token like {name} may be left unfilled in the page.
        assertFalse(page.data, Regex("\\{[a-z_]+\\}").containsMatchIn(page.data))

        (shadowOf(web).getJavascriptInterface("Android") as TrueXJsBridge).onClose()
        assertTrue(ad.isFinishing)
        assertEquals(listOf("loaded", "opened", "closed"), sdk.heard)
    }

    @Test
    fun aBidWithoutAnAdWindowOrNoneIsKeptByNobodySoTheEventFailsAndTheAdPageClosesAtOnce() {
        signedOut()
        // A blocking queue lets the test wait up to ten seconds for the bidder's answer, whichever
        // thread delivers it.
        val answers = LinkedBlockingQueue<Map<String, List<String>>>()
        val bidder = object : AdResponseListener {
            override fun onSuccess(networkAds: Map<String, List<String>>) { answers += networkAds }
            override fun onFailure(network: String) { answers += mapOf(network to emptyList()) }
        }
        listOf("""[{"window_width":320,"window_height":480}]""", null).forEach { bid ->
            server.setTrueXBid(bid) // null: the stand-in answers [] as an ad service with no ad
            TrueXAdLoader(app, bidder).load()
            // An empty map means onSuccess with no ads, whereas onFailure would give a one-key
            // map.
            assertEquals(emptyMap<String, List<String>>(), answers.poll(10, TimeUnit.SECONDS))
            // Neither a bid without a window URL nor an empty answer is held.
            assertFalse(TrueXAdLoader.hasBid())
        }

        val sdk = Sdk()
        // With no bid held the event fails, and the ad page, launched without one, finishes at
        // once.
        WelvorioTrueXEventInterstitial().requestInterstitialAd(app, sdk, null, null, null)
        val ad = launch(SETrueXAdActivity::class.java, Intent(app, SETrueXAdActivity::class.java)).get()
        waitUntil { ad.isFinishing }
        assertEquals(listOf("failed", "opened", "closed"), sdk.heard)
    }
}
