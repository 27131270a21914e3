package com.welvorio.welvorio.ui.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.welvorio.adstack.AdController
import com.welvorio.adstack.AdEvent
import com.welvorio.welvorio.R
import com.welvorio.welvorio.libs.BaseActivity
import com.welvorio.welvorio.tracking.EventAction
import com.welvorio.welvorio.tracking.EventCategory
import com.welvorio.welvorio.tracking.Screen
import io.reactivex.android.schedulers.AndroidSchedulers

class WatchAdOrUpgradeActivity : BaseActivity() {
    @BindView(R.id.parentLayout) internal lateinit var parentLayout: ConstraintLayout
    /**
     * Stays null until connectivity is first reported as on, so every use goes through a null-safe
     * call.
     */
    private var ad: AdController? = null
    private var isConnected: Boolean = false

    private fun releaseAd() {
        ad?.release()
    }

    private fun closeAd() {
        releaseAd()
        finish()
    }

    private fun isAdReady(): Boolean {
        // A missing controller counts as not ready.
        return ad?.isLoaded() ?: false
    }

    private fun showAd() = ad?.show()

    private fun onAdEvent(event: AdEvent) {
        when (event) {
            AdEvent.LOADED -> {
                // Shows the ad only if the user has already tapped watch (the loader is up) and is
                // still online. Otherwise the loaded ad waits for the next tap.
                if (isProgressDialogLoaderShowing() && isConnected) {
                    stopProgressDialogLoader()
                    showAd()
                    getAnalytics().track("ads_interstitial_shown")
                }
            }
            AdEvent.DISMISSED -> {
                getAnalytics().track("ads_interstitial_dismiss")
                closeAd()
            }
            else -> { }
        }
    }

    override fun onInternetEnabled(isEnabled: Boolean) {
        this.isConnected = isEnabled
        if (isEnabled) {
            showInternetConnection(parentLayout, null)

            // A new controller is created on each switch to connected. distinctUntilChanged
            // upstream stops repeated true values from doing this again.
            ad = AdController(this)
            ad?.callback { event: AdEvent ->
                this.onAdEvent(event)
            }
        } else {
            showNoInternetConnection(parentLayout, null)
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watch_ad_or_upgrade)
        ButterKnife.bind(this)

        observableIsInternetConnected
                .compose(bindToLifecycle())
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onInternetEnabled)
        getAnalytics().trackScreen("options", this)
        scheduleForValidation()
    }

    @OnClick internal fun onClickRemoveAds() {
        val event = analyticsController.analyticsEventBuilder(
            EventCategory.Upgrade,
            EventAction.Click,
            emptyMap(),
            screenData
        )

        analyticsController.postAnalyticsEvent(event)

        startActivityForResult(Intent(this, RemoveAdsActivity::class.java), LAUNCH_REMOVE_ADS_REQUEST_CODE)
    }

    @OnClick internal fun onClickWatchAds() {
        getAnalytics().track("watch_ads_tapped")

        val event = analyticsController.analyticsEventBuilder(
            EventCategory.WatchAd,
            EventAction.Click,
            emptyMap(),
            screenData
        )

        analyticsController.postAnalyticsEvent(event)
        // If the ad is not ready yet, the loader stays up until LOADED arrives, and onAdEvent then
        // shows the ad.
        startProgressDialogLoader()

        if (isAdReady() && isConnected) {
            stopProgressDialogLoader()
            showAd()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // A cancelled or failed result from RemoveAdsActivity leaves this screen open.
        if (requestCode == LAUNCH_REMOVE_ADS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // We pop if user bought Pro
            finish()
        }
    }

    override fun onBackPressed() {
        stopAllEmitters()
        // super is not called, so back only shows the prompt and never leaves the screen.
        showAlertDialogWithAction("Yo!!!", getString(R.string.WATCH_ADS_PROMPT))
    }

    override fun onStart() {
        super.onStart()

        analyticsController.postScreenView(Screen.ExerciseDetail)

        screenData = analyticsController.getScreenData(Screen.WatchOrUpgrade)

        analyticsController.postScreenData(screenData)
    }

    override fun onDestroy() {
        releaseResources()
        releaseAd()
        super.onDestroy()
    }

    companion object {
        /**
         * Only needs to differ from this activity's other request codes.
         */
        private const val LAUNCH_REMOVE_ADS_REQUEST_CODE = 29
    }
}
