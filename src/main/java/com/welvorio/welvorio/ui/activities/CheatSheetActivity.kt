/*
 * Collects user input in a CheatSheetView, hands it to CheatSheetPresenter and opens
 * ExerciseDetailActivity for the resulting exercise and group. The intent extras go to the
 * presenter, whose dataObservable fills the view's header. Pressing generate lets the view run its
 * submit callback, which shows the HUD and passes the view's items through setInputs. A result
 * from getExercises hides the HUD and keyboard, logs a completion event and opens the detail
 * screen; an error does the same cleanup but logs a not-found event and shows a dialog. Both
 * events carry the pageView set in onStart.
 */
package com.welvorio.welvorio.ui.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.widget.Button
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.welvorio.welvorio.R
import com.welvorio.welvorio.analytics.Category
import com.welvorio.welvorio.analytics.EventType
import com.welvorio.welvorio.analytics.ScreenName
import com.welvorio.welvorio.auth.CheatSheetPresenter
import com.welvorio.welvorio.FontProvider
import com.welvorio.welvorio.libs.BaseActivity
import com.welvorio.welvorio.libs.presentErrorDialog
import com.welvorio.welvorio.models.Exercise
import com.welvorio.welvorio.models.ExerciseGroup
import com.welvorio.welvorio.ui.views.CheatSheetView
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Locale
import kotlin.LazyThreadSafetyMode.NONE
import org.koin.android.ext.android.get
import timber.log.Timber
import KeyboardUtils

class CheatSheetActivity : BaseActivity() {
  /**
   * Resolved from Koin on first access without synchronization, so it is used only on the main
   * thread.
   */
  private val viewModel by lazy(NONE) { get<CheatSheetPresenter>() }

  @BindView(R.id.generate_cheat_sheet_button) lateinit var generateButton: Button
  @BindView(R.id.cheat_sheet_view) lateinit var cheatSheetView: CheatSheetView

  @SuppressLint("CheckResult")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_cheat_sheet)
    ButterKnife.bind(this)
    setStatusBar("#D8000000")

    // Extras can be null when the activity is started without any; they are passed on as they are.
    viewModel.emitBundle(intent.extras)

    // A fixed Locale.US keeps the label the same on every device; under a Turkish locale the
    // lowercase i would otherwise become a dotted capital İ.
    generateButton.text = "Get my solutions".toUpperCase(Locale.US)
    generateButton.typeface = FontProvider.getRegularTypeface(this)
    generateButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21f)

    viewModel.dataObservable
      .observeOn(AndroidSchedulers.mainThread())
      .compose(bindToLifecycle())
      .subscribe {
        // Both halves of the pair must be non-null; otherwise !! throws inside the subscriber.
        cheatSheetView.setHeaderData(Pair(it.first!!, it.second!!))
      }

    viewModel.errorObservable
      .observeOn(AndroidSchedulers.mainThread())
      .compose(bindToLifecycle())
      .subscribe { error ->
        hideProgressHud()
        KeyboardUtils.hideKeyboard(this)

        Timber.e(error)

        trackNotFound()
        presentErrorDialog(error)
      }

    // Results come only after setInputs is called from the generate button, and each emission
    // opens another detail screen.
    viewModel.getExercises()
      .observeOn(AndroidSchedulers.mainThread())
      .compose(bindToLifecycle())
      .subscribe {
        hideProgressHud()
        KeyboardUtils.hideKeyboard(this)

        trackCompletion()
        openExerciseDetail(it)
      }
  }

  override fun onStart() {
    super.onStart()

    // pageView set here is what completion and not-found events are tagged with.
    pageView = analyticsTracker.createPageView(ScreenName.CheatSheet)
    analyticsTracker.addPageView(pageView)
  }

  override fun onDestroy() {
    super.onDestroy()

    cheatSheetView.reset()
  }

  private fun trackCompletion() {
    analyticsTracker.createEvent(
      Category.CheatSheet,
      EventType.Complete,
      mapOf(),
      pageView
    ).run(analyticsTracker::addAction)
  }

  private fun trackNotFound() {
    analyticsTracker.createEvent(
      Category.CheatSheet,
      EventType.NotFound,
      mapOf(),
      pageView
    ).run(analyticsTracker::addAction)
  }

  private fun openExerciseDetail(exercisePair: Pair<Exercise, ExerciseGroup>) {
    val intent = Intent(this, ExerciseDetailActivity::class.java)
    // Both objects must be Serializable or Parcelable for these putExtra overloads to apply.
    intent.putExtra("com.welvorio.welvorio.exercise.detail.activity.focus.exercise", exercisePair.first)
    intent.putExtra("com.welvorio.welvorio.exercise.detail.activity.exercise.group", exercisePair.second)
    startActivity(intent)
  }

  @OnClick(R.id.generate_cheat_sheet_button)
  fun onClickGenerateButton() {
    // The presenter receives the items only if the view invokes this callback; otherwise no HUD is
    // shown and no request is made.
    cheatSheetView.submitItem {
      showProgressHud()
      viewModel.setInputs(cheatSheetView.items)
    }
  }

  @OnClick(R.id.close_button)
  fun onCloseButton() {
    finish()
  }
}
