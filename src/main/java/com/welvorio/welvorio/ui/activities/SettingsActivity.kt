/*
 * Settings screen that shows the user's sign-in and subscription state and the app version, with
 * buttons for login, logout, plans, feedback, policies and the consent dialog. initViews, run from
 * onCreate, inflates and binds the layout, registers consent callbacks and starts a polling stream
 * of the current user; each distinct user goes through inflateUI into refreshAuthButtons. Click
 * handlers record analytics events against the pageView built in onStart. Logout subscriptions are
 * kept in disposables, which onDestroy disposes.
 */
package com.welvorio.welvorio.ui.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.welvorio.adstack.AdSdkSetup
import com.welvorio.welvorio.AppConfig
import com.welvorio.welvorio.ConsentManager
import com.welvorio.welvorio.R
import com.welvorio.welvorio.AccountManager
import com.welvorio.welvorio.analytics.Category
import com.welvorio.welvorio.analytics.EventType
import com.welvorio.welvorio.analytics.ScreenName
import com.welvorio.welvorio.json.putParcelableExtra
import com.welvorio.welvorio.json.makeUsing
import com.welvorio.welvorio.libs.BaseActivity
import com.welvorio.welvorio.models.User
import com.welvorio.welvorio.ui.views.UserProfileView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import org.koin.android.ext.android.inject
import timber.log.Timber
import java.util.concurrent.TimeUnit

class SettingsActivity : BaseActivity() {

  @BindView(R.id.app_version_text_view) lateinit var appVersionTextView: TextView

  @BindView(R.id.activity_settings_login_button) lateinit var logInButton: Button

  @BindView(R.id.activity_settings_logout_button) lateinit var logOutButton: Button

  private val userService by inject<AccountManager>()
  private val appConfig by inject<AppConfig>()
  private val consentManager by inject<ConsentManager>()

  /**
   * Container that the consent callbacks attach consent views to and detach them from.
   */
  @BindView(R.id.constraint_layout)
  lateinit var mainLayout: ConstraintLayout

  @BindView(R.id.activity_settings_profile_view) lateinit var profileView: UserProfileView

  @BindView(R.id.activity_settings_see_all_plans_button) lateinit var seeAllPlansButton: Button

  /**
   * Null and anonymous users both take the logged-out branch, because user?.isAnonymous == false
   * holds only for a non-null, non-anonymous user. The plans button is hidden only when
   * hasSubscription() returns true, so a null user still sees it.
   */
  private fun refreshAuthButtons(user: User?) {
    when {
      user?.isAnonymous == false -> {
        profileView.showLoggedIn()
        logInButton.visibility = View.GONE
        logOutButton.visibility = View.VISIBLE
      }
      else -> {
        profileView.showLoggedOut()
        logInButton.visibility = View.VISIBLE
        logOutButton.visibility = View.GONE
      }
    }

    seeAllPlansButton.visibility = when {
      user?.hasSubscription() == true -> View.GONE
      else -> View.VISIBLE
    }
  }

  /**
   * Runs for each distinct user from the polling stream, binding the profile before setting button
   * visibility.
   */
  private fun inflateUI(user: User) {
    profileView.bindUser(user)
    refreshAuthButtons(user)
  }

  private fun trackHelpClick() {
    // The event is tied to the pageView created in the latest onStart.
    val event = analyticsTracker.createEvent(Category.Help, EventType.Click, emptyMap(), pageView)
    analyticsTracker.addAction(event)
  }

  private fun trackLogInClick() {
    val event = analyticsTracker.createEvent(Category.LogIn, EventType.Click, emptyMap(), pageView)
    analyticsTracker.addAction(event)
  }

  private fun trackLogOutClick() {
    val event = analyticsTracker.createEvent(Category.LogOut, EventType.Click, emptyMap(), pageView)
    analyticsTracker.addAction(event)
  }

  private fun trackSeeAllPlansClick() {
    val event = analyticsTracker.createEvent(Category.SeeAllPlans, EventType.Click, emptyMap(), pageView)
    analyticsTracker.addAction(event)
  }

  /**
   * The consent view is laid into mainLayout when it loads and removed when dismissed, and the
   * resulting consent map is passed with the application to AdSdkSetup.initialize.
   */
  private fun setUpConsentCallbacks() {
    consentManager.setOnViewLoadedCallback {
      layAsRoot(it, mainLayout)
    }

    consentManager.setOnViewDismissedCallback {
      detach(it, mainLayout)
    }
    consentManager.setOnConsentMapCallback {
      AdSdkSetup.initialize(application, it)
    }
  }

