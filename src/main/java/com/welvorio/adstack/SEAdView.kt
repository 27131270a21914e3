/*
 * Shows a Google Ad Manager banner or medium rectangle inside a FrameLayout, targeted with
 * keywords gathered from header bidders. setOnPageChange starts a refresh loop on the handler.
 * Each cycle destroys the previous ad, builds a fresh PublisherAdView and two bidders, and asks
 * each bidder to load. Once every bidder has answered through onSuccess or onFailure, the merged
 * keywords go out as custom targeting on a single loadAd call.
 */
package com.welvorio.adstack

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.welvorio.adstack.bidding.AmazonBidAdapter
import com.welvorio.adstack.bidding.ZeusBidAdapter
import com.welvorio.adstack.format.AdController
import com.welvorio.adstack.format.AdFormat
import com.welvorio.adstack.format.AdResponseListener
import com.welvorio.adstack.format.fromInt
import com.welvorio.adstack.format.toPair
import timber.log.Timber

class SEAdView : FrameLayout, AdResponseListener {

    /**
     * A later response overwrites an earlier keyword list for the same key, and the bidder then
     * counts toward the total needed to send the request.
     */
    override fun onSuccess(keywords: Map<String, List<String>>) {
        Timber.d("keyword size: " + keywords.keys.size)
        for (entry in keywords) {
            Timber.d("bidder's name :" + entry.key + " and keywords: " + entry.value)
            this.keywords[entry.key] = entry.value
        }
        onBidderLoaded()
    }

    /**
     * A failed bidder still counts as answered, so one failure cannot hold back the ad request.
     */
    override fun onFailure(name: String) {
        Timber.d("$name failed to load")
        onBidderLoaded()
    }

    val adRequest: PublisherAdRequest? = null
    private var publisherView: PublisherAdView? = null
    private var retryCount = 0
    private var bidsLoaded = 0
    private var adLoading = false
    private var useA9Unit = false
    private var adType: AdFormat = AdFormat.Banner
    private var maxRetries = 3
    private var refreshIntervalMillis: Long = 30000 // 30 seconds
    private var handler = Handler()

    private var bidders: Array<AdController> = emptyArray()
    private var pendingKeywords = mutableListOf<Pair<String, MutableList<String>>>()
    private var keywords = mutableMapOf<String, List<String>>()

    private var adUnitId: String? = null

    val publisher get() = publisherView

    private fun handleAdError(errorCode: Int) {
        when (errorCode) {
            PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR ->
                Timber.d("Something happened internally; for instance, an invalid response was received from the ad server.")
            PublisherAdRequest.ERROR_CODE_INVALID_REQUEST ->
                Timber.d("The ad request was invalid; for instance, the ad unit ID was incorrect.")
            PublisherAdRequest.ERROR_CODE_NETWORK_ERROR ->
                Timber.d("The ad request was unsuccessful due to network connectivity.")
            PublisherAdRequest.ERROR_CODE_NO_FILL ->
                Timber.d("The ad request was successful, but no ad was returned due to lack of ad inventory.")
        }
    }

    private fun getBannerUnitId(): String {
        return if (useA9Unit) "YOUR_A9_AD_UNIT_ID"
        else "YOUR_BANNER_AD_UNIT_ID"
    }

    private fun getRectangleUnitId(): String {
        return if (useA9Unit) "YOUR_A9_AD_UNIT_ID"
        else "YOUR_RECTANGLE_AD_UNIT_ID"
    }

    /**
     * adLoading lets only one loadAd through per cycle, and startAdRequest clears it. Each keyword
     * key becomes a custom targeting key with all its values, plus a fixed android_version entry.
     */
    private fun loadAdWithKeywords() {
        if (!adLoading) {
            adLoading = true
            val builder = PublisherAdRequest.Builder()
            Timber.d("${adType.name} ad loading with keywords $keywords")
            for (customTarget in keywords) {
                builder.addCustomTargeting(customTarget.key, customTarget.value)
            }

            builder.addCustomTargeting("android_version", "1.1")
            publisherView?.loadAd(builder.build())
        }
    }

