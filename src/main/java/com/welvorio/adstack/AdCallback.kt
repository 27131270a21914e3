package com.welvorio.adstack

/**
 * Callbacks for ad lifecycle events.
 */
interface AdCallback {
    /**
     * onAdLoaded reports a loaded ad, and onAdFinished reports that the ad is done.
     */
    fun onAdLoaded()

    fun onAdFinished()
}
