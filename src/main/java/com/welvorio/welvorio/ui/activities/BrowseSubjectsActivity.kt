/*
 * Shows book subjects in a list whose adapter and data belong to BookSubjectPresenter, and opens
 * BrowseSpecificSubjectActivity when a child subject is picked. onCreate binds the views and
 * attaches the adapter. It then asks the presenter to load via onResume and shows a progress HUD
 * until data, an error or a network change hides it. A selection logs to analyticsLogger and adds
 * a tracker click event tagged with the pageView set in onStart. Network state shows or hides a
 * no-network view and decides whether back presses do anything.
 */
package com.welvorio.welvorio.ui.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.welvorio.welvorio.R
import com.welvorio.welvorio.analytics.AttributeKey
import com.welvorio.welvorio.analytics.Category
import com.welvorio.welvorio.analytics.EventType
import com.welvorio.welvorio.analytics.ScreenName
import com.welvorio.welvorio.auth.BookSubjectPresenter
import com.welvorio.welvorio.json.localizedMessage
import com.welvorio.welvorio.libs.BaseActivity
import com.welvorio.welvorio.models.BookSubject
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.LazyThreadSafetyMode.NONE
import org.koin.androidx.viewmodel.ext.android.getViewModel

class BrowseSubjectsActivity : BaseActivity() {
  /**
   * Resolved on first access without synchronization (NONE), so it must only be touched from the
   * main thread; the first touch is in onCreate, when the adapter is attached.
   */
  private val viewModel by lazy(NONE) { getViewModel<BookSubjectPresenter>() }
  /**
   * Starts false, so back presses are ignored until the network observable reports a connection.
   */
  private var internetEnabled = false

  @BindView(R.id.toolbar) override lateinit var toolbar: Toolbar
  @BindView(R.id.recycler_view) lateinit var recyclerView: RecyclerView
  @BindView(R.id.constraint_layout) lateinit var parentLayout: ConstraintLayout

  fun provideToolbar() = toolbar

  @SuppressLint("CheckResult")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_browse_subjects)
    ButterKnife.bind(this)
    applyDefaultStyle()
    setActionBarTitle("BROWSE")

    recyclerView.layoutManager = LinearLayoutManager(this)
    // The adapter is attached here, before any data arrives, so refreshAdapter in the data
    // subscription always has a bound adapter to redraw.
    recyclerView.adapter = viewModel.getAdapter()

    viewModel.onResume()

    // Nothing here hides the HUD directly; the data subscription, the error subscription or the
    // next network callback does.
    showProgressHud()

    viewModel.dataObservable
      .compose(bindToLifecycle())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe {
        // The emitted value is ignored; the presenter already holds the data, so this only redraws
        // its adapter.
        hideProgressHud()
        viewModel.refreshAdapter()
      }

    viewModel.errorObservable
      .compose(bindToLifecycle())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe {
        hideProgressHud()
        showAlertDialog("Error", it.localizedMessage())
      }

    // Receives the index of the chosen child and the parent subject it belongs to
    viewModel.setSelectionListener { (position, parentSubject) ->
      val subject = parentSubject.children[position]

      // The position must index into parentSubject.children, e.g. position 0 picks the first
      // child; its name goes to analyticsLogger and its id feeds the tracker event.
      analyticsLogger.logEvent("selected_subject",
          Bundle().also { it.putString("subject_name", subject.name) })

      trackSubjectClick(subject.id.toString())
      openSpecificSubject(subject)
    }

    observeNetworkConnection()
      .compose(bindToLifecycle())
      .observeOn(AndroidSchedulers.mainThread())
      .distinctUntilChanged()
      .subscribe { onInternetEnabled(it) }

    analyticsLogger.setCurrentScreen("browse", this)
    logOnCreate()
  }

  override fun onStart() {
    super.onStart()

    // pageView is refreshed on every start and is the state attached to subject click events.
    pageView = analyticsTracker.createPageView(ScreenName.Browse)
    analyticsTracker.addPageView(pageView)
  }

  private fun trackSubjectClick(subjectId: String) {
    analyticsTracker.createEvent(
        Category.Browse,
        EventType.Click,
        mapOf(
            AttributeKey.SubjectId to subjectId
        ),
        pageView
    ).run(analyticsTracker::addAction)
  }

  private fun openSpecificSubject(subject: BookSubject) {
    val intent = Intent(this, BrowseSpecificSubjectActivity::class.java)
    intent.putExtra("com.welvorio.welvorio.Browse.specific.subject.activity.args1", subject.id)
    intent.putExtra("com.welvorio.welvorio.Browse.specific.subject.activity.args2", subject.name)
    analyticsTracker.setReferrer(ScreenName.Browse)
    startActivity(intent)
  }

  @SuppressLint("checkResult")
  override fun onInternetEnabled(enabled: Boolean) {
    internetEnabled = enabled

    // Any network change ends a pending loading HUD, including a switch to offline.
    hideProgressHud()

    if (enabled) {
      removeNoNetworkViewFrom(parentLayout, toolbar)
    } else {
      addNoNetworkViewTo(parentLayout, toolbar)
    }
  }

  override fun onBackPressed() {
    // Offline presses are swallowed entirely; online, the home screen is opened first and then the
    // default handling finishes this activity.
    if (internetEnabled) {
      openHomeActivity(this)
      logOnBackPressed()
      super.onBackPressed()
    }
  }
}
