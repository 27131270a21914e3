/*
 * Shows a book's table of contents and then an answers-only list of exercises, swapping one
 * fragment at a time into a single container. Header-view callbacks and fragment callbacks send
 * navigation requests to the BookExercisePresenter. Results come back on the main thread through
 * its sections, data and error observables, each bound to this activity's lifecycle. EventBus map
 * events replay a cheat-sheet or exercise request that was parked before the paywall opened.
 * onCreate binds the views and subscribes, and only then does onStart trigger loading, so every
 * stream is listening before the first emission.
 */
package com.welvorio.welvorio.ui.activities

import FragmentTransactionType
import addFragment
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import butterknife.BindView
import butterknife.ButterKnife
import com.welvorio.adstack.SEAdView
import com.welvorio.welvorio.R
import com.welvorio.welvorio.analytics.AttributeKey
import com.welvorio.welvorio.analytics.Category
import com.welvorio.welvorio.analytics.EventType
import com.welvorio.welvorio.analytics.ScreenName
import com.welvorio.welvorio.auth.BookExercisePresenter
import com.welvorio.welvorio.json.localizedMessage
import com.welvorio.welvorio.json.putParcelableExtra
import com.welvorio.welvorio.libs.BaseActivity
import com.welvorio.welvorio.libs.FragmentCallbacks
import com.welvorio.welvorio.models.Exercise
import com.welvorio.welvorio.models.ExerciseGroup
import com.welvorio.welvorio.models.ExerciseObject
import com.welvorio.welvorio.models.Section
import com.welvorio.welvorio.ui.fragments.AnswersOnlyFragment
import com.welvorio.welvorio.ui.fragments.TableOfContentFragment
import com.welvorio.welvorio.ui.views.BookDetailHeaderView
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import KeyboardUtils
import kotlin.properties.Delegates

class BookActivity : BaseActivity(), FragmentCallbacks {
    /**
     * Both fragments go into this one container with Replace, so only the last one added is
     * attached.
     */
    private var containerId = R.id.activity_book_frameLayout

    @BindView(R.id.activity_book_ad_view_container) lateinit var adContainer: RelativeLayout
    @BindView(R.id.banner_ad_view) lateinit var bannerAdView: SEAdView
    @BindView(R.id.activity_book_header) lateinit var headerView: BookDetailHeaderView

    @BindView(R.id.activity_book_parent_layout) lateinit var parentLayout: ConstraintLayout

    /**
     * Records which fragment was last put in front. The isXShown getters and updateAdState read
     * it. It stays null until the first sections emission and is null again after onDestroy.
     */
    var currentFragment: Fragment? = null
    private var tableOfContentFragment: TableOfContentFragment? = null
    private var answersOnlyFragment: AnswersOnlyFragment? = null

    /**
     * Disabled is set when the section list comes back empty, which locks page navigation in the
     * header.
     */
    private enum class BookViewMode {
        ChapterSection,
        PageNumber,
        Disabled
    }

    // Keeps the header's toggle buttons in sync with the current view mode
    private var state: BookViewMode by Delegates.observable(BookViewMode.ChapterSection) { _, _, _ ->
        when (state) {
            // The observer ignores its arguments and reads state, which already holds the new
            // value. Every assignment re-runs the header call, even when the mode is the same. The
            // initial ChapterSection value fires no callback, which matters because headerView is
            // bound only in onCreate.
            BookViewMode.ChapterSection -> headerView.showChapterSection()
            BookViewMode.PageNumber -> headerView.showPageNumberInput()
            BookViewMode.Disabled -> headerView.lockPageNavigation()
        }
    }
    private val viewModel: BookExercisePresenter by viewModel()

    private fun launchPayWall() {
        // isViewingPremiumContent picks the college-content paywall. Any other case gets the
        // high-school no-ads layout.
        val mode = when {
            viewModel.isViewingPremiumContent -> PayWallActivity.PayWallInflaterMode.BUILD_PAY_WALL_FROM_COLLEGE_CONTENT
            else -> PayWallActivity.PayWallInflaterMode.BUILD_PAY_WALL_FROM_HIGH_SCHOOL_CONTENT_NO_ADS
        }

        Intent(this, PayWallActivity::class.java).apply {
            putParcelableExtra("com.welvorio.welvorio.pay.wall.intent.key", mode)
        }.also {
            startActivity(it)
        }
    }

    /**
     * A new fragment is created on every sections emission. currentFragment is set before
     * updateAdState, so the table-of-contents branch there always hides the ads on this path,
     * whatever the subscription status.
     */
    private fun showTableOfContents(tableOfContentItems: List<Section>) {
        tableOfContentFragment = TableOfContentFragment.newInstance(tableOfContentItems)
        currentFragment = tableOfContentFragment
        tableOfContentFragment?.let {
            addFragment(it, "TableOfContentFragment", FragmentTransactionType.Replace, containerId)
        }
        updateAdState(viewModel.isSubscribed)
    }

