/*
 * Runs the home screen. It shows the books emitted by BookListViewModel, lets the bottom
 * navigation and toolbar open other screens, and lays offline and consent views over the content.
 * initScreen wires everything once from onCreate: it binds views, registers the consent callbacks,
 * starts the ad settings and subscribes to the user, book, error and network streams. Two pieces
 * of state are shared. The pageView made in each onStart is attached to every analytics event, and
 * internetEnabled, set from the network stream, decides whether back navigation works. While a
 * no-network or consent view covers mainLayout, the toolbar and bottom navigation are hidden, and
 * they come back when that view is detached.
 */
package com.welvorio.welvorio.ui.activities

import FragmentTransactionType
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import butterknife.BindView
import butterknife.ButterKnife
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welvorio.adstack.AdSdkSetup
import com.welvorio.welvorio.ConsentManager
import com.welvorio.welvorio.R
import com.welvorio.welvorio.analytics.AttributeKey
import com.welvorio.welvorio.analytics.Category
import com.welvorio.welvorio.analytics.EventType
import com.welvorio.welvorio.analytics.ScreenName
import com.welvorio.welvorio.auth.BookListViewModel
import com.welvorio.welvorio.libs.BaseActivity
import com.welvorio.welvorio.models.Book
import com.welvorio.welvorio.ui.fragments.BookGalleryEmptyStateFragment
import com.welvorio.welvorio.ui.fragments.BookGalleryFragment
import com.welvorio.welvorio.ui.fragments.BookGalleryListener
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import showFragment

class HomeActivity : BaseActivity(), BookGalleryListener {
	@BindView(R.id.activity_home_toolbar)
	override lateinit var toolbar: Toolbar

	@BindView(R.id.constraint_layout)
	lateinit var mainLayout: ConstraintLayout

	@BindView(R.id.activity_home_bottom_navigationView)
	lateinit var bottomNavigationView: BottomNavigationView

	private var currentFragment: Fragment? = null
	private val frameLayoutContainerId = R.id.frameLayoutContainer
	private val mainViewModel: BookListViewModel by viewModel()
	private val consentManager: ConsentManager by inject()
	private var internetEnabled = false

	/**
	 * Only request code 123 is acted on. If any entry in grantResults is granted, the ad SDK
	 * settings are set up; a denial or an empty result array does nothing.
	 */
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		when (requestCode) {
			123 -> {
				if (grantResults.any { it == PERMISSION_GRANTED })
					AdSdkSetup.initSettings(this)
			}
			else -> {
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		initScreen()
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.home_activity_top_right_menu, menu)
		return true
	}

	/**
	 * Places noNetworkView as root over mainLayout and hides the surrounding chrome.
	 */
	override fun addNoNetworkViewTo(layout: ConstraintLayout, toolbar: Toolbar?) {
		layAsRoot(noNetworkView, mainLayout) {
			setContentHidden() // hide toolbar and bottom nav
		}
	}

	override fun removeNoNetworkViewFrom(layout: ConstraintLayout, toolbar: Toolbar?) {
		detach(noNetworkView, mainLayout) { setContentHidden(false) } // show toolbar and bottom nav
	}

	/**
	 * The click is tracked before finish() so the event still carries this screen's pageView. The
	 * book then goes to BookActivity in serialized form.
	 */
	override fun onOpenBook(book: Book) {
		trackBookOpened(book)
		openBookDetail(book.serialize())
		finish()
	}

	@SuppressLint("CheckResult")
	override fun onInternetEnabled(connected: Boolean) {
		internetEnabled = connected
		if (connected) removeNoNetworkViewFrom(mainLayout, toolbar)
		else if (noNetworkView.parent == null) addNoNetworkViewTo(mainLayout, toolbar)
	}

	/**
	 * Logs the ISBN, then asks the view model to remove the book. A fresh list from dataObservable
	 * then redraws the gallery.
	 */
	override fun onDismissBook(book: Book) {
		analyticsLogger.logMessage("user removed book using isbn" + book.isbn)
		mainViewModel.removeBook(book)
	}

	/**
	 * While offline, back presses are swallowed, so the user stays on the no-network view.
	 */
	override fun onBackPressed() {
		if (internetEnabled) {
			super.onBackPressed()
			logOnBackPressed()
		}
	}

