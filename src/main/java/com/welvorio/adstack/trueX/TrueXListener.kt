package com.welvorio.adstack.trueX

/**
 * Listener for True X Events.
 */
interface TrueXListener {

    /**
     * When the user receives the credit, for example after seeing a video
     */
    fun onCredit()

    /**
     * Called when the ad starts playing
     */
    fun onAdStart()

    /**
     * Called when the video finished
     */
    fun onFinish()

    /**
     * Called when there is an error
     */
    fun onError()

    /**
     * Called when the close button is pressed
     */
    fun onClose()
}