    private val isAnswersOnlyShown get() = currentFragment is AnswersOnlyFragment

    private val isTableOfContentShown get() = currentFragment is TableOfContentFragment

    private val isFragmentNull get() = currentFragment == null

    /**
     * The event has no attributes and is tied to the pageView created in the latest onStart.
     */
    private fun logCheatSheetClick() {
        analyticsTracker.createEvent(Category.CheatSheet, EventType.Click, mapOf(), pageView).also {
            analyticsTracker.addAction(it)
        }
    }

    private fun openCheatSheet() {
        Intent(this, CheatSheetActivity::class.java).also { i ->
            i.putExtra("com.welvorio.welvorio.cheat.sheet.book.image.url", viewModel.coverImageUrl)
            i.putExtra("com.welvorio.welvorio.cheat.sheet.book.isbn", viewModel.isbn)

            startActivity(i)
        }
    }

    private fun trackExerciseSelected(exercise: Exercise) {
        // Each exercise selection is logged both to analyticsLogger and as a analyticsTracker action.
        analyticsLogger.logEvent("exercise_selected", Bundle().apply {
            putString("exercise_id", exercise.id)
            putString("isbn", viewModel.isbn)
        })

        analyticsTracker.createEvent(Category.TocExercise, EventType.Click, mapOf(
            AttributeKey.ExerciseId to exercise.id
        ), pageView).also {
            analyticsTracker.addAction(it)
        }
    }

    /**
     * exerciseGroup may be null. The referrer is set before startActivity.
     */
    private fun openExerciseDetail(answerExercisePair: Pair<Exercise, ExerciseGroup?>) {
        val (exercise, exerciseGroup) = answerExercisePair
        Intent(this, ExerciseDetailActivity::class.java).apply {
            putExtra("com.welvorio.welvorio.exercise.detail.activity.focus.exercise", exercise)
            putExtra("com.welvorio.welvorio.exercise.detail.activity.exercise.group", exerciseGroup)
            analyticsTracker.setReferrer(ScreenName.TocAnswerOnly)
            startActivity(this)
        }
    }

    /**
     * With the answers list shown, back stays in this activity: it asks the presenter for the
     * header and sections again and resets the mode to ChapterSection. Otherwise the activity
     * always finishes. A missing or non-String extra opens home first. For example, an extra
     * containing "SearchActivity" calls super.onBackPressed and then finish(), while an extra
     * naming neither screen only calls finish().
     */
    private fun handleBack() {
        when {
            !isFragmentNull && isAnswersOnlyShown -> {
                viewModel.loadHeaderAndSections()
                state = BookViewMode.ChapterSection
            }
            else -> {
                // The extra names the screen that opened this book
                when (val invokingActivity = intent?.extras?.get("com.welvorio.welvorio.activity.needing.to.invoke.book.activity") as? String) {
                    null -> openHomeActivity(this)
                    else -> {
                        if (invokingActivity.contains("SearchActivity"))
                            super.onBackPressed()
                        if (invokingActivity.contains("BrowseSpecificSubjectActivity"))
                            super.onBackPressed()

                    }
                }
                finish()
            }
        }
    }

    /**
     * Only acts while the answers list is shown. The chapter/section header button calls this
     * after setting the mode.
     */
    private fun clearAnswers() {
        if (!isFragmentNull && isAnswersOnlyShown) {
            viewModel.loadHeaderAndSections()
        }
    }

    /**
     * The parameter shadows the property. Each branch needs the activity's currentFragment to be
     * of that type and the caller to be the stored instance, so callbacks from any other fragment
     * instance are ignored. data must be a Section for the contents and a Pair for the answers, or
     * the Section cast throws ClassCastException.
     */
    override fun <A> onFragmentChanged(currentFragment: Fragment, data: A) {
        if (isTableOfContentShown && currentFragment == tableOfContentFragment) {
            showProgressHud()
            state = BookViewMode.ChapterSection

            val selectedSection = data as Section
            viewModel.openSection(selectedSection)
            trackSectionSelected(selectedSection)
        }

        if (isAnswersOnlyShown && currentFragment == answersOnlyFragment) {
            val answerExercisePair = data as Pair<Exercise, ExerciseGroup>
            val exercise = answerExercisePair.first
            // Setting mode to EXERCISE is what onEvent later checks before it reopens the exercise
            // from viewModel.exercisePair after a book reload.
            if (viewModel.isPremiumWithoutCollege) {
                viewModel.mode = BookExercisePresenter.ContentMode.EXERCISE
                viewModel.pushExercisePair(answerExercisePair)
                launchPayWall()
            } else {
                trackExerciseSelected(exercise)
                openExerciseDetail(answerExercisePair)
            }
        }
    }

