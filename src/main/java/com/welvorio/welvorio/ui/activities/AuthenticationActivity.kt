/*
 * Runs a sign-in screen that offers Facebook, Google and email entry. onCreate binds the views,
 * sets up the provider buttons and the email field, and subscribes to three view-model streams.
 * Errors are shown on the email field, login results are routed to finish or to registration, and
 * email values fill the input. Google and registration results come back through onActivityResult
 * under request codes 9001 and 8972. Each click and each completed social login is logged as an
 * analytics event tied to the page view that onStart creates.
 */
package com.welvorio.welvorio.ui.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.welvorio.welvorio.AppConfig
import com.welvorio.welvorio.FontProvider
import com.welvorio.welvorio.R
import com.welvorio.welvorio.analytics.Category
import com.welvorio.welvorio.analytics.ElektraController
import com.welvorio.welvorio.analytics.EventType
import com.welvorio.welvorio.analytics.ScreenName
import com.welvorio.welvorio.auth.SocialLoginViewModel
import com.welvorio.welvorio.json.localizedMessage
import com.welvorio.welvorio.libs.BaseActivity
import com.welvorio.welvorio.ui.views.AuthInputFieldView
import com.welvorio.welvorio.ui.views.AuthProviderView
import com.welvorio.welvorio.ui.views.CustomEditTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.getViewModel

class AuthenticationActivity : BaseActivity() {

  /**
   * Overrides the base activity's toolbar. Like the other bound views, it is set only by
   * ButterKnife.bind in onCreate, and reading it earlier throws
   * UninitializedPropertyAccessException.
   */
  @BindView(R.id.toolbar)
  override lateinit var toolbar: Toolbar
  @BindView(R.id.facebook_provider_view)
  lateinit var facebookProviderView: AuthProviderView
  @BindView(R.id.google_provider_view)
  lateinit var googleProviderView: AuthProviderView
  @BindView(R.id.email_field)
  lateinit var emailField: AuthInputFieldView
  @BindView(R.id.continue_button)
  lateinit var continueButton: Button
  @BindView(R.id.fine_print_text_view)
  lateinit var finePrintTextView: TextView