  @SuppressLint("CheckResult")
  private fun initViews() {
    setContentView(R.layout.activity_settings)
    // Binding must follow setContentView so the @BindView fields find their views, and every later
    // step uses those fields.
    ButterKnife.bind(this)
    setStatusBar("#000000")
    analyticsLogger.setCurrentScreen("user_profile", this)
    logOnCreate()
    // Registered here so the callbacks exist before the do-not-sell button can ask for a consent
    // view.
    setUpConsentCallbacks()
    // Shows the logged-out layout until the user stream emits its first value.
    refreshAuthButtons(null)
    appVersionTextView.makeUsing(appConfig.getAppVersion())

    // Re-reads the current user every 30 ms and only refreshes the UI when it changes
    Observable.interval(30, TimeUnit.MILLISECONDS)
      .flatMap { userService.currentUser() }
      .distinctUntilChanged()
      .compose(bindToLifecycle<User>())
      .observeOn(AndroidSchedulers.mainThread())
      .doOnNext(CurrentUserLogger)
      .subscribe(::inflateUI)

    profileView.onClickBackButton = {
      onBackPressed()
    }
  }

  private fun openFeedback() {
    startActivity(Intent(this, FeedbackActivity::class.java))
  }

  private fun openLogIn() {
    trackLogInClick()
    analyticsTracker.setReferrer(ScreenName.Settings)
    startActivity(Intent(this, AuthenticationActivity::class.java))
  }

  private fun openPayWall() {
    trackSeeAllPlansClick()
    val intent = Intent(this, PayWallActivity::class.java)
      intent.putParcelableExtra(
        "com.welvorio.welvorio.pay.wall.intent.key",
        PayWallActivity.PayWallInflaterMode.BUILD_PAY_WALL_FROM_SETTINGS
      )
      startActivity(intent)
  }

  /**
   * The privacy policy button passes 1 and the terms of service button passes 0.
   */
  private fun openPolicy(policyCode: Int) {
    val intent = Intent(this, PolicyActivity::class.java)
    intent.putExtra("com.welvorio.welvorio.policy.code.intent.key", policyCode)
    startActivity(intent)
  }

  /**
   * After default back handling it logs, opens the home screen and finishes this activity, so back
   * leads home through openHomeActivity.
   */
  override fun onBackPressed() {
    super.onBackPressed()
    logOnBackPressed()
    openHomeActivity(this)
    finish()
  }

  @OnClick(R.id.activity_settings_dnsmi_button) internal fun onClickDoNotSellMyInfoButton() {
      consentManager.checkAndShowConsent(this)
  }

  @OnClick(R.id.activity_settings_feedback_button) internal fun onClickFeedbackButton() {
    trackHelpClick()
    openFeedback()
  }

  @OnClick(R.id.activity_settings_login_button) internal fun onClickLogInButton() {
    openLogIn()
  }

  @OnClick(R.id.activity_settings_logout_button) internal fun onClickLogOutButton() {

    analyticsLogger.logEvent("logout_tapped")

    // The callback changes views, so results are observed on the main thread. The logout click is
    // tracked only after logOut emits, and the disposable is kept so onDestroy can dispose it.
    val disposable = userService.logOut()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe {
        refreshAuthButtons(null)
        trackLogOutClick()
        analyticsLogger.logEvent("logout_successfully")
        openHomeActivity(this)
      }
    disposables.add(disposable)
  }

  @OnClick(R.id.activity_settings_privacy_policy_button) internal fun onClickPrivacyPolicyButton() {
    openPolicy(1)
  }

  @OnClick(R.id.activity_settings_see_all_plans_button) internal fun onClickSeeAllPlansButton() {
    openPayWall()
  }

  @OnClick(R.id.activity_settings_terms_service_button) internal fun onClickTermsOfServiceButton() {
    openPolicy(0)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    initViews()
  }

  override fun onDestroy() {
    super.onDestroy()
    logOnDestroy()
    // Disposes logout subscriptions still pending when the activity is destroyed.
    disposables.dispose()
  }

  override fun onStart() {
    super.onStart()
    // A new page view is made on every start and replaces the one the click trackers use.
    pageView = analyticsTracker.createPageView(ScreenName.Settings)
    analyticsTracker.addPageView(pageView)
  }

  /**
   * Logs each user the polling stream emits, just before inflateUI receives it.
   */
  private object CurrentUserLogger : Consumer<User> {
    @Throws(Exception::class)
    override fun accept(user: User?) {
      Timber.d("CurrentUser " + user)
    }
  }
}
