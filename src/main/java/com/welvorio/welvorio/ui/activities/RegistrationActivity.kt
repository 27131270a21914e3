/*
 * Runs the password step of email sign-in, where one screen either creates a password or enters an
 * existing one, chosen by the view model's isLoginReady flag. onCreate binds views with
 * ButterKnife, passes the launching intent's extras to RegistrationViewModel, and subscribes on
 * the main thread to its title, error, data and existing-user streams, each bound to the activity
 * lifecycle. Submitting shows a progress HUD and sends the password text. The view model answers
 * through either errorObservable, which hides the HUD and marks the field, or dataObservable,
 * which logs completion, returns a result to the caller and finishes. onStart creates the page
 * view that every analytics event here is attached to.
 */
package com.welvorio.welvorio.ui.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.CheckBox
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
import com.welvorio.welvorio.analytics.EventType
import com.welvorio.welvorio.analytics.ScreenName
import com.welvorio.welvorio.auth.RegistrationViewModel
import com.welvorio.welvorio.json.localizedMessage
import com.welvorio.welvorio.libs.BaseActivity
import com.welvorio.welvorio.ui.views.AuthInputFieldView
import com.welvorio.welvorio.ui.views.CustomEditTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.getViewModel

class RegistrationActivity : BaseActivity() {

    @BindView(R.id.check_box_button) lateinit var checkBox: CheckBox
    @BindView(R.id.greeting_text_view) lateinit var greetingTextView: TextView
    @BindView(R.id.forget_password_text_view) lateinit var forgetPasswordTextView: TextView
    @BindView(R.id.password_field) lateinit var passwordField: AuthInputFieldView
    @BindView(R.id.register_button) lateinit var registerButton: Button
    @BindView(R.id.fine_print_text_view) lateinit var finePrintTextView: TextView
    @BindView(R.id.toolbar) override lateinit var toolbar: Toolbar
    /**
     * Resolved lazily with no locking; every access in this class happens on the main thread,
     * starting with the emitBundle call in onCreate.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel<RegistrationViewModel>() }
    private val settings: AppConfig by lazy(LazyThreadSafetyMode.NONE) { get<AppConfig>() }

    private fun finishActivity() {
        this.finish()
    }

    /**
     * The box's own checked state is not read here; the view model is asked to check the email,
     * and existingUserStream later writes the box's state back.
     */
    @OnClick(R.id.check_box_button) fun onClickCheckbox(view: CheckBox) {
        viewModel.checkEmail()
    }

    @OnClick(R.id.register_button) fun onClickSubmit() {
        showProgressHud()
        // Clears any earlier error on the field before the new attempt, so a stale message does
        // not stay visible while the request runs.
        passwordField.resetState()
        // The HUD shown above is hidden only by the error or data subscriptions in onCreate,
        // whichever answers this submission.
        viewModel.submitPassword(passwordField.inputView.text)
    }

    @SuppressLint("CheckResult") override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)

        ButterKnife.bind(this)

        // Extras reach the view model before any of its streams is subscribed below.
        viewModel.emitBundle(intent.extras)

        passwordField.inputView.setInputKind(CustomEditTextView.InputKind.PASSWORD)
        passwordField.inputView.setHintWithColor("Enter Password")
        passwordField.inputView.setIcons(R.drawable.ic_lock_gray)

        registerButton.text = "SUBMIT"
        registerButton.typeface = FontProvider.getBoldTypeface(this)

        // The terms text is HTML built from AppConfig; legacy mode turns it into spans, and
        // LinkMovementMethod makes its links respond to taps.
        val termsHtml = viewModel.buildTermsAndPrivacyText(settings)
        val text = HtmlCompat.fromHtml(termsHtml, HtmlCompat.FROM_HTML_MODE_LEGACY)
        finePrintTextView.text = text
        finePrintTextView.movementMethod = LinkMovementMethod.getInstance()

        // Forget Password
        forgetPasswordTextView.setOnClickListener {
            // Each tap subscribes to the email stream again, so the recovery screen opens once for
            // every value that subscription receives; it ends with the activity's lifecycle.
            viewModel.email
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe { email ->
                        trackForgetPasswordClick()
                        // The click event is logged before the recovery screen opens, so it
                        // carries this screen's pageView.
                        openRecoverPassword(email)
                    }
        }

        // Each emission is a pair: the first part becomes the toolbar title, the second the
        // greeting text.
        viewModel.titleAndGreetingStream
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe { (title, message) ->
                    applyDefaultStyle()
                    setActionBarTitle(title)
                    greetingTextView.text = message
                }

        viewModel.errorObservable
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe { error: Throwable ->
                    hideProgressHud()
                    // Failure hides the HUD from submit and shows the error's localized message on
                    // the password field.
                    passwordField.setError(error.localizedMessage())
                }

        viewModel.dataObservable
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe {
                    hideProgressHud()
                    // isLoginReady false means a new account was made, so sign-up completion is
                    // logged; true means an existing account logged in.
                    if (viewModel.isLoginReady().not()) {
                        trackEmailSignUpComplete()
                    } else {
                        trackEmailLogInComplete()
                    }
                    val data = Intent().apply {
                        putExtra("com.welvorio.welvorio.registration.activity.intent.key.for.dismissal.of.parent.activity", true)
                    }
                    // The calling activity receives result code 8972 with the dismissal extra set
                    // to true, then this screen finishes.
                    setResult(8972, data)
                    finishActivity()
                }

        viewModel.existingUserStream
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe {
                    // Mirrors whether the view model reports the email as an existing user.
                    checkBox.isChecked = it
                }
    }

    override fun onStart() {
        super.onStart()
        // Same test as the success handler: isLoginReady false picks CreatePassword, true picks
        // EnterPassword.
        val screenName = if (viewModel.isLoginReady().not()) ScreenName.CreatePassword else ScreenName.EnterPassword
        // pageView is set here and passed to every event below; onStart runs before any click or
        // success callback can log one.
        pageView = analyticsTracker.createPageView(screenName)
        analyticsTracker.addPageView(pageView)
    }

    private fun trackEmailLogInComplete() {
        val action = analyticsTracker.createEvent(Category.EmailLogIn, EventType.Complete, emptyMap(), pageView)
        analyticsTracker.addAction(action)
    }

    private fun trackEmailSignUpComplete() {
        val action = analyticsTracker.createEvent(Category.EmailSignUp, EventType.Complete, emptyMap(), pageView)
        analyticsTracker.addAction(action)
    }

    private fun trackForgetPasswordClick() {
        val action = analyticsTracker.createEvent(Category.ForgetPassword, EventType.Click, emptyMap(), pageView)
        analyticsTracker.addAction(action)
    }

    private fun openRecoverPassword(email: String) {
        val intent = Intent(this, RecoverPasswordActivity::class.java)
        // The recovery screen receives the email under this extra key.
        intent.putExtra("com.welvorio.welvorio.email.input.key.from.authentication.activity", email)
        startActivity(intent)
    }
}
