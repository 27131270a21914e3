/*
 * Gate screen where the user either watches an interstitial ad or opens RemoveAdsActivity to
 * upgrade. Each time connectivity turns on, a new AdController is created, and its events come
 * back through onAdEvent. Tapping watch shows a progress HUD. The ad is shown at once if it is
 * already loaded and the device is online, or later when LOADED arrives while the HUD is still up.
 * Dismissing the ad releases it and finishes, and a RESULT_OK from the upgrade screen also
 * finishes this screen.
 */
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
import com.welvorio.welvorio.analytics.Category
import com.welvorio.welvorio.analytics.EventType
import com.welvorio.welvorio.analytics.ScreenName
import io.reactivex.android.schedulers.AndroidSchedulers

class WatchAdOrUpgradeActivity : BaseActivity() {
    @BindView(R.id.activity_watch_ad_or_upgrade_parent_layout) internal lateinit var parentLayout: ConstraintLayout
    private var ad: AdController? = null
    /**
     * This is the last connectivity value seen, and both paths that show the ad check it so that
     * no ad appears while offline.
     */
    private var isConnected: Boolean = false

    private fun releaseAd() {
        ad?.release()
    }

    private fun closeAd() {
        releaseAd()
        finish()
    }

    private fun isAdReady(): Boolean {
        return ad?.isLoaded() ?: false
    }

    private fun showAd() = ad?.show()

    private fun onAdEvent(event: AdEvent) {
        when (event) {
            AdEvent.LOADED -> {
                // The HUD also marks that the user asked for an ad. A load that completes before
                // any tap is not shown here; onClickWatchAds finds it later through isAdReady.
                if (isProgressHudShowing() && isConnected) {
                    hideProgressHud()
                    showAd()
                    analyticsLogger.logEvent("ads_interstitial_shown")
                }
            }
            AdEvent.DISMISSED -> {
                analyticsLogger.logEvent("ads_interstitial_dismiss")
                closeAd()
            }
            else -> { }
        }
    }

    override fun onInternetEnabled(isEnabled: Boolean) {
        this.isConnected = isEnabled
        if (isEnabled) {
            removeNoNetworkViewFrom(parentLayout, null)

            // Each return of the connection builds a fresh controller and wires its callback to
            // onAdEvent.
            ad = AdController(this)
            ad?.callback { event: AdEvent ->
                this.onAdEvent(event)
            }
        } else {
            addNoNetworkViewTo(parentLayout, null)
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watch_ad_or_upgrade)
        ButterKnife.bind(this)

        observeNetworkConnection()
                .compose(bindToLifecycle())
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onInternetEnabled)
        analyticsLogger.setCurrentScreen("options", this)
        logOnCreate()
    }

    @OnClick(R.id.activity_watch_ad_or_upgrade_upgradeTextView) internal fun onClickRemoveAds() {
        val event = analyticsTracker.createEvent(
            Category.Upgrade,
            EventType.Click,
            emptyMap(),
            pageView
        )

        analyticsTracker.addAction(event)

        // The request code lets onActivityResult recognize the upgrade screen's result.
        startActivityForResult(Intent(this, RemoveAdsActivity::class.java), LAUNCH_REMOVE_ADS_REQUEST_CODE)
    }

    @OnClick(R.id.activity_watch_ad_or_upgrade_watchAdTextView) internal fun onClickWatchAds() {
        analyticsLogger.logEvent("watch_ads_tapped")

        val event = analyticsTracker.createEvent(
            Category.WatchAd,
            EventType.Click,
            emptyMap(),
            pageView
        )

        analyticsTracker.addAction(event)
        // If the ad is not ready yet, the HUD stays up until LOADED arrives in onAdEvent.
        showProgressHud()

        if (isAdReady() && isConnected) {
            hideProgressHud()
            showAd()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == LAUNCH_REMOVE_ADS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // We pop if user bought Pro
            finish()
        }
    }

    override fun onBackPressed() {
        disposables.clear()
        // Since super is not called, back does not close the screen; it only shows the prompt.
        showAlertDialog("Yo!!!", getString(R.string.WATCH_ADS_PROMPT))
    }

    override fun onStart() {
        super.onStart()

        analyticsTracker.setReferrer(ScreenName.ExerciseDetail)

        // A new pageView is created on every start and passed to the click events, so those events
        // refer to the latest page view.
        pageView = analyticsTracker.createPageView(ScreenName.WatchOrUpgrade)

        analyticsTracker.addPageView(pageView)
    }

    override fun onDestroy() {
        // dispose ends the subscriptions for good before the ad is released.
        disposables.dispose()
        releaseAd()
        super.onDestroy()
    }

    companion object {
        private const val LAUNCH_REMOVE_ADS_REQUEST_CODE = 29
    }
}
