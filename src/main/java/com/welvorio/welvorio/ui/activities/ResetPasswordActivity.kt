/*
 * Lets the user enter and confirm a new password and sends both to PasswordResetViewModel, which
 * gets its input from the launching intent's extras. onCreate sets up the fields, then subscribes
 * on the main thread to the view model's error and data streams, both bound to the lifecycle. An
 * error either appears inline or, when it matches the expired-link message, as a dialog that
 * leaves the screen; success shows the view model's title and message in a dialog that also
 * leaves. Leaving goes through closeScreen, which starts HomeActivity when this activity is the
 * task root and otherwise finishes.
 */
package com.welvorio.welvorio.ui.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.welvorio.welvorio.FontProvider
import com.welvorio.welvorio.R
import com.welvorio.welvorio.auth.PasswordResetViewModel
import com.welvorio.welvorio.json.localizedMessage
import com.welvorio.welvorio.json.text
import com.welvorio.welvorio.libs.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ResetPasswordActivity : BaseActivity() {

    @BindView(R.id.confirm_new_password) lateinit var confirmPassField: EditText
    @BindView(R.id.error_text_view) lateinit var errorTextView: TextView
    @BindView(R.id.new_password) lateinit var newPasswordField: EditText
    @BindView(R.id.save_new_password_button) lateinit var saveNewPasswordButton: Button
    @BindView(R.id.toolbar) override lateinit var toolbar: Toolbar
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel<PasswordResetViewModel>() }

    // Goes back to the home screen when nothing lies below this one in the task
    private fun closeScreen() {
        // For example, when this activity was started as the only one in a new task, isTaskRoot is
        // true and HomeActivity is started instead of just finishing.
        if (isTaskRoot) {
            openHome()
        } else {
            finish()
        }
    }

    private fun openHome() {
        startActivity(Intent(this, HomeActivity::class.java))
    }

    override fun onBackPressed() {
        // The default back handling runs first, then closeScreen, so a back press at the task root
        // also starts HomeActivity.
        super.onBackPressed()
        closeScreen()
    }

    @OnClick(R.id.save_new_password_button) fun onClickSaveNewPassword() {
        // Hides the previous inline error before the new attempt; the HUD shown next is hidden
        // again by either stream in onCreate.
        errorTextView.visibility = View.GONE
        viewModel.submitNewPassword(newPasswordField.text(), confirmPassField.text())
        showProgressHud()
    }

    @SuppressLint("CheckResult") override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)

        ButterKnife.bind(this)

        applyDefaultStyle()
        setActionBarTitle("RESET PASSWORD")

        newPasswordField.hint = "NEW PASSWORD"
        confirmPassField.hint = "CONFIRM NEW PASSWORD"
        newPasswordField.setBackgroundResource(R.drawable.gray_view_border_shape)
        confirmPassField.setBackgroundResource(R.drawable.gray_view_border_shape)

        saveNewPasswordButton.text = "SAVE NEW PASSWORD"
        saveNewPasswordButton.typeface = FontProvider.getBoldTypeface(this)

        // Extras reach the view model before its streams are subscribed below.
        viewModel.emitBundle(intent.extras)

        viewModel.errorObservable
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe { error: Throwable ->
                    hideProgressHud()
                    // The error is routed by its text: when its localized message equals the view
                    // model's expired-link message, a dialog appears and confirming it closes the
                    // screen; any other message is shown inline and the screen stays open.
                    if (error.localizedMessage() == viewModel.getExpiredLinkMessage()) {
                        showAlertDialog("Oops!", error.localizedMessage()) {
                            closeScreen()
                        }
                    } else {
                        errorTextView.visibility = View.VISIBLE
                        errorTextView.text = error.localizedMessage()
                    }
                }

        viewModel.dataObservable
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe {
                    hideProgressHud()
                    // getSuccessMessage returns a pair split into dialog title and body;
                    // confirming the dialog leaves through closeScreen.
                    val (title, message) = viewModel.getSuccessMessage()
                    showAlertDialog(title, message) {
                        closeScreen()
                    }
                }
    }
}
