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
import com.welvorio.welvorio.auth.ResetPasswordViewModel
import com.welvorio.welvorio.json.getErrorMessage
import com.welvorio.welvorio.json.textAsString
import com.welvorio.welvorio.libs.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ResetPasswordActivity : BaseActivity() {

    @BindView lateinit var confirmPassField: EditText
    @BindView lateinit var errorTextView: TextView
    @BindView lateinit var newPasswordField: EditText
    @BindView lateinit var saveNewPasswordButton: Button
    @BindView override lateinit var toolbar: Toolbar
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel<ResetPasswordViewModel>() }

    // Goes back to the home screen when nothing lies below this one in the task
    private fun closeScreen() {
        if (isTaskRoot) {
            openHome()
        } else {
            finish()
        }
    }

    private fun openHome() {
        startActivity(Intent(this, HomeActivity::class.java))
    }

    /**
     * The default handling already finishes this screen; closeScreen only adds the home screen
     * when this was the task root.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        closeScreen()
    }

    @OnClick fun onClickSaveNewPassword() {
        // Hides the last error so only the result of this submission is shown.
        errorTextView.visibility = View.GONE
        viewModel.submitNewPassword(newPasswordField.textAsString(), confirmPassField.textAsString())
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

        // Extras may be null.
        viewModel emitBundle intent.extras

        viewModel.errorObservable
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe { error: Throwable ->
                    hideProgressHud()
                    // Fatal errors are told apart by matching the message text. They get a dialog
                    // that leaves the screen, while other errors stay inline so the user can
                    // retry.
                    if (error.getErrorMessage() == viewModel.getFatalErrorMessage()) {
                        showAlertDialog("Oops!", error.getErrorMessage()) {
                            closeScreen()
                        }
                    } else {
                        errorTextView.visibility = View.VISIBLE
                        errorTextView.text = error.getErrorMessage()
                    }
                }

        viewModel.dataObservable
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe {
                    hideProgressHud()
                    // The screen closes only after the success dialog is dismissed.
                    val (title, message) = viewModel.getSuccessAlert()
                    showAlertDialog(title, message) {
                        closeScreen()
                    }
                }
    }
}
