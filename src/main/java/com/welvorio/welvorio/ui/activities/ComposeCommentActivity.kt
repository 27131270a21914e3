/*
 * Lets the user write one comment and submit it through CommentPoster, which first receives the
 * activity's intent extras. Submitting shows the HUD and posts the trimmed text. Afterwards,
 * errorObservable hides the HUD and keyboard and shows an alert, while dataObservable records the
 * analytics event and closes the screen. Each start records a new page view with ExerciseDetail as
 * the referrer.
 */
package com.welvorio.welvorio.ui.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.welvorio.welvorio.R
import com.welvorio.welvorio.analytics.Category
import com.welvorio.welvorio.analytics.EventType
import com.welvorio.welvorio.analytics.ScreenName
import com.welvorio.welvorio.auth.CommentPoster
import com.welvorio.welvorio.json.localizedMessage
import com.welvorio.welvorio.json.text
import com.welvorio.welvorio.libs.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import KeyboardUtils

class ComposeCommentActivity : BaseActivity() {

  @BindView(R.id.composeEditText) lateinit var composeEditText: EditText
  @BindView(R.id.toolbar) override lateinit var toolbar: Toolbar

  private val viewModel: CommentPoster by viewModel()

  fun setupToolbarAndTitle() {
    setStatusBar("#F8F8F8", true)
    setupToolbar()
    enableHomeAsUp()
    setActionBarTitle("COMMENTS")
  }

  @SuppressLint("CheckResult")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_compose_comment)
    ButterKnife.bind(this)

    setupToolbarAndTitle()

    // Focus together with the visible soft-input mode opens the keyboard on this field as the
    // screen appears.
    composeEditText.requestFocus()

    window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

    viewModel.emitBundle(intent.extras)

    // The screen stays open after an error, so the user can edit the text and submit again.
    viewModel.errorObservable
        .compose(bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { throwable ->
          hideProgressHud()
          KeyboardUtils.hideKeyboard(this)
          Timber.e(throwable)
          showAlertDialog("Error", throwable.localizedMessage())
        }

    viewModel.dataObservable
        .compose(bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
          // The event is attached to the pageView page view that onStart created.
          trackCommentAdded()

          analyticsLogger.logEvent("success_adding_comment")
          closeAndFinish()
        }

    analyticsLogger.setCurrentScreen("compose_comment", this)

    logOnCreate()
  }

  public override fun onBackPressed() {
    super.onBackPressed()

    logOnBackPressed()

    // Back also goes through closeAndFinish, so the HUD and keyboard are cleared even when leaving
    // in the middle of a post.
    closeAndFinish()
  }

  @OnClick(R.id.submitButton)
  @SuppressLint("CheckResult")
  internal fun onClickSubmitButton() {
    showProgressHud()

    // Surrounding whitespace is trimmed, and an empty result is still passed to postComment
    // because no check is made here.
    val body = composeEditText.text().trim()
    viewModel.postComment(body)
  }

  private fun closeAndFinish() {
    hideProgressHud()
    KeyboardUtils.hideKeyboard(this)
    finish()
  }

  override fun onStart() {
    super.onStart()

    // The referrer is set before the page view is created, and every start replaces pageView with
    // a new page view.
    analyticsTracker.setReferrer(ScreenName.ExerciseDetail)
    pageView = analyticsTracker.createPageView(ScreenName.AddComment)
    analyticsTracker.addPageView(pageView)
  }

  private fun trackCommentAdded() {
    val commentCreated =
        analyticsTracker.createEvent(Category.AddComment, EventType.Complete, mapOf(), pageView)
    analyticsTracker.addAction(commentCreated)
  }
}
