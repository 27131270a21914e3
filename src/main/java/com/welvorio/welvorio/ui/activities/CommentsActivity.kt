/*
 * Shows the comments for one item. The intent extras go to CommentsPresenter, a progress HUD
 * covers the wait, and each list from dataObservable replaces the container with either a comments
 * fragment or an empty-state fragment. A separate connectivity stream adds or removes a no-network
 * banner under the toolbar. The add button opens the composer when the presenter reports it is
 * ready, and the sign-in screen otherwise. The presenter's onResume runs in onCreate and again in
 * every onStart.
 */
package com.welvorio.welvorio.ui.activities

import FragmentTransactionType
import addFragment
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.welvorio.welvorio.R
import com.welvorio.welvorio.auth.CommentsPresenter
import com.welvorio.welvorio.libs.BaseActivity
import com.welvorio.welvorio.models.Comment
import com.welvorio.welvorio.ui.fragments.CommentsFragment
import com.welvorio.welvorio.ui.fragments.NoContentEmptyStateFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.koin.androidx.viewmodel.ext.android.viewModel

class CommentsActivity : BaseActivity() {

  @BindView(R.id.constraint_layout) lateinit var parentConstraint: ConstraintLayout
  @BindView(R.id.toolbar) override lateinit var toolbar: Toolbar

  private val viewModel: CommentsPresenter by viewModel()

  private var containerId: Int = R.id.frameLayoutContainer

  fun setupToolbarAndTitle() {
    setStatusBar("#F8F8F8", true)
    setupToolbar()
    enableHomeAsUp()
    setActionBarTitle("COMMENTS")
  }

  @SuppressLint("CheckResult")
  override fun onInternetEnabled(hasInternet: Boolean) {
    if (hasInternet) {
      removeNoNetworkViewFrom(parentConstraint, toolbar)
    } else {
      // Going offline dismisses the HUD shown in onCreate before the banner is added.
      hideProgressHud()
      // The parent check keeps the banner from being attached a second time if offline is reported
      // again.
      if (noNetworkView.parent == null) {
        addNoNetworkViewTo(parentConstraint, toolbar)
      }
    }
  }

  @SuppressLint("CheckResult")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_comments)
    ButterKnife.bind(this)

    setupToolbarAndTitle()

    // Extras reach the presenter before onResume is called and before either of its streams is
    // subscribed.
    viewModel.emitBundle(intent.extras)

    showProgressHud()
    viewModel.onResume()

    viewModel.errorObservable
        .compose(bindToLifecycle())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
          // An error only dismisses the HUD, so the container keeps whatever fragment it already
          // had.
          hideProgressHud()
        }

    viewModel.dataObservable
        .compose(bindToLifecycle())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { comments ->
          hideProgressHud()
          showComments(comments)
          analyticsLogger.logEvent("viewing_comments")
        }

    observeNetworkConnection()
        .compose(bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .distinctUntilChanged()
        .subscribe(this::onInternetEnabled)

    analyticsLogger.setCurrentScreen("comments", this)

    logOnCreate()
  }

  private fun showComments(comments: List<Comment>) {
    // Replace swaps out the fragment already in the container, so each new emission overwrites the
    // previous view. An empty list gives the empty-state fragment instead of an empty comments
    // list.
    addFragment(
        if (comments.isEmpty())
          NoContentEmptyStateFragment()
        else
          CommentsFragment.newInstance(comments), null, FragmentTransactionType.Replace, containerId)
  }

  public override fun onBackPressed() {
    super.onBackPressed()

    logOnBackPressed()

    finish()
  }

  @OnClick(R.id.addCommentButton) internal fun onClickAddCommentButton() {
    if (viewModel.isReady()) {
      openComposeComment()
    } else {
      openAuthentication()
    }
  }

  private fun openComposeComment() {
    val solutionId = viewModel.getSolutionId()

    // With no solution id the tap does nothing. The id is converted with toInt and stored under
    // the key that ComposeCommentActivity passes on to its CommentPoster through emitBundle.
    solutionId?.let {
      val intent = Intent(this, ComposeCommentActivity::class.java)
      intent.putExtra("com.welvorio.welvorio.compose.comment.activity.solution_id.args", it.toInt())
      startActivity(intent)
    }
  }

  private fun openAuthentication() {
    val intent = Intent(this, AuthenticationActivity::class.java)
    startActivity(intent)
  }

  override fun onStart() {
    super.onStart()

    logOnStart()
    // On first launch this makes onResume run twice, once in onCreate and once here.
    viewModel.onResume()
  }
}
