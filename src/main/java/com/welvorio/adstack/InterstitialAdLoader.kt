/*
 * Loads and shows one interstitial ad after gathering targeting keywords from bidders.
 * Construction wires the ad listener and starts a bid round in which each AdController reports
 * back through onSuccess or onFailure. onBidderFinished counts those reports, and once every
 * bidder has answered, sendAdRequest adds the collected keywords as custom targeting and loads the
 * ad on the UI thread. Ad events are forwarded to the AdCallback listener, and after a failed load
 * the next isAdReady call starts a new round.
 */
package com.welvorio.adstack

import android.app.Activity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd
import com.welvorio.adstack.bidding.AmazonBidAdapter
import com.welvorio.adstack.format.AdController
import com.welvorio.adstack.format.AdFormat
import com.welvorio.adstack.format.AdResponseListener
import com.welvorio.adstack.trueX.TrueXAdLoader
import timber.log.Timber

class InterstitialAdLoader(private val activity: Activity) :AdResponseListener  {
    private var interstitialAd: PublisherInterstitialAd? = null
    private var adRequestBuilder : PublisherAdRequest.Builder? = null
    private val bidders = mutableListOf<AdController>()
    private var adFailed = false
    /**
     * Initialized before the init block runs, which copies it into the ad, so the choice between
     * the two units is fixed for the lifetime of this instance.
     */
    private val adUnitId = if(AdState.initialized) Companion.a9Block116B else Companion.gamInterUnit

    var listener: AdCallback? = null
    /**
     * Counts the bidders that have answered in the current round; it is compared with bidders.size
     * and reset to 0 when the round completes.
     */
    private var loadedBidders: Int = 0
    /**
     * Collects the targeting keys from every bidder in a round; if two bidders send the same key,
     * the later one overwrites the earlier.
     */
    private val keywordMap = mutableMapOf<String, List<String>>()

    init {
        // The listener is set here only when the hosting activity implements AdCallback; otherwise
        // it stays null until it is assigned.
        if(activity is AdCallback){
            listener = activity
        }

         interstitialAd = PublisherInterstitialAd(activity).apply {
            this.adUnitId = this@InterstitialAdLoader.adUnitId
        }

         adRequestBuilder = PublisherAdRequest.Builder()

        interstitialAd?.adListener = object : AdListener(){

            override fun onAdLoaded() {
                listener?.onAdLoaded()
            }

            override fun onAdOpened() {}

            override fun onAdLeftApplication() {}

            // Closing and failing to load both lead to onAdFinished, so the callback learns that
            // the ad has ended either way.
            override fun onAdClosed() {
                listener?.onAdFinished()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // Marks the failure so that the next isAdReady call starts a fresh bid round.
                adFailed = true
                logAdError(errorCode)
                listener?.onAdFinished()
            }

        }
        requestBids()
    }

    /**
     * Has a side effect: after a failed load it starts a new bid round, then returns the ad's
     * current loaded state.
     */
    fun isAdReady() : Boolean{
        if(adFailed){
            Timber.e("Found an error, now we are fetching ")
            requestBids()
        }
        return interstitialAd?.isLoaded ?: false
    }

    /**
     * Emptying bidders means late bidder reports can never match its size, so no request is sent;
     * isReadyToLoad is false afterward, so showAd does nothing.
     */
    fun destroy() {
        bidders.clear()
        interstitialAd?.adListener = null
        interstitialAd = null
        adRequestBuilder = null
        keywordMap.clear()
        listener = null
    }

    /**
     * Each round starts with a fresh builder, bidder list and keywordMap, so only this round's
     * bids go with its request.
     */
    private fun requestBids(){
        adFailed = false
        bidders.clear()
        keywordMap.clear()
        adRequestBuilder = PublisherAdRequest.Builder()
        bidders.add(AmazonBidAdapter(AdFormat.Interstitial,this))
        bidders.add(TrueXAdLoader(activity,this))
        bidders.forEach(AdController::load)
    }


    private fun onBidderFinished(){
        loadedBidders += 1
        Timber.d("$loadedBidders bidders loaded")
        // The request is sent when the count equals the number of bidders, for example on the
        // second of two reports; if a bidder never answers, the request is never sent.
        if(loadedBidders == bidders.size){
            loadedBidders = 0
            sendAdRequest()
        }
    }

    private fun isReadyToLoad(): Boolean {
        return this.adRequestBuilder != null && interstitialAd != null
    }

    private fun sendAdRequest(){
        adFailed = false
        // Targeting must be added before build(), because the built request carries only the
        // targeting added so far.
        keywordMap.forEach {
            adRequestBuilder!!.addCustomTargeting(it.key, it.value) // value is keywords
        }

        if(isReadyToLoad()){
            val adRequest: PublisherAdRequest = this.adRequestBuilder!!.build()
            Timber.d("Loading the following request: $adRequest")
            // loadAd runs on the UI thread, whichever thread the last bidder reported on.
            activity.runOnUiThread {
                interstitialAd?.loadAd(adRequest)
            }
        }
    }

    override fun onSuccess(keywords: Map<String, List<String>>) {
        keywords.forEach{
            Timber.d("bidder's name :${it.key} and keywords: ${it.value}")
            keywordMap[it.key] = it.value
        }
        onBidderFinished()
    }

    /**
     * A failed bidder still counts toward the round, so one failure does not stall the request; it
     * simply adds no keywords.
     */
    override fun onFailure(name: String) {
       Timber.d("$name failed to load")
        onBidderFinished()
    }

    /**
     * If the last load failed, isAdReady starts a new bid round, and nothing is shown on this
     * call.
     */
    fun showAd(){
        if(isReadyToLoad() && isAdReady()){
            interstitialAd?.show()
        }
    }

    /* Error Logs**/
//     ERROR_CODE_INTERNAL_ERROR
//    Something happened internally; for instance, an invalid response was received from the ad server.
    private fun logAdError(errorCode: Int) {
        // Only these four codes are logged; any other code is ignored.
        when (errorCode) {
            PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR -> Timber.d("Something happened internally; for instance, an invalid response was received from the ad server.")
            PublisherAdRequest.ERROR_CODE_INVALID_REQUEST -> Timber.d("The ad request was invalid; for instance, the ad unit ID was incorrect.")
            PublisherAdRequest.ERROR_CODE_NETWORK_ERROR -> Timber.d("The ad request was unsuccessful due to network connectivity.")
            PublisherAdRequest.ERROR_CODE_NO_FILL -> Timber.d("The ad request was successful, but no ad was returned due to lack of ad inventory.")
        }
    }

    companion object {
        const val gamInterUnit = "/YOUR_NETWORK_CODE/YOUR_INTERSTITIAL_AD_UNIT"
        const val a9Block116B = "/YOUR_NETWORK_CODE/YOUR_A9_AD_UNIT"
    }

}
