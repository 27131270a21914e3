package com.welvorio.welvorio

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.webkit.WebView
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
import com.welvorio.adstack.AdSettings
import com.welvorio.adstack.SEAdView
import com.welvorio.adstack.format.AdResponseListener
import com.welvorio.adstack.trueX.SETrueXAdActivity
import com.welvorio.adstack.trueX.TrueXAdLoader
import com.welvorio.adstack.trueX.TrueXJsBridge
import com.welvorio.adstack.trueX.WelvorioTrueXEventInterstitial
import com.welvorio.welvorio.api.RemoteApi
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
    private val accounts get() = KoinJavaComponent.get(AccountManager::class.java)
    private val storage get() = KoinJavaComponent.get(StorageManager::class.java)

    /** The ad stack keeps its settings and the last TrueX bid for the whole process. */
    @Before
    fun freshAdState() {
        AdSettings.setConfigMap(null)
        AdSettings.updateIpAddress(null)
        TrueXAdLoader.take()
    }

    private fun signedOut() = background { accounts.currentUser().blockingFirst() }

    private fun signIn(email: String, password: String) = background {
        KoinJavaComponent.get(RemoteApi::class.java).signIn(email, password).flatMap { accounts.syncUserData(it) }.blockingFirst()
    }

    private fun highSchoolPayWall() = launch(PayWallActivity::class.java, Intent(app, PayWallActivity::class.java).apply {
        putParcelableExtra("com.welvorio.welvorio.pay.wall.intent.key", PayWallInflaterMode.BUILD_PAY_WALL_FROM_HIGH_SCHOOL_CONTENT)
    }).get()




    @Test
    fun aBannerIsRequestedAndRefreshedForAFreeUserAndHiddenForASubscriber() {
        signedOut()
        val search = launch(SearchActivity::class.java).get()
        val banner = search.findViewById<SEAdView>(R.id.banner_ad_view)
        waitUntil { banner.publisher != null }
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.activity_search_ad_container).visibility)
        val first = banner.publisher!!
        assertEquals("YOUR_BANNER_AD_UNIT_ID", first.adUnitId)
        assertEquals(AdSize.BANNER, first.adSize)
        assertTrue(first.isLoading)
        passTime(Duration.ofSeconds(30))
        assertNotSame(first, banner.publisher)

        signIn("subscriber@example.com", "secret2")
        val paid = launch(SearchActivity::class.java).get()
        waitUntil { paid.findViewById<View>(R.id.activity_search_ad_container).visibility == View.GONE }
        assertNull(paid.findViewById<SEAdView>(R.id.banner_ad_view).publisher)
    }

    @Test
    fun watchAnAdOnTheHighSchoolPaywallWaitsForTheInterstitialAndNoAdClosesThePaywall() {
        signedOut()
        val paywall = highSchoolPayWall()
        tapText(paywall, "WATCH AN AD")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(paywall.isFinishing)
        untilNoAdComes { paywall.isFinishing }
    }

    /** Stands in for the Mobile Ads SDK, which runs the custom event when its ad server picks the TrueX line item. */
    private class Sdk : CustomEventInterstitialListener {
        val heard = mutableListOf<String>()
        override fun onAdLoaded() { heard += "loaded" }
        override fun onAdFailedToLoad(code: Int) { heard += "failed" }
        override fun onAdOpened() { heard += "opened" }
        override fun onAdClicked() { heard += "clicked" }
        override fun onAdClosed() { heard += "closed" }
        override fun onAdLeftApplication() { heard += "left" }
    }


    @Test
    fun aBidWithoutAnAdWindowOrNoneIsKeptByNobodySoTheEventFailsAndTheAdPageClosesAtOnce() {
        signedOut()
        val answers = LinkedBlockingQueue<Map<String, List<String>>>()
        val bidder = object : AdResponseListener {
            override fun onSuccess(networkAds: Map<String, List<String>>) { answers += networkAds }
            override fun onFailure(network: String) { answers += mapOf(network to emptyList()) }
        }
        listOf("""[{"window_width":320,"window_height":480}]""", null).forEach { bid ->
            server.setTrueXBid(bid) // null: the stand-in answers [] as an ad service with no ad
            TrueXAdLoader(app, bidder).load()
            assertEquals(emptyMap<String, List<String>>(), answers.poll(10, TimeUnit.SECONDS))
            assertFalse(TrueXAdLoader.hasBid())
        }

        val sdk = Sdk()
        WelvorioTrueXEventInterstitial().requestInterstitialAd(app, sdk, null, null, null)
        val ad = launch(SETrueXAdActivity::class.java, Intent(app, SETrueXAdActivity::class.java)).get()
        waitUntil { ad.isFinishing }
        assertEquals(listOf("failed", "opened", "closed"), sdk.heard)
    }
}
