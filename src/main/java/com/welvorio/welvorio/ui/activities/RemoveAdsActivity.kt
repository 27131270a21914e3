/*
 * Screen for buying the Pro upgrade or restoring an earlier purchase, with a link to the privacy
 * policy. Taps on the buy and restore views both go through startPurchase. It sends a logged-out
 * user to a login dialog and ignores taps while a purchase is in progress. Otherwise it shows a
 * progress HUD and asks the view model to buy or restore. The outcome arrives on two view-model
 * streams subscribed in onCreate: success confirms, broadcasts a reload event and finishes with
 * RESULT_OK, while failure shows the error. onActivityResult passes results to the view model's
 * billing helper first.
 */
package com.welvorio.welvorio.ui.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.welvorio.welvorio.AppConfig
import com.welvorio.welvorio.R
import com.welvorio.welvorio.libs.BaseActivity
import com.welvorio.welvorio.json.localizedMessage
import com.welvorio.welvorio.viewmodels.RemoveAdsViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class RemoveAdsActivity : BaseActivity() {

    private val environment: AppConfig by inject()

    private val viewModel: RemoveAdsViewModel by viewModel()

    /**
     * Host for the no-network view; it is bound by ButterKnife.bind in onCreate, so it must not be
     * used before then.
     */
    @BindView(R.id.activity_remove_ads_parent_layout) internal lateinit var parentLayout: ConstraintLayout

    private fun showLogInDialog() {
        val builder = AlertDialog.Builder(this, R.style.CustomAlertDialog)
        builder.apply {
            setTitle("Log In to Buy Pro")
            setMessage("Please register or log in to your Examplify account. This way you can be Pro in-app and on the web.")
            // After logging in, the user has to tap buy or restore again, because nothing here
            // resumes the purchase.
            setPositiveButton("Log In") { _, _ ->
                startAuthentication()
            }
            setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
        }
        builder.show()
    }

    private fun startAuthentication() {
        val authIntent = Intent(this, AuthenticationActivity::class.java)
        startActivity(authIntent)
    }

    /**
     * Defaults to restore: false calls restorePurchase, true calls buyPro with this activity. The
     * login check runs first, so a logged-out tap never reaches the in-progress check or the HUD.
     */
    private fun startPurchase(buyPro: Boolean = false) {
        when {
            !viewModel.isLoggedIn() -> showLogInDialog()
            // A repeated tap during an ongoing purchase starts no second HUD and no second billing
            // call.
            viewModel.isPurchasing() -> return
            else -> {
                showProgressHud()
                if (buyPro)
                    viewModel.buyPro(this)
                else
                    viewModel.restorePurchase()
            }
        }
    }

    override fun onInternetEnabled(isEnabled: Boolean) {
        if (isEnabled) removeNoNetworkViewFrom(parentLayout, null)
        else addNoNetworkViewTo(parentLayout, null)
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remove_ads)
        ButterKnife.bind(this)
        setStatusBar("#ffffff", true)

        // distinctUntilChanged stops repeated identical connectivity values from adding or
        // removing the no-network view twice, and bindToLifecycle ends the subscription with the
        // activity.
        observeNetworkConnection()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe(this::onInternetEnabled)

        // The emitted flag tells which action succeeded, true for a purchase and false for a
        // restore, and picks the analytics event and the message.
        viewModel.rxBuyProSuccessEvent
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { wasBuyingPro: Boolean ->
                    hideProgressHud()
                    val msg: String
                    if (wasBuyingPro) {
                        analyticsLogger.logEvent("success_buying_pro_purchase")
                        msg = "You are now PRO"
                    } else {
                        // restore purchase
                        analyticsLogger.logEvent("success_restoring_pro_purchase")
                        msg = "PRO status restored"
                    }
                    // The reload event and the finish with RESULT_OK happen only after the user
                    // closes the dialog; WatchAdOrUpgradeActivity closes itself on that result.
                    showAlertDialog("Congratulations", msg, "OK") {
                        // tell listeners to reload the view pager
                        EventBus.getDefault().post(mapOf("com.welvorio.welvorio.should.reload.viewpager.bus.event" to true))
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }

        viewModel.rxBuyProFailEvent
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { error: Throwable ->
                    hideProgressHud()
                    showAlertDialog("Error",
                            error.localizedMessage())
                    analyticsLogger.logEvent("buy_pro_or_restore_purchase_failed")
                }

        analyticsLogger.setCurrentScreen("no_ads", this)
        logOnCreate()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The billing helper sees the result first, and when it claims the result the superclass
        // is skipped.
        if (viewModel.getBillingHelper().handleActivityResult(requestCode, resultCode, data)) {
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    @OnClick(R.id.activity_remove_ads_buyProTextView)
    internal fun onClickBuyPro() {
        analyticsLogger.logEvent("buy_pro_tapped")
        startPurchase(true)
    }

    @OnClick(R.id.activity_remove_ads_restorePurchasesTextView)
    internal fun onClickRestorePurchase() {
        analyticsLogger.logEvent("buy_pro_restore_purchase_tapped")
        startPurchase()
    }

    @OnClick(R.id.activity_remove_ads_privacyPolicyTextView)
    internal fun onClickPrivacyPolicy() {
        try {
            val uriUrl = Uri.parse(environment.getPrivacyPolicyLink())
            val launchBrowser = Intent(Intent.ACTION_VIEW, uriUrl)
            startActivity(launchBrowser)
        } catch (e: ActivityNotFoundException) {
            viewModel.showToastMessage("No application can handle this request. Please install a web browser")
        }
    }

    @OnClick(R.id.activity_remove_ads_backButton)
    internal fun onClickBackButton() {
        disposables.clear()
        onBackPressed()
        finish()
    }
}