    private fun fetchBids() {
        Timber.d("${adType.name} fetching Bids from ${bidders.size} bidders")
        // With no bidders nothing would ever call onBidderLoaded, so the ad loads at once instead.
        if (bidders.isEmpty()) {
            loadAdWithKeywords()
            return
        }
        pendingKeywords.clear()
        pendingKeywords = mutableListOf()
        for (bidder in bidders) {
            bidder.load()
        }
    }

    private fun onBidderLoaded() {
        bidsLoaded++
        Timber.d("$bidsLoaded bidders loaded")
        // Example: with two bidders, the first answer leaves bidsLoaded at 1. The second answer
        // makes it 2, which equals bidders.size, so the count resets to 0 and the ad loads.
        if (bidsLoaded == bidders.size) {
            bidsLoaded = 0
            loadAdWithKeywords()
        }
    }

    /**
     * The view is created and adLoading is reset before any bidder starts, so even a bidder that
     * answers at once finds a view to load into.
     */
    private fun startAdRequest() {
        createAdView()
        adLoading = false
        val zeusBidder = ZeusBidAdapter.ZeusRequestBuilder()
                .setContext(context)
                .setPlacementId(adUnitId)
                .setAdSize(adType.toPair())
                .setListener(this)
                .setTestMode(false)
                .build()
        bidders = arrayOf(
                AmazonBidAdapter(adType, this),
                zeusBidder
        )
        fetchBids()
    }

    private fun createAdView() {
        val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)

        publisherView = PublisherAdView(context)
        publisherView?.layoutParams = layoutParams
        addView(publisherView)

        // Formats other than Banner and MediumRect return here, after the view is added but before
        // any size, unit id or listener is set.
        when (adType) {
            AdFormat.Banner -> {
                publisherView?.setAdSizes(AdSize.BANNER)
                publisherView?.adUnitId = getBannerUnitId()
            }
            AdFormat.MediumRect -> {
                publisherView?.setAdSizes(AdSize.MEDIUM_RECTANGLE)
                publisherView?.adUnitId = getRectangleUnitId()
            }
            else -> return
        }

        publisherView?.adListener = object : AdListener() {
            override fun onAdLoaded() {
            }

            override fun onAdOpened() {
            }

            override fun onAdClosed() {
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                handleAdError(errorCode)
                Timber.d("${adType.name} ad failed to load. Reloading ($retryCount/$maxRetries)")
            }

            override fun onAdLeftApplication() {
            }
        }
    }

    /**
     * destroy has to run first because it removes this runnable's callbacks, and posting before it
     * would cancel the next refresh. Each cycle replaces the whole ad view and bidder set.
     */
    private val runnable = object : Runnable {
        override fun run() {
            destroy()
            startAdRequest()
            handler.postDelayed(this, refreshIntervalMillis)
        }
    }

    fun setOnPageChange() {
        handler.postDelayed(runnable, 0)
    }

    /**
     * Empties the layout, nulls publisher, destroys and drops every bidder, clears the keywords
     * and cancels any pending refresh. The next startAdRequest rebuilds all of it.
     */
    fun destroy() {
        removeAllViews()
        publisherView?.adListener = null
        publisherView = null

        for (bidder in bidders) {
            bidder.destroy()
        }
        bidders = emptyArray()
        keywords.clear()
        handler.removeCallbacks(runnable)
        Timber.d("${adType.name} ad destroyed")
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The TypedArray must be recycled after it is read. ad_size defaults to 0 when the
        // attribute is absent, and fromInt turns that int into the ad format.
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.SEAdView, 0, 0)

        adType = adType.fromInt(a.getInt(R.styleable.SEAdView_ad_size, 0))

        a.recycle()
        // The generated string is later passed to the Zeus bidder as its placement id.
        adUnitId = AdSettings.randomString(7)
    }

}
