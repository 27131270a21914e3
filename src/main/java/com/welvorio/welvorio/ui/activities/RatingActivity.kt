/*
 * Lets the user rate an item on a star bar, shows the average rating and submits the chosen rating
 * through the view model. The view model first receives the intent extras, and a progress HUD
 * stays up until the first average or an error arrives. A rating change either submits or opens
 * authentication. Three view-model streams drive the screen: the average updates the text, success
 * tracks analytics and finishes, and errors show a dialog. Every subscription is bound to the
 * lifecycle and observed on the main thread.
 */
package com.welvorio.welvorio.ui.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import butterknife.BindView
import butterknife.ButterKnife
import com.welvorio.welvorio.R
import com.welvorio.welvorio.analytics.Category
import com.welvorio.welvorio.analytics.EventType
import com.welvorio.welvorio.analytics.ScreenName
import com.welvorio.welvorio.auth.RatingViewModel
import com.welvorio.welvorio.json.localizedMessage
import com.welvorio.welvorio.libs.BaseActivity
import com.willy.ratingbar.ScaleRatingBar
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.androidx.viewmodel.ext.android.viewModel

class RatingActivity : BaseActivity() {
    /**
     * These views are assigned by ButterKnife.bind in onCreate, so reading them before that call
     * fails as uninitialized lateinit properties.
     */
    @BindView(R.id.parent_layout) lateinit var parentConstraint: ConstraintLayout
    @BindView(R.id.averageTxtView) lateinit var averageTextView: TextView
    @BindView(R.id.toolbar) override lateinit var toolbar: Toolbar
    @BindView(R.id.ratingBar) lateinit var scaleRatingBar: ScaleRatingBar

    /**
     * Koin supplies the view model lazily on first access.
     */
    private val viewModel: RatingViewModel by viewModel()

    /**
     * The Disposables returned by subscribe are discarded, and each chain relies on
     * bindToLifecycle instead.
     */
    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rating)
        ButterKnife.bind(this)
        setupRatingToolbar()
        // intent.extras is null when the activity starts without extras, and the view model
        // receives it unchanged.
        viewModel.emitBundle(intent.extras)
        // This HUD is hidden by the first average value, an error or a lost connection.
        showProgressHud()

        // The bar reports a Float, and toInt truncates it, so 3.5 is pushed as 3.
        scaleRatingBar.setOnRatingChangeListener { _, rating ->
            this.viewModel.pushRating(rating.toInt())
            // The rating is pushed either way, but it is only submitted when isLoggedIn is
            // true; otherwise the authentication screen opens instead.
            if (this.viewModel.isLoggedIn) {
                showProgressHud()
                this.viewModel.submitRating()
            } else {
                startAuthenticationActivity()
            }
        }

        // distinctUntilChanged passes on only real changes, so true, true, false reaches
        // onInternetEnabled as true, false, and the offline view is not handled twice.
        observeNetworkConnection()
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe(this::onInternetEnabled)

        // Each emitted average hides the HUD and is shown in its toString form.
        viewModel.ratingValueStream
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { rating ->
                hideProgressHud()
                averageTextView.text = rating.toString()
            }

        // Tracking runs before closeScreen because it needs the pageView created in onStart while
        // the activity is still alive.
        viewModel.dataObservable
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                trackRatingComplete()
                analyticsLogger.logEvent("success_adding_rating")
                closeScreen()
            }
        // An error keeps the screen open, so the user can pick a rating again.
        viewModel.errorObservable
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { error ->
                hideProgressHud()
                showAlertDialog(
                    title = "Error",
                    message = error.localizedMessage()
                )
            }
        analyticsLogger.setCurrentScreen("rating", this)

        logOnCreate()
    }

    override fun onStart() {
        super.onStart()
        // The referrer is stored before createPageView, so the new page view carries it.
        analyticsTracker.setReferrer(ScreenName.ExerciseDetail)
        // A new page view is created on every onStart, and trackRatingComplete attaches its event
        // to the latest one.
        pageView = analyticsTracker.createPageView(ScreenName.Rating)
        analyticsTracker.addPageView(pageView)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        logOnBackPressed()
        // closeScreen also hides the progress HUD before finishing.
        closeScreen()
    }

    fun setupRatingToolbar() {
        setStatusBar("#F8F8F8", true)
        setupToolbar()
        enableHomeAsUp()
        setActionBarTitle("RATE THIS SOLUTION")
    }

    // Shows the offline view while there is no connection and removes it once the connection is back.
    override fun onInternetEnabled(isEnabled: Boolean) {
        if (isEnabled) {
            removeNoNetworkViewFrom(parentConstraint, toolbar)
        } else {
            hideProgressHud()
            // The parent check stops the same offline view from being added a second time.
            if (noNetworkView.parent == null) {
                addNoNetworkViewTo(parentConstraint, toolbar)
            }
        }
    }

    private fun closeScreen() {
        hideProgressHud()
        finish()
    }

    private fun trackRatingComplete() {
        // The event carries no extra properties and is tied to the current page view.
        val event = analyticsTracker.createEvent(Category.Rate, EventType.Complete, mapOf(), pageView)
        analyticsTracker.addAction(event)
    }

    private fun startAuthenticationActivity() {
        val intent = Intent(this, AuthenticationActivity::class.java)
        startActivity(intent)
    }
}
