/*
 * Plugs the stored TrueX bid into Google's custom-event interstitial mediation. A request only
 * checks whether a bid is waiting and answers loaded or failed at once. Showing posts a presented
 * event on the default EventBus and launches the ad activity. The listener lives in the companion
 * so that the activity can report open and close.
 */
package com.welvorio.adstack.trueX

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
import org.greenrobot.eventbus.EventBus

class WelvorioTrueXEventInterstitial : CustomEventInterstitial {
    private var context: Context? = null

    override fun requestInterstitialAd(context: Context?,
                                       listener: CustomEventInterstitialListener?,
                                       serverParameter: String?,
                                       mediationAdRequest: MediationAdRequest?,
                                       customEventExtra: Bundle?) {
        this.context = context
        // Replaces the listener of any earlier request.
        Companion.listener = listener

        if (TrueXAdLoader.hasBid()) {
            Companion.listener?.onAdLoaded()
        } else {
            Companion.listener?.onAdFailedToLoad(0)
        }
    }

    override fun showInterstitial() {
        // Nothing is shown if no context was kept from a request.
        context?.let {
            val mapWasPresented = mapOf("com.welvorio.welvorio.adstack.trueX.was.presented" to true)
            EventBus.getDefault().post(mapWasPresented)
            it.startActivity(Intent(it, SETrueXAdActivity::class.java))
        }
    }

    override fun onDestroy() {
        listener = null
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    companion object {
        var listener: CustomEventInterstitialListener? = null
            private set
    }
}
