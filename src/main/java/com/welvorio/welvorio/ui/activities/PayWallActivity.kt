/*
 * Shows an upgrade screen that lists plan packages inside a scroll view. Each plan choice goes one
 * of two ways: an in-app purchase through the purchase view model, or a separate college purchase
 * activity. If there is no user, a login prompt comes first. The launch mode, read from the intent
 * in onCreate, decides the package order, the analytics screen name and what back does. Purchase
 * results arrive on three Rx streams observed on the main thread, and an interstitial ad loader
 * runs alongside; finishing an ad closes the screen.
 */
package com.welvorio.welvorio.ui.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.FragmentActivity
import com.kaopiz.kprogresshud.KProgressHUD
import com.welvorio.adstack.AdCallback
import com.welvorio.adstack.InterstitialAdLoader
import com.welvorio.welvorio.AppColors
import com.welvorio.welvorio.R
import com.welvorio.welvorio.analytics.AttributeKey
import com.welvorio.welvorio.analytics.Category
import com.welvorio.welvorio.analytics.ElektraController
import com.welvorio.welvorio.analytics.EventType
import com.welvorio.welvorio.analytics.PageViewController
import com.welvorio.welvorio.analytics.ScreenName
import com.welvorio.welvorio.auth.PurchaseViewModel
import com.welvorio.welvorio.libs.presentErrorDialog
import com.welvorio.welvorio.libs.setStatusBar
import com.welvorio.welvorio.libs.showAlertDialog
import com.welvorio.welvorio.models.PlanBuilder
import com.welvorio.welvorio.models.PlanProduct
import com.welvorio.welvorio.models.PlanType
import com.welvorio.welvorio.paywall.PayWallListener
import com.welvorio.welvorio.paywall.PayWallView
import com.welvorio.welvorio.paywall.PlanListener
import com.welvorio.welvorio.paywall.PlanSelectionView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class PayWallActivity : FragmentActivity(), PayWallListener, PlanListener, AdCallback {

    /**
     * Launch modes travel as a Parcelable intent extra. Each one writes only its constant name, so
     * createFromParcel rebuilds it with valueOf, and renaming a constant breaks any parcel written
     * under the old name.
     */
    enum class PayWallInflaterMode : Parcelable {

        BUILD_PAY_WALL_FROM_SETTINGS,
        BUILD_PAY_WALL_FROM_COLLEGE_CONTENT,
        BUILD_PAY_WALL_FROM_HIGH_SCHOOL_CONTENT,
        BUILD_PAY_WALL_FROM_HIGH_SCHOOL_CONTENT_NO_ADS;

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<PayWallInflaterMode> {

            override fun createFromParcel(parcel: Parcel): PayWallInflaterMode =
                valueOf(parcel.readString())

            override fun newArray(size: Int): Array<PayWallInflaterMode?> = arrayOfNulls(size)
        }
    }

    private val purchaseManager: PurchaseViewModel by viewModel()
    private val analyticsTracker: ElektraController by inject()
    /**
     * Nullable because a high school purchase destroys and clears it, and onToggled creates a
     * fresh one when needed.
     */
    private var adManager: InterstitialAdLoader? = null

    /**
     * Built on first use and shared by the purchase and ad flows; because it is cancellable, the
     * user can dismiss it while waiting.
     */
    private val progressHud: KProgressHUD by lazy {
        KProgressHUD.create(this).apply {
            setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            setCancellable(true)
            setAnimationSpeed(2)
            setDimAmount(0.5F)
        }
    }

    /**
     * Holds the purchase subscriptions until onDestroy disposes of them all at once.
     */
    private val disposables = CompositeDisposable()
    private lateinit var screenView: ScreenName
    private lateinit var scrollView: ScrollView
    private lateinit var contentView: PayWallView
    /**
     * Set in onStart and passed to every analytics event, so clicks are tied to the current page
     * view; it is null before the first onStart.
     */
    private var analyticsSession: PageViewController? = null
    private lateinit var mode: PayWallInflaterMode

    /**
     * Reports false when no loader exists, as right after a high school purchase has cleared it.
     */
    private fun isAdLoaded(): Boolean = adManager?.isAdReady() ?: false

    /**
     * The settings mode and the no-ads high school mode both report the generic Upgrade screen;
     * only college and high school content get their own names.
     */
    private fun resolveScreenView() {
        screenView = when (mode) {
            PayWallInflaterMode.BUILD_PAY_WALL_FROM_SETTINGS -> ScreenName.Upgrade
            PayWallInflaterMode.BUILD_PAY_WALL_FROM_COLLEGE_CONTENT -> ScreenName.UpgradeCollege
            PayWallInflaterMode.BUILD_PAY_WALL_FROM_HIGH_SCHOOL_CONTENT -> ScreenName.UpgradeHS
            PayWallInflaterMode.BUILD_PAY_WALL_FROM_HIGH_SCHOOL_CONTENT_NO_ADS -> ScreenName.Upgrade
        }
    }

    private fun trackPlanChosen(product: PlanProduct) {
        val event = analyticsTracker.createEvent(
            Category.ChoosePlan,
            EventType.Click,
            mapOf(AttributeKey.Plan to product.tag),
            analyticsSession
        )
        analyticsTracker.addAction(event)
    }

    private fun trackWatchAd() {
        val event = analyticsTracker.createEvent(
            Category.WatchAd,
            EventType.Click,
            emptyMap(),
            analyticsSession
        )
        analyticsTracker.addAction(event)
    }

    private fun trackCompletingPurchase() {
        val event = analyticsTracker.createEvent(
            Category.CompletingPurchase,
            EventType.Complete,
            emptyMap(),
            analyticsSession
        )
        analyticsTracker.addAction(event)
    }

    private fun subscribeToPurchaseEvents() {

        val observables = listOf(
            purchaseManager.dataObservable.observeOn(AndroidSchedulers.mainThread()).subscribe {
                progressHud.dismiss()
                EventBus.getDefault().post(mapOf("com.welvorio.welvorio.should.reload.viewpager.bus.event" to true))
                Timber.d("purchase successfully high school+")
                trackCompletingPurchase()
                finish()
            },

            purchaseManager.purchaseSuccess.observeOn(AndroidSchedulers.mainThread()).subscribe {
                progressHud.dismiss()
            },

            purchaseManager.errorObservable.observeOn(AndroidSchedulers.mainThread()).subscribe {
                progressHud.dismiss()
                this@PayWallActivity.presentErrorDialog(it)
            }
        )

        // Adding them to the composite lets onDestroy cancel all three together.
        observables.forEach { disposables.add(it) }
    }

    private fun setupPlanList() {
        // College content lists the packages in the opposite order
        val packages = if (mode == PayWallInflaterMode.BUILD_PAY_WALL_FROM_COLLEGE_CONTENT)
            // For example, if allPackages returns [A, B], the college screen shows [B, A].
            PlanBuilder.allPackages().reversed()
        else
            PlanBuilder.allPackages()

        // The view receives the mode and packages, and reports its events back to this activity as
        // its listener.
        contentView = PayWallView(this, mode, packages)
        contentView.listener = this

        scrollView = ScrollView(this).apply {
            setBackgroundColor(AppColors.backgroundColor())
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            // Fill viewport stretches short content to the full screen height.
            isFillViewport = true
            isVerticalScrollBarEnabled = true
            addView(contentView)
        }

        setContentView(scrollView)
    }

    private fun showLoginDialog(type: PlanType) {
        val title: String
        val message: String

        // The when covers both plan types, so title and message are always assigned before the
        // dialog is built.
        when (type) {
            PlanType.HighSchool -> {
                title = "Log In to Buy HighSchool+"
                message = "Please register or log in to your Examplio account. This way you can be High School Premium in-app and on the web."

            }
            PlanType.College -> {
                title = "Log In to Buy College+"
                message = "Please register or log in to your Examplio account."

            }
        }

        AlertDialog.Builder(this, R.style.CustomAlertDialog).apply {

            setTitle(title)
            setMessage(message)
            setPositiveButton("Log In") { _, _ -> openLoginScreen() }
            setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }

        }.show()
    }

    /**
     * Does nothing when the loader has been cleared.
     */
    private fun showAdIfLoaded() {
        adManager?.showAd()
    }

    private fun openCollegePurchase(planKey: String) {
        // Setting the referrer credits this screen as the source of the next page view. Request
        // code 102 is matched again in onActivityResult.
        analyticsTracker.setReferrer(screenView)

        val nextIntent = Intent(this, CollegePremiumPurchaseActivity::class.java)
        nextIntent.putExtra("com.welvorio.welvorio.college.purchase.plan.type.key", planKey)
        startActivityForResult(nextIntent, 102)
    }

    private fun openLoginScreen() {
        startActivity(Intent(this, AuthenticationActivity::class.java))
    }

    override fun onBackClicked() {
        // Runs the mode-dependent back handling, then finishes whatever the mode.
        onBackPressed()
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // A successful college purchase closes this screen, but the result is still offered to the
        // billing manager below.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK)
            finish()

        // Only results the billing manager does not claim fall through to the default handling.
        if (!purchaseManager.billingManager.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        } else {
            Timber.d("success $requestCode  and result code $resultCode")
        }
    }

    override fun onAdLoaded() {
        // Shows the ad only while the HUD is up, as it is after onToggled found no ad ready. If
        // the user cancelled the HUD, the loaded ad is not shown.
        if (progressHud.isShowing) {
            progressHud.dismiss()
            showAdIfLoaded()
        }
    }

    override fun onBackPressed() {
        // In high school content mode, back shows a prompt to watch ads instead of closing; every
        // other mode closes the screen.
        if (mode == PayWallInflaterMode.BUILD_PAY_WALL_FROM_HIGH_SCHOOL_CONTENT) {

            val message = getString(R.string.WATCH_ADS_PROMPT)

            showAlertDialog("Yo!!!", message)

        } else {
            finish()
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        val statusBarColor = AppColors.backgroundColor()
        setStatusBar(statusBarColor)

        // A missing extra, or one that is not a mode, falls back to the settings mode.
        mode = intent.extras?.get("com.welvorio.welvorio.pay.wall.intent.key")
            .let { it as? PayWallInflaterMode } ?: PayWallInflaterMode.BUILD_PAY_WALL_FROM_SETTINGS

        setupPlanList()
        subscribeToPurchaseEvents()
        // The loader takes this activity, which implements AdCallback and so receives onAdLoaded
        // and onAdFinished.
        adManager = InterstitialAdLoader(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Fragments held by the pay wall view are released through the support fragment manager
        // before the loader and subscriptions are torn down.
        contentView.releaseFragments(supportFragmentManager)
        adManager?.destroy()
        disposables.dispose()
    }

    override fun onStart() {
        super.onStart()

        // The screen name and page view are rebuilt on every start, so returning from login or
        // college purchase records a new page view.
        resolveScreenView()
        analyticsSession = analyticsTracker.createPageView(screenView).also {
            analyticsTracker.addPageView(it)
        }
    }

    override fun onAdFinished() {
        // Finishing is posted to the UI thread in case the ad callback arrives on another thread.
        runOnUiThread { finish() }
    }

    override fun onPlanSelected(product: PlanProduct, from: PlanSelectionView) {
        // High school plans are bought in-app here; any other plan opens the college purchase
        // screen with a key from PlanBuilder.
        val planType = PlanBuilder.getPlan(product).type

        Timber.d("selected product $product and plan type $planType")

        // The choice is tracked before the login check, so it is counted even when the login
        // dialog stops the purchase.
        trackPlanChosen(product)

        if (!purchaseManager.hasUser) {
            showLoginDialog(planType)
            return
        }

        if (planType == PlanType.HighSchool) {
            progressHud.show()
            // The loader is destroyed before the purchase starts; watching an ad afterwards starts a
            // new one.
            adManager?.destroy()
            adManager = null

            // The activity is passed in so the billing flow can launch from it; its outcome comes
            // back on the streams subscribed in onCreate.
            purchaseManager.startPurchase(product, this)
        } else {
            openCollegePurchase(PlanBuilder.getCollegePlanKey(product))
        }
    }

    override fun onToggled() {
        // The HUD stays up when no ad is ready yet, and onAdLoaded then dismisses it and shows the
        // ad.
        progressHud.show()
        trackWatchAd()
        // Recreates the loader if a high school purchase cleared it.
        adManager = adManager ?: InterstitialAdLoader(this)

        if (isAdLoaded()) {
            progressHud.dismiss()
            showAdIfLoaded()
        }
    }

    override fun onCheckout() {
        // Checkout sends the user to the login screen.
        openLoginScreen()
    }
}
