/*
 * Shows a swipeable pager of exercises. onCreate passes the launching intent's extras to the pager
 * presenter, attaches that presenter's adapter, then subscribes to its data stream, which fills
 * the adapter and jumps to the emitted index. A second presenter gets decrementViewCount calls
 * whenever ratings or comments are opened, and each emission of its unlock stream opens the pay
 * wall. Network state drives an offline banner and a flag that blocks Back while offline. An
 * EventBus map event can re-attach the adapter and reload, and onDestroy clears the adapter,
 * resets the second presenter and unregisters from the bus.
 */
package com.welvorio.welvorio.ui.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import butterknife.ButterKnife
import com.google.android.material.snackbar.Snackbar
import com.welvorio.welvorio.R
import com.welvorio.welvorio.ViewCountPresenter
import com.welvorio.welvorio.auth.ExerciseDetailPresenter
import com.welvorio.welvorio.json.putParcelableExtra
import com.welvorio.welvorio.libs.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ExerciseDetailActivity : BaseActivity() {

    private val pagerViewModel: ExerciseDetailPresenter by viewModel()
    private val detailViewModel: ViewCountPresenter by inject()

    @BindView(R.id.layout)
    lateinit var parentLayout: ConstraintLayout

    @BindView(R.id.toolbar)
    override lateinit var toolbar: Toolbar

    @BindView(R.id.viewPager)
    lateinit var viewPager: ViewPager

    private var internetEnabled = false

    @SuppressLint("checkResult")
    override fun onInternetEnabled(enabled: Boolean) {
        // Kept so onBackPressed can refuse to leave while offline; the progress HUD is hidden on
        // every state change, online or offline.
        internetEnabled = enabled
        hideProgressHud()
        if (enabled) removeNoNetworkViewFrom(parentLayout, toolbar)
        if (!enabled) addNoNetworkViewTo(parentLayout, toolbar)
    }

    @SuppressLint("checkResult")
    private fun loadExercises() {
        // Each emission destructures into the index to show and the exercise list; bindToLifecycle
        // ends the subscription with the activity. onEvent calls this again, so each reload adds
        // another subscription.
        pagerViewModel.dataObservable
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (exerciseIndex, exercises) ->
                hideProgressHud()
                // An empty list leaves the adapter untouched, but the index is still applied;
                // passing false jumps to the page without the smooth-scroll animation.
                if (exercises.isNotEmpty()) pagerViewModel.viewPagerAdapter.addExercises(exercises)
                viewPager.setCurrentItem(exerciseIndex, false)
            })
    }

    fun openRating(solutionId: Int, rating: Double?) {
        // The count is decremented before every navigation to ratings, as openComments does before
        // comments.
        detailViewModel.decrementViewCount()
        val intent = Intent(this, RatingActivity::class.java)
        // These extra keys are how the solution id and rating reach RatingActivity.
        intent.putExtra("com.welvorio.welvorio.rating.activity.solution_id.arg", solutionId)
        intent.putExtra("com.welvorio.welvorio.rating.activity.rating.arg", rating)
        startActivity(intent)
    }

    fun openComments(solutionId: Int) {
        detailViewModel.decrementViewCount()
        val intent = Intent(this, CommentsActivity::class.java)
        intent.putExtra("com.welvorio.welvorio.comments.activity.solution_id.args", solutionId)
        startActivity(intent)
    }

    @SuppressLint("ResourceAsColor")
    private fun showSwipeHint() {
        // LENGTH_INDEFINITE keeps the hint on screen until the Dismiss action is tapped.
        val snackbar =
            Snackbar.make(parentLayout, "Swipe right or left to view more exercises.", Snackbar.LENGTH_INDEFINITE)
        snackbar.setTextColor(Color.WHITE)
        snackbar.setAction("Dismiss") {
            snackbar.dismiss()
        }
        snackbar.show()
    }

    private fun launchPayWall() {
        val intent = Intent(this, PayWallActivity::class.java)
        val paywallInfo =
            PayWallActivity.PayWallInflaterMode.BUILD_PAY_WALL_FROM_HIGH_SCHOOL_CONTENT
        // The mode is sent through the putParcelableExtra extension under the pay wall key.
        intent.putParcelableExtra("com.welvorio.welvorio.pay.wall.intent.key", paywallInfo)
        startActivity(intent)
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise_detail)
        ButterKnife.bind(this)
        setupUi()
        // Extras must reach the presenter before initViewPager, and both must run before the
        // adapter is read on the next lines.
        pagerViewModel.emitBundle(intent.extras)
        pagerViewModel.initViewPager(supportFragmentManager)
        viewPager.adapter = pagerViewModel.viewPagerAdapter
        // distinctUntilChanged drops repeated states, so the banner is added or removed only when
        // connectivity actually flips.
        observeNetworkConnection()
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe(::onInternetEnabled)
        // Shown before loadExercises subscribes; it is hidden by the first data emission or by a
        // network state change.
        showProgressHud()
        loadExercises()
        detailViewModel
            .getUnlockObservable()
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Each unlock emission starts a new pay wall screen.
                launchPayWall()
            }
        analyticsLogger.setCurrentScreen("ex_detail", this)
        logOnCreate()
        EventBus.getDefault().register(this)
        showSwipeHint()
    }

    override fun onDestroy() {
        logOnDestroy()
        disposables.dispose()
        // Clearing the adapter detaches the pager from the presenter-owned adapter before the
        // presenter state is reset.
        viewPager.adapter = null
        detailViewModel.reset()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun onEvent(output: Map<String, Boolean>) {
        // Only a true value under this key reloads; a missing key or false is ignored. Re-setting
        // the adapter makes the pager rebuild its pages before new data arrives.
        if (output["com.welvorio.welvorio.should.reload.viewpager.bus.event"] == true) {
            viewPager.adapter = pagerViewModel.viewPagerAdapter
            loadExercises()
        }
    }

    override fun onBackPressed() {
        // Back is ignored while there is no connection
        if (!internetEnabled) return
        logOnBackPressed()
        super.onBackPressed()
    }

    fun setupUi() {
        setStatusBar("#e9563e")
        setTitleWhite()
        setupToolbar()
        enableHomeAsUp()
    }
}
