/*
 * Starts the third-party ad SDKs for the application and keeps IronSource's privacy metadata in
 * step with the activity lifecycle. initialize runs each network's setup in a fixed sequence, then
 * loads the user agent and stores the config map in AdSettings for later reads. initSettings is
 * separate and only asks AdSettings to ensure location. resumeSession and pauseSession forward an
 * activity's resume and pause to IronSource, each time re-sending the current CCPA flag first.
 */
package com.welvorio.adstack

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import com.adcolony.sdk.AdColony
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.smaato.sdk.core.SmaatoSdk
import com.welvorio.adstack.bidding.AmazonBidAdapter
import com.ironsource.mediationsdk.IronSource

class AdSdkSetup {
    companion object {
        fun initSettings(context: Context) {
            AdSettings.ensureLocation(context)
        }

        fun initialize(
            application: Application,
            configMap: Map<String, Any>? = null,
            debug: Boolean = false) {

            // Each network is set up from the same application, and Amazon and AppLovin receive it
            // as a plain Context.
            initAmazon(application)
            initAppLovin(application)
            initMoPub(application)
            initSmaato(application)
            initAdColony(application)

            // with binds this to the base context, so the user agent is loaded from it rather than
            // from the Application object itself.
            with(application.baseContext) {
                AdSettings.loadUserAgent(this)
            }

            AdSettings.setConfigMap(configMap)
        }

        private fun initAmazon(context: Context) {
            // Amazon setup is skipped entirely below API 19 (KITKAT), so those devices never
            // register with Amazon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AdRegistration.getInstance(AmazonBidAdapter.helper.getAppId(), context)
                AdRegistration.useGeoLocation(true)
                AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
            }
        }

        private fun initAppLovin(context: Context) {
            AppLovinSdk.initializeSdk(context)
            AppLovinPrivacySettings.setHasUserConsent(true, context)
        }

        private fun initMoPub(context: Context) {
            val sdkConfiguration = SdkConfiguration.Builder(
                "YOUR_MOPUB_AD_UNIT_ID"
            ).build()

            MoPub.initializeSdk(context, sdkConfiguration, null)
        }

        private fun initSmaato(application: Application) {
            SmaatoSdk.init(application, "YOUR_SMAATO_PUBLISHER_ID")
            SmaatoSdk.setGPSEnabled(true)
        }

        private fun initAdColony(application: Application) {
            AdColony.configure(
                application,
                "YOUR_ADCOLONY_APP_ID",
                "YOUR_ADCOLONY_ZONE_ID_1",
                "YOUR_ADCOLONY_ZONE_ID_2",
                "YOUR_ADCOLONY_ZONE_ID_3"
            )
        }

        fun resumeSession(activity: Activity) {
            // The do-not-sell flag is sent before each resume, so IronSource gets any CCPA change
            // made while the activity was paused.
            IronSource.setMetaData("do_not_sell", AdSettings.isCcpaCompliant().toString())
            IronSource.onResume(activity)
        }

        fun pauseSession(activity: Activity) {
            IronSource.setMetaData("do_not_sell", AdSettings.isCcpaCompliant().toString())
            IronSource.onPause(activity)
        }
    }
}
