/*
 * Collects an email address and message and posts them as a JSON feedback request. The send menu
 * item runs submitFeedback, which validates input and hands valid input to sendFeedback; that
 * appends device info and, when setup found a non-anonymous current user, the user id, then calls
 * the remote API on the io scheduler. Validation failures and API errors both go into
 * errorSubject, whose single subscriber from setupHelp hides the HUD and shows an error dialog. A
 * successful send logs an analytics event and closes the screen once the success dialog is
 * acknowledged. Network state toggles an offline banner over the layout.
 */
package com.welvorio.welvorio.ui.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import butterknife.BindView
import butterknife.ButterKnife
import com.welvorio.welvorio.AccountManager
import com.welvorio.welvorio.AppConfig
import com.welvorio.welvorio.R
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.json.isValidEmail
import com.welvorio.welvorio.json.localizedMessage
import com.welvorio.welvorio.json.text
import com.welvorio.welvorio.json.toError
import com.welvorio.welvorio.libs.BaseActivity
import com.welvorio.welvorio.models.User
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import org.json.JSONObject
import org.koin.android.ext.android.inject
import KeyboardUtils

class FeedbackActivity : BaseActivity() {

    private val remoteApi: RemoteApi by inject()
    private val userManager: AccountManager by inject()
    private val appConfig: AppConfig by inject()
    /**
     * A BehaviorSubject replays the latest error to a new subscriber; declared var so onDestroy
     * can swap in a fresh one.
     */
    private var errorSubject: BehaviorSubject<Throwable> = BehaviorSubject.create()

    @BindView(R.id.activity_feedback_emailAddressEditText)
    lateinit var emailAddressEditText: EditText

    @BindView(R.id.activity_feedback_feedbackEditText)
    lateinit var feedbackEditText: EditText

    @BindView(R.id.activity_feedback_toolbar)
    override lateinit var toolbar: Toolbar

    @BindView(R.id.activity_feedback_parent_layout)
    lateinit var parentLayout: ConstraintLayout

    /**
     * Null until the current-user stream emits a non-anonymous user; sendFeedback appends it only
     * when set.
     */
    private var selectedUserId: Int? = null

    /**
     * Lets through only users whose isAnonymous is false, so anonymous accounts never set
     * selectedUserId.
     */
    private object AnonymousUserFilter : Predicate<User> {
        override fun test(user: User): Boolean = !user.isAnonymous
    }

    private fun sendFeedback(email: String, message: String) {
        showProgressHud()

        // Example: message "Hi" with selectedUserId 42 becomes "Hi \n\n <device info>\n userId:
        // 42".
        var updatedMessage = "$message \n\n ${appConfig.getDeviceInfo()}"
        selectedUserId?.let { updatedMessage += "\n userId: $it" }

        val json = JSONObject().apply {
            put("email", email)
            put("subject", "Android App Feedback")
            put("message", updatedMessage)
        }

        // Added to disposables so onDestroy cancels a request still in flight. If the result holds
        // neither value nor error, the HUD is hidden and nothing else happens.
        disposables.add(
            remoteApi
                .submitFeedback(json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result ->
                    hideProgressHud()
                    result.value?.let {
                        analyticsLogger.logEvent("feedback_sent")
                        showAlertDialog("Success", "Thanks for your feedback", "Ok") {
                            finish()
                        }
                    }
                    // API errors take the same path as validation errors, ending in the error
                    // dialog.
                    result.error?.let { errorSubject.onNext(it) }
                }
        )
    }

    private fun submitFeedback() {
        KeyboardUtils.hideKeyboard(this)
        val email = emailAddressEditText.text()
        val message = feedbackEditText.text()

        when {
            email.isValidEmail() && message.length > 0 -> sendFeedback(email, message)
            else -> {
                // Both checks run independently, so an invalid email and a blank message emit two
                // errors and two dialogs from one tap.
                if (email.isBlank() || !email.isValidEmail()) {
                    errorSubject.onNext("Invalid email address entered".toError())
                }
                if (message.isBlank()) {
                    errorSubject.onNext("Feedback field cannot be empty".toError())
                }
            }
        }
    }

    private fun setupHelp() {
        setupUi()
        // Each non-anonymous user emitted overwrites selectedUserId; anonymous users are dropped
        // by the filter.
        userManager
            .currentUser()
            .subscribeOn(Schedulers.io())
            .filter(AnonymousUserFilter)
            .subscribe {
                selectedUserId = it.id
            }

        observeNetworkConnection()
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe(::onInternetEnabled)

        // Subscribed during setup, before any submit can emit; hiding the HUD here matters for API
        // errors, which arrive after sendFeedback showed it.
        errorSubject
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                hideProgressHud()
                showAlertDialog("Error", it.localizedMessage())
            }

        analyticsLogger.setCurrentScreen("help", this)
    }

    fun setupUi() {
        setStatusBar("#ffffff", true)
        setupToolbar()
        setActionBarTitle("Feedback")
        enableHomeAsUp()
    }

    override fun onInternetEnabled(enabled: Boolean) {
        if (enabled) removeNoNetworkViewFrom(parentLayout, toolbar)
        if (!enabled) addNoNetworkViewTo(parentLayout, toolbar)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        ButterKnife.bind(this)
        setupHelp()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.feedback_activity_toolbar_menu, menu)
        // Only the first menu item's icon is tinted; a null menu or icon skips the tint without
        // failing.
        menu?.getItem(0)?.icon?.let {
            DrawableCompat.setTint(it, ContextCompat.getColor(this, R.color.com_welvorio_green))
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // A fresh subject replaces the old one, so no earlier error is left to replay.
        errorSubject = BehaviorSubject.create()
        disposables.dispose()
    }

    /**
     * The send action triggers validation and consumes the click; every other item goes to the
     * base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.feedback_activity_toolbar_menu_action_send -> {
            submitFeedback()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }
}
