package com.welvorio.adstack.trueX

import android.content.Context
import android.webkit.JavascriptInterface

/**
 * Javascript bridge used to be notified by True X API on the status of the video.
 */
class TrueXJsBridge(context: Context, listener: TrueXListener) {
    private val listener: TrueXListener

    /**
     * Called when the ad starts playing
     */
    @JavascriptInterface
    fun onStart() {
        listener.onAdStart()
    }

    /**
     * Called when the close button is pressed
     */
    @JavascriptInterface
    fun onClose() {
        listener.onClose()
    }

    /**
     * When the user receives the credit, for example after seeing a video
     */
    @JavascriptInterface
    fun onCredit() {
        listener.onCredit()
    }

    /**
     * Called when the video finished
     */
    @JavascriptInterface
    fun onFinish() {
        listener.onFinish()
    }

    /**
     * Called when there is an error
     */
    @JavascriptInterface
    fun onError() {
        listener.onError()
    }

    /**
     * Constructor
     *
     * @param context Context
     * @param listener TrueXListener
     */
    init {
        this.listener = listener
    }
}
