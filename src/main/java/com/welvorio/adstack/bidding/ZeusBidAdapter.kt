package com.welvorio.adstack.bidding

import android.content.Context
import com.welvorio.adstack.format.AdController
import com.welvorio.adstack.format.AdResponseListener

/**
 * The third header bidder of SEAdView. No Zeus bid service or SDK is configured for this app, so a
 * load answers at once with the network name as a failure, and the ad loads without Zeus keywords.
 */
class ZeusBidAdapter private constructor(
    private val context: Context?,
    private val placementId: String?,
    private val adSize: Pair<Int, Int>?,
    private var listener: AdResponseListener?,
    private val testMode: Boolean
) : AdController {

    override fun load() {
        listener?.onFailure(networkName)
    }

    override fun destroy() {
        listener = null
    }

    class ZeusRequestBuilder {
        private var context: Context? = null
        private var placementId: String? = null
        private var adSize: Pair<Int, Int>? = null
        private var listener: AdResponseListener? = null
        private var testMode = false

        fun setContext(context: Context) = apply { this.context = context }

        fun setPlacementId(placementId: String?) = apply { this.placementId = placementId }

        fun setAdSize(adSize: Pair<Int, Int>) = apply { this.adSize = adSize }

        fun setListener(listener: AdResponseListener) = apply { this.listener = listener }

        fun setTestMode(testMode: Boolean) = apply { this.testMode = testMode }

        fun build(): AdController = ZeusBidAdapter(context, placementId, adSize, listener, testMode)
    }

    companion object {
        private const val networkName = "Zeus"
    }
}
