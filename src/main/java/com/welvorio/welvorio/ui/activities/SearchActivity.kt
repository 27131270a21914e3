/*
 * Runs the book search screen. Typed queries are debounced and passed to the view model. The view
 * model's data stream fills the list, and its error stream hides the progress HUD and logs the
 * error. Network state shows or removes the no-network view. Tapping a result records analytics
 * and opens the book screen, and at each start the banner ad is shown or hidden by subscription
 * status. Every Rx subscription is bound to the lifecycle and delivers on the main thread.
 */
package com.welvorio.welvorio.ui.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnTouch
import com.jakewharton.rxbinding2.widget.RxSearchView
import com.jakewharton.rxbinding2.widget.SearchViewQueryTextEvent
import com.welvorio.adstack.SEAdView
import com.welvorio.welvorio.R
import com.welvorio.welvorio.analytics.AttributeKey
import com.welvorio.welvorio.analytics.Category
import com.welvorio.welvorio.analytics.EventType
import com.welvorio.welvorio.analytics.ScreenName
import com.welvorio.welvorio.auth.SearchViewModel
import com.welvorio.welvorio.libs.BaseActivity
import com.welvorio.welvorio.models.SearchItem
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.androidx.viewmodel.ext.android.getViewModel
import timber.log.Timber
import KeyboardUtils
import java.util.concurrent.TimeUnit

class SearchActivity : BaseActivity() {

    @BindView(R.id.parent_layout)
    lateinit var parentLayout: ConstraintLayout

    @BindView(R.id.searchView)
    lateinit var searchView: SearchView

    @BindView(R.id.recyclerView)
    lateinit var recyclerView: RecyclerView

    @BindView(R.id.toolbar)
    override lateinit var toolbar: Toolbar

    @BindView(R.id.banner_ad_view)
    lateinit var bannerAdView: SEAdView

    @BindView(R.id.activity_search_ad_container)
    lateinit var adContainer: RelativeLayout

    /**
     * Written only by onInternetEnabled; onBackPressed reads it, so while offline the back press
     * does nothing.
     */
    private var internetEnabled = false

    /**
     * NONE skips locking because every shown access runs on the main thread, with the Rx callbacks
     * observing on it.
     */
    private val viewModel by lazy(mode = LazyThreadSafetyMode.NONE) {
        getViewModel<SearchViewModel>()
    }