  /**
   * The lazy uses no locking. That holds because every read shown here happens in a lifecycle
   * callback, a view callback or a main-thread subscriber.
   */
  private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
    getViewModel<SocialLoginViewModel>()
  }

  /**
   * Resolved from Koin on first use. It is needed only to build the terms and privacy text.
   */
  private val settings by lazy(LazyThreadSafetyMode.NONE) {
    get<AppConfig>()
  }

  override fun onStart() {
    super.onStart()
    // Set in onStart rather than onCreate, so every return to this screen logs a new page view.
    // The track methods read pageView, so it must be set before any click.
    pageView = analyticsTracker.createPageView(ScreenName.LogIn)
    analyticsTracker.addPageView(pageView)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // The Facebook callback manager has to see every result to finish its login flow
    this.viewModel.callbackManager.onActivityResult(requestCode, resultCode, data)
    super.onActivityResult(requestCode, resultCode, data)
    when (requestCode) {
      // Matches the request code in startRegistration. A null intent, or a missing or false
      // dismissal extra, leaves this screen open.
      8972 -> {
        when {
          data == null -> return
          data.getBooleanExtra("com.welvorio.welvorio.registration.activity.intent.key.for.dismissal.of.parent.activity", false) -> finish()
        }
      }
      // Matches the code used when launching the Google sign-in intent. The intent is passed on
      // even when it is null.
      9001 -> viewModel.handleGoogleResult(data)
    }
  }

  private fun setupProviderViews() {
    facebookProviderView.apply {
      setIcon(R.drawable.facebook_icon)
      setTitle("CONNECT WITH FACEBOOK", FontProvider.getBoldTypeface(this@AuthenticationActivity))
      setLayoutBackground(R.drawable.facebook_round_provider_view_style)
      // Tracking runs before the login starts, so the click is logged even if the login later
      // fails.
      onToggle = {
        trackFacebookLogIn()
        viewModel.startFacebookLogin(this@AuthenticationActivity)
      }
    }
    googleProviderView.apply {
      setIcon(R.drawable.google_icon)
      setTitle("CONNECT WITH GOOGLE", FontProvider.getBoldTypeface(this@AuthenticationActivity))
      setLayoutBackground(R.drawable.google_round_provider_view_style)
      onToggle = {
        trackGoogleLogIn()
        viewModel.googleManager.getSignInIntent().let {
          // The activity's own call: inside apply, the view's hidden startActivityForResult would send the result to the view.
          this@AuthenticationActivity.startActivityForResult(it, 9001)
        }
      }
    }
    emailField.inputView.apply {
      setHintWithColor("Email")
      setInputKind(CustomEditTextView.InputKind.EMAIL)
      setIcons(R.drawable.ic_email_gray)
    }
    continueButton.apply {
      text = "CONTINUE"
      setTextColor(Color.WHITE)
      typeface = FontProvider.getBoldTypeface(this@AuthenticationActivity)
    }
    finePrintTextView.apply {
      // Builds the terms and privacy HTML from settings. The link movement method makes its
      // anchors tappable.
      text = HtmlCompat.fromHtml(viewModel.buildTermsAndPrivacyText(settings), HtmlCompat.FROM_HTML_MODE_LEGACY)
      movementMethod = LinkMovementMethod.getInstance()
    }
  }

  @SuppressLint("CheckResult")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    this.setContentView(R.layout.activity_authentication)
    // Must run before setupProviderViews and the subscriptions, because both touch the lateinit
    // views.
    ButterKnife.bind(this)
    applyDefaultStyle()
    setActionBarTitle("LOG IN / SIGN UP")
    setupProviderViews()

    // Each stream is delivered on the main thread because it updates views. bindToLifecycle()
    // ties the subscription to this activity's lifecycle.
    viewModel
        .errorObservable
        .observeOn(AndroidSchedulers.mainThread())
        .compose(bindToLifecycle())
        .subscribe({
          // Both the error path and the data path hide the progress HUD that onClickLoginOrCreate
          // shows.
          hideProgressHud()
          emailField.setError(it.localizedMessage())
        })

    viewModel
        .dataObservable
        .observeOn(AndroidSchedulers.mainThread())
        .compose(bindToLifecycle())
        .subscribe({
          hideProgressHud()
          dispatchLoginResult(it)
        })

    viewModel
        .email
        .observeOn(AndroidSchedulers.mainThread())
        .compose(bindToLifecycle())
        .subscribe({
          // Writes each email the view model emits into the input, replacing whatever the user
          // typed.
          emailField.inputView.text = it
        })
  }

  private fun dispatchLoginResult(data: Bundle) {
    // Social sign-ins are complete here; the email flow continues with registration
    if (!data.getBoolean("com.welvorio.welvorio.is.from.email.flow.login")) {
      val hasLoggedWithFacebook = data.getBoolean("com.welvorio.welvorio.has.successfully.logged.with.facebook")
      val hasLoggedWithGoogle = data.getBoolean("com.welvorio.welvorio.has.successfully.logged.with.google")
      if (hasLoggedWithFacebook) {
        trackFacebookLogInComplete()
      }
      // The two flags are checked independently. If both are true, both completions are logged. If
      // neither is true, the screen finishes without logging a completion.
      if (hasLoggedWithGoogle) {
        trackGoogleLogInComplete()
      }
      finish()
    } else {
      // The referrer is set before registration starts, so the next screen can attribute its visit
      // to LogIn.
      analyticsTracker.setReferrer(ScreenName.LogIn)
      startRegistration(data)
    }
  }

  @OnClick(R.id.continue_button)
  fun onClickLoginOrCreate() {
    // The HUD stays up until errorObservable or dataObservable emits.
    showProgressHud()
    trackEmailLogIn()
    // Clears any earlier error on the field before the new submission.
    emailField.resetState()
    viewModel.submitEmail(emailField.inputView.text)
  }

  private fun startRegistration(data: Bundle?) {
    val registrationIntent = Intent(this, RegistrationActivity::class.java)
    registrationIntent.putExtra("com.welvorio.welvorio.registration.activity.intent.key", data)
    // The result returns to the 8972 branch of onActivityResult, which can close this screen too.
    this.startActivityForResult(registrationIntent, 8972)
  }

  private fun trackEmailLogIn() {
    // Each tracking helper creates an event with no attributes and attaches it to pageView. This
    // relies on onStart having set pageView before any click or result.
    val logEvent = this
        .analyticsTracker
        .createEvent(Category.EmailLogIn, EventType.Click, mapOf(), this.pageView)
    this.analyticsTracker.addAction(logEvent)
  }

  private fun trackFacebookLogIn() {
    val logEvent = this
        .analyticsTracker
        .createEvent(Category.FacebookLogIn, EventType.Click, mapOf(), this.pageView)
    this.analyticsTracker.addAction(logEvent)
  }

  private fun trackGoogleLogIn() {
    val logEvent = this
        .analyticsTracker
        .createEvent(Category.GoogleLogIn, EventType.Click, mapOf(), this.pageView)
    this.analyticsTracker.addAction(logEvent)
  }

  private fun trackFacebookLogInComplete() {
    val logEvent = this
        .analyticsTracker
        .createEvent(Category.FacebookLogIn, EventType.Complete, mapOf(), this.pageView)
    this.analyticsTracker.addAction(logEvent)
  }

  private fun trackGoogleLogInComplete() {
    val logEvent = this
        .analyticsTracker
        .createEvent(Category.GoogleLogIn, EventType.Complete, mapOf(), this.pageView)
    this.analyticsTracker.addAction(logEvent)
  }
}
