package com.welvorio.welvorio.ui.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnTouch
import com.jakewharton.rxbinding3.widget.queryTextChangeEvents
import com.welvorio.welvorio.R
import com.welvorio.welvorio.adapters.SearchAdapter
import com.welvorio.welvorio.analytics.AttributeKey
import com.welvorio.welvorio.analytics.Category
import com.welvorio.welvorio.analytics.EventType
import com.welvorio.welvorio.analytics.ScreenName
import com.welvorio.welvorio.auth.SearchPresenter
import com.welvorio.welvorio.libs.BaseActivity
import com.welvorio.welvorio.models.SearchItem
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import KeyboardUtils
import java.util.concurrent.TimeUnit

class BrowseSpecificSubjectActivity : BaseActivity() {

    // ButterKnife Bindings
    @BindView(R.id.searchView)
    lateinit var searchView: SearchView
    @BindView(R.id.toolbar)
    override lateinit var toolbar: Toolbar
    @BindView(R.id.recyclerView)
    lateinit var recyclerView: RecyclerView
    @BindView(R.id.parent_layout)
    lateinit var parentLayout: ConstraintLayout

    // State variables
    private val viewModel: SearchPresenter by viewModel()
    private var searchAdapter = SearchAdapter(ArrayList())
    private var internetEnabled = false

