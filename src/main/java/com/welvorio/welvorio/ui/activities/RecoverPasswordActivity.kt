/*
 * Handles password recovery: the user enters an email, and the reset button sends it to the view
 * model. The view model gets the intent extras, and its emailStream writes into the email field. A
 * failure hides the HUD and shows the message on the field itself. Success tracks an analytics
 * event and then shows a dialog. Closing that dialog opens the home screen and finishes this one.
 */
package com.welvorio.welvorio.ui.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import butterknife.ButterKnife
import com.welvorio.welvorio.FontProvider
import com.welvorio.welvorio.R
import com.welvorio.welvorio.analytics.Category
import com.welvorio.welvorio.analytics.ElektraController
import com.welvorio.welvorio.analytics.EventType
import com.welvorio.welvorio.analytics.ScreenName
import com.welvorio.welvorio.auth.RecoverPasswordViewModel
import com.welvorio.welvorio.json.localizedMessage
import com.welvorio.welvorio.libs.BaseActivity
import com.welvorio.welvorio.ui.views.AuthInputFieldView
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.androidx.viewmodel.ext.android.viewModel

class RecoverPasswordActivity : BaseActivity() {
    @BindView(R.id.toolbar) override lateinit var toolbar: Toolbar
    @BindView(R.id.greeting_text_view) lateinit var greetingTextView: TextView
    @BindView(R.id.email_field) lateinit var emailInputFieldView: AuthInputFieldView
    @BindView(R.id.error_text_view) lateinit var errorTextView: TextView
    @BindView(R.id.reset_password_button) lateinit var resetPasswordButton: Button

    private val viewModel: RecoverPasswordViewModel by viewModel()

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recover_password)
        ButterKnife.bind(this)
        applyDefaultStyle()
        setActionBarTitle("RECOVER PASSWORD")

        // The greeting is wrapped in an Editable built by Editable.Factory before it is set.
        greetingTextView.setText(Editable.Factory.getInstance().newEditable(
            "No worries. Enter your email and we'll send you instructions " +
            "on how to get into your account."))

        viewModel.emitBundle(intent.extras)
        emailInputFieldView.inputView.setHintWithColor("Email")

        // Each emitted email overwrites whatever the field currently holds.
        viewModel.emailStream
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe { emailInputFieldView.inputView.text = it }

        resetPasswordButton.text = "RESET PASSWORD"
        resetPasswordButton.typeface = FontProvider.getBoldTypeface(this)
        // Each tap shows the HUD and sends the field text as it is at that moment.
        resetPasswordButton.setOnClickListener {
            showProgressHud()
            viewModel.recoverPassword(emailInputFieldView.inputView.text)
        }

        // Errors are shown inline on the email field, not in a dialog, and the screen stays open
        // so the user can retry.
        viewModel.errorObservable
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe { error ->
                hideProgressHud()
                emailInputFieldView.setError(error.localizedMessage())
            }
        // Success hides the HUD first, then tracks the event and shows the dialog. The dialog
        // leads on to the home screen.
        viewModel.dataObservable
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe {
                hideProgressHud()
                trackPasswordResetEmail()
                showCheckEmailDialog()
            }
    }

    override fun onStart() {
        super.onStart()
        // A new page view is created on every onStart, and trackPasswordResetEmail uses the latest
        // one.
        pageView = analyticsTracker.createPageView(ScreenName.RecoverPassword)
        analyticsTracker.addPageView(pageView)
    }

    private fun showCheckEmailDialog() {
        // The home screen opens only when this dialog is dismissed, not when it is shown.
        showAlertDialog(
            title = "CHECK YOUR EMAIL",
            message = "We send you an email to reset your password",
            onDismiss = { openHomeAndFinish() }
        )
    }

    private fun trackPasswordResetEmail() {
        val event = analyticsTracker.createEvent(Category.PasswordResetEmail, EventType.Complete, mapOf(), pageView)
        analyticsTracker.addAction(event)
    }

    private fun openHomeAndFinish() {
        val intent = Intent(this, HomeActivity::class.java)
        startActivity(intent)
        // finish removes this screen, so Back from the home screen does not return to it.
        finish()
    }
}
