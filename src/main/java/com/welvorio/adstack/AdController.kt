package com.welvorio.adstack

import android.app.Activity

/**
 * An InterstitialAdLoader whose events arrive as AdEvents through one callback: LOADED when the ad
 * is loaded, DISMISSED when it closes or fails to load.
 */
class AdController(activity: Activity) : AdCallback {
    private val loader = InterstitialAdLoader(activity).also { it.listener = this }
    private var onEvent: ((AdEvent) -> Unit)? = null

    fun callback(onEvent: (AdEvent) -> Unit) {
        this.onEvent = onEvent
    }

    fun isLoaded(): Boolean = loader.isAdReady()

    fun show() = loader.showAd()

    fun release() = loader.destroy()

    override fun onAdLoaded() {
        onEvent?.invoke(AdEvent.LOADED)
    }

    override fun onAdFinished() {
        onEvent?.invoke(AdEvent.DISMISSED)
    }
}