    /**
     * The Disposables returned by subscribe in onCreate are dropped on purpose; their lifetime
     * comes from scopeProvider.
     */
    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Default shit
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browse_specific_subject)
        // Must run after setContentView and before setupRecyclerView, which reads the bound
        // recyclerView.
        ButterKnife.bind(this)
        applyDefaultStyle()
        setSupportActionBar(toolbar)
        setupRecyclerView()
        showProgressHud()

        // Make this for Authenticated views only
        viewModel.emitBundle(intent.extras)

        viewModel.onResume()

        // Internet
        observeNetworkConnection()
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe(this::onInternetEnabled)

        // Setup search by typing query when the query changes
        searchView.queryTextChangeEvents()
            .debounce(300, TimeUnit.MILLISECONDS)
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { viewModel.setSearching(true) } // Show L
            .map { query -> query.queryText.toString() }
            .flatMap { query -> viewModel.search(query) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(searchAdapter::destroyAndTakeItems)

        viewModel.getErrors()
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { error ->
                Timber.e(error)
                hideProgressHud()
                KeyboardUtils.hideKeyboard(this@BrowseSpecificSubjectActivity)
                showAlertDialog("Error", error.localizedMessage)
            }

        // Set the hint for the search view, in order to capture the name of the subject
        viewModel.getTitle()
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { str -> searchView.setQueryHint(str) }

        viewModel.fetchItems()
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { viewModel.setSearching(false) } // Hide L
            .subscribe { list: List<SearchItem> ->
                hideProgressHud()
                searchAdapter.takeContents(list)
            }

        // If empty, show apology modal and destroy view controller
        viewModel.getEmptyState()
            .compose(bindToLifecycle())
            .filter { isBrowseSubjectEmpty -> isBrowseSubjectEmpty }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { _ ->
                KeyboardUtils.hideKeyboard(this)
                hideProgressHud()
                searchView.clearFocus()
                // The alert's callback goes through onBackPressed to leave the screen rather than
                // calling finish directly.
                this.showAlertDialog(getString(R.string.NO_CONTENT_TITLE),
                    getString(R.string.NO_BOOKS_FOR_SECTION)) {
                    this.onBackPressed()
                }
            }

        searchAdapter.setOnClickNavigate {
            KeyboardUtils.hideKeyboard(this)
            // Added to disposables rather than composed with scopeProvider, so onStop clears it
            // and a page load still pending when the screen stops never reaches the adapter.
            disposables.add(viewModel.paginate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(searchAdapter::takeContents))
        }

        // Open book now
        searchAdapter.setOnClickOpenBook { position, _ ->
            KeyboardUtils.hideKeyboard(this)
            // getItem can yield null, in which case the tap does nothing beyond hiding the
            // keyboard.
            val book = searchAdapter.getItem(position)

            // BOOK The user has selected a book from the from the browse pane
            book?.let {
                analyticsTracker.setBookIsbn(it.isbn)
                analyticsLogger.logEvent("selected_book_from_subject", Bundle().apply {
                    putString("isbn", it.isbn)
                    putString("title", it.title)
                })

                // Logged before openBook so the completed-search event uses the pageView of this
                // screen.
                trackSearchComplete(it.isbn)
                openBook(it)
            }
        }

        analyticsLogger.setCurrentScreen("subject", this)
        logOnCreate()
    }

    @SuppressLint("checkResult")
    override fun onInternetEnabled(hasConnection: Boolean) {
        // internetEnabled mirrors the latest connection state and gates onBackPressed.
        internetEnabled = hasConnection
        if(hasConnection) {
            removeNoNetworkViewFrom(parentLayout, toolbar)
            searchView.requestFocus() // Open keyboard
        } else {
            // Closes the keyboard and shows the no network view
            searchView.clearFocus()
            KeyboardUtils.hideKeyboard(this@BrowseSpecificSubjectActivity)
            addNoNetworkViewTo(parentLayout, toolbar)
        }
    }

    // BOOK If a user selects a book from the browse pane, his search was successful
    private fun trackSearchComplete(isbn: String) {
        analyticsTracker.addAction(analyticsTracker.createEvent(Category.Search, EventType.Complete, mapOf(AttributeKey.BookIsbn to isbn), pageView))
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        val dividerItemDecoration = DividerItemDecoration(recyclerView.context, layoutManager.orientation)

        recyclerView.setLayoutManager(layoutManager)
        recyclerView.addItemDecoration(dividerItemDecoration)
        recyclerView.adapter = searchAdapter
        // Safe only because item changes never resize the RecyclerView itself.
        recyclerView.setHasFixedSize(true)
    }

    private fun openBook(item: SearchItem) {
        val intent = Intent(this, BookActivity::class.java).apply {
            // The extra keys must match the ones BookActivity reads.
            putExtra("com.welvorio.welvorio.book.in.bundle.from.search.or.browse.activity", item.serializing())
            putExtra("com.welvorio.welvorio.activity.needing.to.invoke.book.activity", this@BrowseSpecificSubjectActivity.javaClass.name)
        }
        // Set before startActivity so the referrer is already stored when the book screen opens.
        analyticsTracker.setReferrer(ScreenName.BrowseList)
        startActivity(intent)
    }

    override fun onStart() {
        super.onStart()
        // pageView is rebuilt on every start, including returns from BookActivity, and each start
        // logs another page view; trackSearchComplete reads this value.
        pageView = analyticsTracker.createPageView(ScreenName.BrowseList)
        analyticsTracker.addPageView(pageView)
    }

    override fun onStop() {
        super.onStop()
        logOnStop()
        // Only drops subscriptions held in disposables, such as the next-page loads; the streams
        // set up in onCreate are tied to scopeProvider.
        disposables.clear()
    }

    // Closes the keyboard upon recyclerview scroll
    @OnTouch(R.id.recyclerView)
    internal fun onTouchRecyclerView(view: View, motionEvent: MotionEvent): Boolean {
        KeyboardUtils.hideKeyboard(this@BrowseSpecificSubjectActivity)
        // Returning false leaves the touch unconsumed, so the list still scrolls after the
        // keyboard is hidden.
        return false
    }

    override fun onBackPressed() {
        // Back is ignored while internetEnabled is false, i.e. while there is no connection; the
        // empty-subject alert below also closes the screen through this path, so it only closes
        // while online.
        if (!internetEnabled) return
        logOnBackPressed()
        super.onBackPressed()
        KeyboardUtils.hideKeyboard(this)
        finish()
    }
}