    /**
     * super is not called here; handleBack decides whether and how the activity leaves.
     */
    override fun onBackPressed() {
        logOnBackPressed()
        handleBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book)

        // Views must be bound before subscribeToData, because its subscribers touch headerView and
        // parentLayout.
        ButterKnife.bind(this)
        setupStatusBar()
        subscribeToData()
    }

    /**
     * This pairs with the EventBus registration in subscribeToData. bannerAdView.destroy is also
     * called in onStop and updateAdState.
     */
    override fun onDestroy() {
        super.onDestroy()
        hideProgressHud()
        EventBus.getDefault().unregister(this)
        currentFragment = null
        tableOfContentFragment = null
        answersOnlyFragment = null
        disposables.dispose()
        bannerAdView.destroy()
    }

    /**
     * A missing key counts as false. Either flag refreshes the header and re-observes
     * subscriptions, but only the book-reload flag replays a parked action. Example: {reload:
     * true} with mode CHEAT_SHEET gives refreshHeader, observeSubscriptions, then openCheatSheet.
     * A null mode stops after observeSubscriptions.
     */
    @Subscribe
    fun onEvent(output: Map<String, Boolean>) {
        val shouldFetchBook = output["com.welvorio.welvorio.reload.book.state.bus.event"] ?: false
        val shouldReloadViewPager = output["com.welvorio.welvorio.should.reload.viewpager.bus.event"] ?: false

        if (shouldReloadViewPager || shouldFetchBook) {
            headerView.refreshHeader()
            viewModel.observeSubscriptions()
        }

        if (shouldFetchBook) {
            viewModel.mode?.let { launchSource ->
                if (launchSource == BookExercisePresenter.ContentMode.CHEAT_SHEET) {
                    openCheatSheet()
                } else {
                    val answerExercisePair = viewModel.exercisePair
                    answerExercisePair?.let { aePair ->
                        trackExerciseSelected(aePair.first)
                        openExerciseDetail(aePair)
                    }
                }
            }
        }
    }

    @SuppressLint("checkResult")
    override fun onStart() {
        // This runs on every return to the foreground, so each visit creates a new page view,
        // shows the HUD and requests the header and sections again.
        super.onStart()
        resetActionBar()
        pageView = analyticsTracker.createPageView(ScreenName.TocAnswerOnly)
        analyticsTracker.addPageView(pageView)
        showProgressHud()
        viewModel.loadHeaderAndSections()
        setupHeaderCallbacks()

        // Each subscription emission decides ad visibility through updateAdState.
        viewModel.subscriptionObservable
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { hideAds ->
                updateAdState(hideAds)
            }
    }

    /**
     * Assigning the lambdas replaces the earlier ones, so repeated onStart calls do not stack
     * handlers. The fragment touch callback is attached only when a table-of-contents fragment
     * already exists from an earlier emission; one created later in showTableOfContents gets none
     * from here.
     */
    private fun setupHeaderCallbacks() {
        headerView.shouldDismissKeyboard = {
            KeyboardUtils.hideKeyboard(this)
        }

        headerView.backButtonTapped = {
            handleBack()
        }

        headerView.chapterSectionTapped = {
            state = BookViewMode.ChapterSection
            clearAnswers()
        }

        headerView.pageNumberTapped = {
            state = BookViewMode.PageNumber
        }

        // The selected page number arrives as a String and is passed unchanged to the presenter
        // and to analytics.
        headerView.pageNumberSelected = {
            showProgressHud()
            viewModel.openPage(it)
            trackPageSelected(it)
        }

        headerView.prevPageButtonTapped = {
            showProgressHud()
            viewModel.openAdjacentPage(isNext = false)
        }

        headerView.nextPageButtonTapped = {
            showProgressHud()
            viewModel.openAdjacentPage(isNext = true)
        }

        tableOfContentFragment?.setOnTouchCallback {
            KeyboardUtils.hideKeyboard(this)
            state = BookViewMode.ChapterSection
        }

        headerView.onClickCheatSheet = {
            when {
                // A locked sheet parks CHEAT_SHEET as the mode so that onEvent can open the sheet
                // after a book reload.
                viewModel.isCheatSheetLocked -> {
                    viewModel.mode = BookExercisePresenter.ContentMode.CHEAT_SHEET
                    launchPayWall()
                }
                else -> {
                    logCheatSheetClick()
                    openCheatSheet()
                }
            }
        }
    }

    /**
     * The banner is destroyed on every stop; updateAdState calls setOnPageChange again when ads
     * should be shown.
     */
    override fun onStop() {
        super.onStop()
        bannerAdView.destroy()
    }

    @SuppressLint("CheckResult")
    override fun onInternetEnabled(isConnected: Boolean) {
        if (isConnected) {
            removeNoNetworkViewFrom(parentLayout, null)
        } else {
            hideProgressHud()
            addNoNetworkViewTo(parentLayout, null)
        }
    }

    override fun setupStatusBar() {
        supportActionBar?.hide()
        setStatusBar("#F8F8F8", lightStatusBar = true)
    }

    @SuppressLint("CheckResult")
    private fun subscribeToData() {
        // The intent extras reach the presenter here in onCreate, before onStart asks it to load
        // anything.
        viewModel.emitBundle(this.intent.extras)
        analyticsLogger.setCurrentScreen("toc_answers_only", this)
        EventBus.getDefault().register(this)
        observeNetworkConnection()
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe(this::onInternetEnabled)

        viewModel.sectionsObservable
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { (textbookHeaderItem, tableOfContentItems) ->
                hideProgressHud()
                headerView.showTextbookHeader(textbookHeaderItem)
                // An empty list still builds an empty table of contents; only the header
                // navigation is locked.
                if (tableOfContentItems.isEmpty()) {
                    state = BookViewMode.Disabled
                }
                showTableOfContents(tableOfContentItems)
            }

        viewModel.dataObservable
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { exerciseObject ->
                hideProgressHud()
                // An empty object only hides the HUD; the current fragment stays.
                if (!exerciseObject.isEmpty()) {
                    // Nothing is bound when the object is non-empty but has no exercises.
                    exerciseObject.exercises().firstOrNull()?.let { headerView.bindExercise(it) }
                    showAnswersOnly(exerciseObject)
                }
            }

        viewModel.errorObservable
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { e ->
                Timber.e(e)
                hideProgressHud()
                // Each error is logged, the HUD hidden and an alert shown with the error's
                // localized message.
                showAlertDialog("Error", message = e.localizedMessage())
            }
    }

    /**
     * The new fragment always replaces the container. currentFragment moves to it only when the
     * table of contents was in front; if an answers list was already shown, the older instance is
     * kept and isAnswersOnlyShown still holds.
     */
    private fun showAnswersOnly(exerciseObject: ExerciseObject) {
        answersOnlyFragment = AnswersOnlyFragment.newInstance(exerciseObject)

        if (!isFragmentNull && isTableOfContentShown) {
            currentFragment = answersOnlyFragment
            updateAdState(viewModel.isSubscribed)
        }

        answersOnlyFragment?.let {
            addFragment(it, "AnswersOnlyFragment", FragmentTransactionType.Replace, containerId)
        }
    }

    /**
     * Branch order matters: the table of contents hides ads before the subscription flag is
     * checked. Example: answers shown and shouldHideAds false gives a visible container and
     * setOnPageChange; the same with true gives a hidden container and a destroyed banner.
     */
    private fun updateAdState(shouldHideAds: Boolean) {
        if (!isFragmentNull && isTableOfContentShown) {
            adContainer.visibility = View.GONE
            bannerAdView.destroy()
        } else if (shouldHideAds) {
            adContainer.visibility = View.GONE
            bannerAdView.destroy()
        } else {
            adContainer.visibility = View.VISIBLE
            bannerAdView.setOnPageChange()
        }
    }

    /**
     * Each section selection is logged twice: to analyticsLogger under the section name and as a
     * TocSection click action on the current pageView.
     */
    private fun trackSectionSelected(selectedSection: Section) {
        analyticsLogger.logEvent("chapter_selected", Bundle().apply {
            putString("chapter_name", selectedSection.name)
            putString("isbn", viewModel.isbn)
        })

        analyticsTracker.createEvent(Category.TocSection, EventType.Click, mapOf(
            AttributeKey.ChapterSectionTitle to selectedSection.name
        ), pageView).also {
            analyticsTracker.addAction(it)
        }
    }

    /**
     * Same pair of logs as a section selection, but recorded as a Submit action keyed by the page
     * string.
     */
    private fun trackPageSelected(pageNumber: String) {
        analyticsLogger.logEvent("page_selected", Bundle().apply {
            putString("page_number", pageNumber)
            putString("isbn", viewModel.isbn)
        })

        analyticsTracker.createEvent(Category.PageNumber, EventType.Submit, mapOf(
            AttributeKey.PageName to pageNumber
        ), pageView).also {
            analyticsTracker.addAction(it)
        }
    }
}