	override fun onStart() {
		super.onStart()
		analyticsTracker.setReferrer(value = ScreenName.None)
		// A new page view is made on every start, and pageView becomes the state of every event
		// tracked here.
		pageView = analyticsTracker.createPageView(ScreenName.Home)
		analyticsTracker.addPageView(pageView)
	}

	/**
	 * Drops the fragment reference; the next book emission creates a new one.
	 */
	override fun onStop() {
		super.onStop()
		logOnStop()
		currentFragment = null
	}

	/**
	 * An empty list picks BookGalleryEmptyStateFragment and any other list picks
	 * BookGalleryFragment. Each emission replaces whatever sits in frameLayoutContainer, so the
	 * shown fragment always matches the latest list. For example, three books give a gallery, and
	 * removing all of them gives the empty state.
	 */
	private fun showBooks(books: List<Book>) {
		hideProgressHud()
		currentFragment =
				if (books.isEmpty()) BookGalleryEmptyStateFragment()
				else BookGalleryFragment.newInstance(books)

		currentFragment?.let { showFragment(this, it, null, FragmentTransactionType.Replace, frameLayoutContainerId) }

		analyticsLogger.logMessage("nOfBooks loaded from database " + books.size)
	}

	/**
	 * INVISIBLE rather than GONE keeps the space these views take up, so the rest of the layout
	 * does not shift while an overlay is shown.
	 */
	private fun setContentHidden(hidden: Boolean = true) {
		toolbar.visibility = (if (hidden) View.INVISIBLE else View.VISIBLE)
		bottomNavigationView.visibility = (if (hidden) View.INVISIBLE else View.VISIBLE)
	}

	private fun trackBookOpened(book: Book) {
		val event = analyticsTracker.createEvent(
				Category.HomeBook,
				EventType.Click,
				categoryAttributes = mapOf(
						AttributeKey.BookIsbn to book.isbn,
						AttributeKey.BookId to book.id,
						AttributeKey.BookTitle to book.title,
						AttributeKey.SubjectTitles to book.subjects.joinToString()
				),
				pageView = pageView
		)

		analyticsTracker.addAction(event)
	}

	/**
	 * Only an exact match counts as an opt-in; any other value is tracked as an opt-out.
	 */
	private fun trackCcpaOptChange(choice: String) {
		// US privacy string of a user who did not opt out
		val eventType = if (choice == "1YNN") EventType.OptIn else EventType.OptOut
		val event = analyticsTracker.createEvent(Category.CCPA, eventType, emptyMap(), pageView)

		analyticsTracker.addAction(event)
	}

	private fun trackScanClick() {
		val event = analyticsTracker.createEvent(Category.Scan, EventType.Click, emptyMap(), pageView)

		analyticsTracker.addAction(event)
	}

	private fun trackSearchClick() {
		val event = analyticsTracker.createEvent(Category.Search, EventType.Click, emptyMap(), pageView)

		analyticsTracker.addAction(event)
	}

	private fun trackBrowseClick() {
		val event = analyticsTracker.createEvent(Category.Browse, EventType.Click, emptyMap(), pageView)

		analyticsTracker.addAction(event)
	}

	/**
	 * Any value other than "GDPR" is tracked under the CCPA category.
	 */
	private fun trackConsentShown(choice: String) {
		val consentCategory = when (choice) {
			"GDPR" -> Category.GDPR
			else -> Category.CCPA
		}
		val event = analyticsTracker.createEvent(consentCategory, EventType.Show, emptyMap(), pageView)

		analyticsTracker.addAction(event)
	}

	/**
	 * The Disposables returned by these subscriptions are not kept, which the CheckResult
	 * suppression covers.
	 */
	@SuppressLint("CheckResult")
	private fun initScreen() {
		setContentView(R.layout.activity_home)
		// Binding has to come before setupViews and setupToolbarMenu, because those read lateinit
		// views that ButterKnife fills in.
		ButterKnife.bind(this)
		setupViews()
		setupToolbarMenu()
		analyticsLogger.setCurrentScreen("home", this)

		logOnCreate()

		setupAdStackCallbacks()

		if (!isLocationPermissionGranted()) checkLocationPermission()
		else AdSdkSetup.initSettings(this)

		mainViewModel.refreshAccount()
		// The progress HUD stays up until either the first book list or the first error arrives;
		// each of those hides it.
		showProgressHud()
		mainViewModel.onResume()

		mainViewModel.accountManager.currentUser()
				.compose(bindToLifecycle())
				.subscribe { it ->
					analyticsLogger.setUser(it)
					// Anonymous users are given no tracker user id.
					if (!it.isAnonymous) analyticsTracker.setUserId(it.id?.toString())
				}

		mainViewModel.dataObservable
				.compose(bindToLifecycle())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::showBooks)

