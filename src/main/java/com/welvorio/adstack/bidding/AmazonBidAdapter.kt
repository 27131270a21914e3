package com.welvorio.adstack.bidding

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.welvorio.adstack.format.AdController
import com.welvorio.adstack.format.AdFormat
import com.welvorio.adstack.format.AdResponseListener
import com.welvorio.adstack.format.toPair
import timber.log.Timber

/**
 * Header bidder for Amazon Publisher Services: asks APS for a bid in the format's size and answers
 * with APS's custom-targeting keywords, or with its network name when no bid comes back.
 */
class AmazonBidAdapter(private val format: AdFormat, private var listener: AdResponseListener?) : AdController {
    private var request: DTBAdRequest? = null

    override fun load() {
        val size = format.toPair()
        val adSize = if (format == AdFormat.Interstitial) DTBAdSize.DTBInterstitialAdSize(helper.getSlotId(format))
        else DTBAdSize(size.first, size.second, helper.getSlotId(format))

        request = DTBAdRequest().apply {
            setSizes(adSize)
            loadAd(object : DTBAdCallback {
                override fun onSuccess(response: DTBAdResponse) {
                    listener?.onSuccess(response.defaultDisplayAdsRequestCustomParams)
                }

                override fun onFailure(adError: AdError) {
                    Timber.d("$networkName: ${adError.message}")
                    listener?.onFailure(networkName)
                }
            })
        }
    }

    override fun destroy() {
        request?.stop()
        request = null
        listener = null
    }

    /**
     * The APS app key and slot ids (placeholders, like the other ad ids of the app).
     */
    object Helper {
        fun getAppId(): String = "YOUR_APS_APP_KEY"

        fun getSlotId(format: AdFormat): String = when (format) {
            AdFormat.Banner -> "YOUR_APS_BANNER_SLOT_ID"
            AdFormat.MediumRect -> "YOUR_APS_MEDIUM_RECT_SLOT_ID"
            AdFormat.Interstitial -> "YOUR_APS_INTERSTITIAL_SLOT_ID"
        }
    }

    companion object {
        private const val networkName = "Amazon"
        val helper = Helper
    }
}