    private fun showResults(results: List<SearchItem>) {
        // An empty result list clears the rows shown.
        viewModel.getAdapter().update(results)
        // Setup is repeated on every non-empty result, and a fresh layout manager replaces the old
        // one each time.
        if (results.isNotEmpty()) {

            val mLayoutManager = LinearLayoutManager(this)
            recyclerView.layoutManager = mLayoutManager
            // The count check stops repeated results from stacking one more divider decoration on
            // each update.
            if (recyclerView.itemDecorationCount == 0) recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, mLayoutManager.orientation))
            recyclerView.adapter = viewModel.getAdapter()
            recyclerView.setHasFixedSize(true)
        }
    }

    /**
     * Records the choice twice: a named event with isbn and title, and a Search/Complete action
     * linked to the pageView created in onStart.
     */
    private fun trackSelection(item: SearchItem) {
        val bundle = Bundle()
        bundle.putString("isbn", item.isbn)
        bundle.putString("title", item.title)

        analyticsLogger.logEvent("selected_book_from_search", bundle)

        val action = analyticsTracker.createEvent(Category.Search, EventType.Complete, mapOf(
                AttributeKey.BookIsbn to item.isbn
        ), pageView)

        analyticsTracker.setBookIsbn(item.isbn)
        analyticsTracker.setReferrer(ScreenName.Search)
        analyticsTracker.addAction(action)
    }

    private fun openBook(item: SearchItem) {
        val intent = Intent(this, BookActivity::class.java)
        // The item goes in serialized form, and this class's name goes under a second key.
        intent.putExtra("com.welvorio.welvorio.book.in.bundle.from.search.or.browse.activity", item.serializing())
        intent.putExtra("com.welvorio.welvorio.activity.needing.to.invoke.book.activity", javaClass.name)
        // Tracking runs before startActivity, so the event is logged even if the new screen fails
        // to open.
        trackSelection(item)
        startActivity(intent)
    }

    fun initViews() {
        setStatusBar("#222222", false)
        setupToolbar()
        setTitleWhite()
        setActionBarTitle("Search")
        enableHomeAsUp()
    }

    /**
     * Through distinctUntilChanged this runs on the first state and after that only when the state
     * flips.
     */
    override fun onInternetEnabled(enabled: Boolean) {
        internetEnabled = enabled

        if (enabled) {
            removeNoNetworkViewFrom(parentLayout, toolbar)
            searchView.requestFocus()
            KeyboardUtils.hideKeyboard(this)
        } else {
            searchView.clearFocus()
            KeyboardUtils.hideKeyboard(this)
            addNoNetworkViewTo(parentLayout, toolbar)
            // The posted message comes back through errorObservable, which hides the HUD and logs
            // it.
            viewModel.postError(getString(R.string.NETWORK_FAILURE_TEXT))
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        ButterKnife.bind(this)

        initViews()

        observeNetworkConnection()
                .compose(bindToLifecycle<Boolean>())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe(::onInternetEnabled)

        // Debounce waits for 300 ms of quiet, so typing "dune" quickly sends one search rather
        // than four. Clearing the box also sends a search with empty text.
        RxSearchView
                .queryTextChangeEvents(searchView)
                .debounce(300, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle<SearchViewQueryTextEvent>())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.queryText().toString() }
                .subscribe { viewModel.search(it) }

        viewModel
                .dataObservable
                .compose(bindToLifecycle<List<SearchItem>>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { showResults(it) }

        viewModel
                .errorObservable
                .compose(bindToLifecycle<Throwable>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { error ->
                    hideProgressHud()
                    Timber.e(error)
                }

        // get can return null for a position no longer in the list; such taps only hide the
        // keyboard.
        viewModel.getAdapter().click { position, _ ->
            KeyboardUtils.hideKeyboard(this)
            val item = viewModel.getAdapter().get(position)
            if (item != null) openBook(item)
        }

        analyticsLogger.setCurrentScreen("search", this)
        logOnCreate()
    }

    /**
     * super.onBackPressed is never called. Online, back goes home and finishes; offline, the press
     * is swallowed.
     */
    override fun onBackPressed() {
        if (internetEnabled) {
            logOnBackPressed()
            openHomeActivity(this)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        logOnDestroy()
        // The adapter belongs to the view model, so clearing it here drops the list's reference to
        // it when the activity ends.
        recyclerView.adapter = null
        bannerAdView.destroy()
    }

    @OnTouch(R.id.recyclerView)
    internal fun onTouchRecyclerView(view: View, motionEvent: MotionEvent): Boolean {
        KeyboardUtils.hideKeyboard(this)
        // Returning false lets the touch go on to the list, so scrolling and item clicks still
        // work.
        return false
    }

    @SuppressLint("checkResult")
    override fun onStart() {
        super.onStart()
        logOnStart()
        // A new page view is made on each start, and selections made afterwards attach their
        // action to it.
        pageView = analyticsTracker.createPageView(ScreenName.Search)
        analyticsTracker.addPageView(pageView)
        // Free users get the container shown and the banner refreshed; subscribers get it hidden
        // and the banner destroyed.
        viewModel.getAccountManager().hasSubscription()
                .compose(bindToLifecycle<Boolean>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { paidUser ->
                    if (!paidUser) {
                        adContainer.visibility = View.VISIBLE
                        bannerAdView.setOnPageChange()
                    } else {
                        adContainer.visibility = View.GONE
                        bannerAdView.destroy()
                    }
                }
    }

    override fun onStop() {
        super.onStop()
        logOnStop()
        // The banner is destroyed on every stop; the next onStart calls setOnPageChange again for
        // free users.
        bannerAdView.destroy()
    }
}