		mainViewModel.errorObservable
				.compose(bindToLifecycle())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe {
					hideProgressHud()
					Timber.e(it)
				}

		observeNetworkConnection()
				.compose(bindToLifecycle())
				.observeOn(AndroidSchedulers.mainThread())
				.distinctUntilChanged()
				.subscribe(this::onInternetEnabled)
	}

	override fun setupViews() {
		clearActionBarTitle()
		setupBottomNavigation()
	}

	private fun setupToolbarMenu() {
		toolbar.setOnMenuItemClickListener { menuItem ->
			when (menuItem.itemId) {
				R.id.home_activity_menu_settings_item -> {
					openSettings()
					true
				}
				else -> false
			}
		}
	}

	private fun setupBottomNavigation() {
		bottomNavigationView.setOnNavigationItemSelectedListener { menuItem ->
			onBottomNavItemSelected(menuItem)
		}
	}

	/**
	 * The consent view is handled like the no-network view: it is laid over mainLayout with the
	 * chrome hidden, and dismissing it restores the chrome. The consent map is what starts the ad
	 * SDK, using the application context.
	 */
	private fun setupAdStackCallbacks() {
		consentManager.showConsentDelayed(this)
		consentManager.setOnViewLoadedCallback { view ->
			layAsRoot(view, mainLayout) {
				setContentHidden()
			}
		}
		consentManager.setOnCcpaCallback { choice ->
			trackConsentShown(choice)
		}
		consentManager.setOnViewDismissedCallback { view ->
			detach(view, mainLayout) {
				setContentHidden(false)
			}
		}
		consentManager.setOnConsentStringCallback { choice ->
			trackCcpaOptChange(choice)
		}
		consentManager.setOnConsentMapCallback {
			AdSdkSetup.initialize(application, it)
		}
	}

	private fun openScan() {
		analyticsTracker.setReferrer(value = ScreenName.Home)
		trackScanClick()
		startActivity(Intent(this, ScanActivity::class.java))
	}

	private fun openSearch() {
		analyticsTracker.setReferrer(value = ScreenName.Home)
		trackSearchClick()
		startActivity(Intent(this, SearchActivity::class.java))
	}

	/**
	 * Browse opens with a fade in and fade out instead of the default transition.
	 */
	private fun openBrowse() {
		val bundle = ActivityOptionsCompat.makeCustomAnimation(this, android.R.anim.fade_in, android.R.anim.fade_out).toBundle()
		analyticsTracker.setReferrer(value = ScreenName.Home)
		trackBrowseClick()
		startActivity(Intent(this, BrowseSubjectsActivity::class.java), bundle)
	}

	/**
	 * Home is finished, so leaving settings does not come back to this instance.
	 */
	private fun openSettings() {
		analyticsTracker.setReferrer(value = ScreenName.Home)
		startActivity(Intent(this, SettingsActivity::class.java))
		finish()
	}

	private fun openBookDetail(serializedBook: String) {
		val intent = Intent(this, BookActivity::class.java)
		intent.putExtra("com.welvorio.welvorio.book.in.bundle.from.home.activity", serializedBook)
		startActivity(intent)
	}

	/**
	 * Search and browse finish Home, while scan leaves it in the back stack. The listener returns
	 * true for every id, so whichever item was tapped is shown as selected.
	 */
	private fun onBottomNavItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			R.id.bottom_navigation_view_action_search -> {
				openSearch()
				finish()
			}
			R.id.bottom_navigation_view_action_scan -> openScan()

			R.id.bottom_navigation_view_action_browse -> {
				openBrowse()
				finish()
			}
		}
		return true
	}
}
