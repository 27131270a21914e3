/*
 * Tests the screens that find a book: search, browsing subjects, a subject's paged book list and
 * the barcode scanner. Each test reaches a screen either through the intent that Home's bottom
 * navigation sends or through an intent built with the screen's own extras. It then checks the
 * rows, dialogs and the extra handed to the book screen. server.failNext makes one request to a
 * path fail, so error dialogs can be checked. Clearing the active network makes the app offline.
 */
package com.welvorio.welvorio

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.models.Book
import com.welvorio.welvorio.models.SearchItem
import com.welvorio.welvorio.ui.activities.BookActivity
import com.welvorio.welvorio.ui.activities.BrowseSpecificSubjectActivity
import com.welvorio.welvorio.ui.activities.BrowseSubjectsActivity
import com.welvorio.welvorio.ui.activities.HomeActivity
import com.welvorio.welvorio.ui.activities.ScanActivity
import com.welvorio.welvorio.ui.activities.SearchActivity
import com.welvorio.welvorio.ui.views.NetworkView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FindBooksTest : AppTest() {

    /** The intent that Home's bottom navigation item sends. */
    private fun fromHome(itemId: Int, screen: Class<out Activity>): Intent {
        // Each call launches a new Home and selects the item, which starts the screen instead of
        // showing it in place.
        val home = launch(HomeActivity::class.java).get()
        home.findViewById<BottomNavigationView>(R.id.activity_home_bottom_navigationView).selectedItemId = itemId
        val intent = nextStarted(home)!!
        assertEquals(screen.name, intent.component!!.className)
        return intent
    }

    /**
     * Most screens use recyclerView; the subject browser's list is recycler_view.
     */
    private fun rows(activity: Activity, id: Int = R.id.recyclerView) = activity.findViewById<RecyclerView>(id)

    /**
     * 0 while the list has no adapter yet, so waits can start before the first load.
     */
    private fun rowCount(activity: Activity) = rows(activity).adapter?.itemCount ?: 0

    /**
     * Only laid-out children are searched, so a row below the fold is not found; first throws if
     * no row shows the text.
     */
    private fun tapRow(activity: Activity, text: String, id: Int = R.id.recyclerView) = rows(activity, id).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.first { text in visibleTexts(it) }.performClick()
    }

    /**
     * Sets the text without submitting it, so the search runs through the screen's own reaction to
     * typing.
     */
    private fun type(activity: Activity, query: String) = activity.findViewById<SearchView>(R.id.searchView).setQuery(query, false)

    /** The extra that the book screen (issue 5) is started with. */
    private fun bookExtra(activity: Activity, key: String): String {
        val intent = nextStarted(activity)!!
        assertEquals(BookActivity::class.java.name, intent.component!!.className)
        // The key ends with the name of the screen that opened the book: search.or.browse.activity
        // or scan.activity.
        return intent.getStringExtra("com.welvorio.welvorio.book.in.bundle.from.$key")!!
    }

    /** Runs the main looper for a while (debounced typing, connection polls). */
    private fun settle(ms: Long = 500) {
        val end = System.currentTimeMillis() + ms
        // The condition is only time, so the looper keeps running queued and delayed work until
        // the time is up.
        waitUntil { System.currentTimeMillis() > end }
    }

    /**
     * args1 is the subject id and args2 its name; the name appears capitalised in the search hint.
     */
    private fun subject(id: Int, name: String) = Intent(app, BrowseSpecificSubjectActivity::class.java)
        .putExtra("com.welvorio.welvorio.Browse.specific.subject.activity.args1", id)
        .putExtra("com.welvorio.welvorio.Browse.specific.subject.activity.args2", name)

    private fun scan(): ScanActivity {
        // The permission is granted before launch, so the screen opens its camera path without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val scan = launch(ScanActivity::class.java, fromHome(R.id.bottom_navigation_view_action_scan, ScanActivity::class.java)).get()
        // Play services' barcode detector is not operational here: the screen says so in its own dialog.
        assertEquals("Update Required: " + app.getString(R.string.SCAN_GOOGLE_PLAY_SERVICE_PROMPT), dialogText())
        shownDialog()!!.dismiss()
        // Lets the looper finish work that follows the dismissal before a barcode is detected.
        settle(200)
        return scan
    }

    /** The detector's thread hands the screen's listener a detected ISBN barcode. */
    private fun detect(scan: ScanActivity, isbn: String) =
        background { scan.onBarcodeDetected(Barcode().apply { rawValue = isbn; displayValue = isbn; format = Barcode.EAN_13 }) }

    /**
     * Offline, a NetworkView is added as a direct child of the screen's parent layout.
     */
    private fun hasOfflineView(activity: Activity) = activity.findViewById<ViewGroup>(R.id.parent_layout).let { layout ->
        (0 until layout.childCount).any { layout.getChildAt(it) is NetworkView }
    }

    @Test
    fun searchListsTheHitsAndATapOpensTheBookBackGoesHome() {
        val search = launch(SearchActivity::class.java, fromHome(R.id.bottom_navigation_view_action_search, SearchActivity::class.java)).get()
        // Ads show for a user without a subscription; the subscriber test sees this container
        // gone.
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.activity_search_ad_container).visibility)

        type(search, "algebra")
        // A broad query gives several rows; the narrower one must replace them with a single hit.
        waitUntil { rowCount(search) > 1 }
        type(search, "algebra 1")
        waitUntil { rowCount(search) == 1 && texts(search).containsAll(listOf("Algebra 1", "ISBN: 9781000000008")) }
        // One divider, however many result lists were shown.
        assertEquals(1, rows(search).itemDecorationCount)
        tapRow(search, "Algebra 1")
        // The extra is a serialized SearchItem carrying title, ISBN and cover URL.
        val item = SearchItem.deserialize(bookExtra(search, "search.or.browse.activity"))
        assertEquals(SearchItem("Algebra 1", "9781000000008", "https://standin.localhost:8443/images/cover8_200x266.png"), item)

        // Back from search opens Home explicitly and finishes the search screen.
        search.onBackPressed()
        assertEquals(HomeActivity::class.java.name, nextStarted(search)!!.component!!.className)
        assertTrue(search.isFinishing)
    }

    @Test
    fun browseListsTheSubjectsAndAChildOpensItsBooks() {
        val browse = launch(BrowseSubjectsActivity::class.java, fromHome(R.id.bottom_navigation_view_action_browse, BrowseSubjectsActivity::class.java)).get()
        // Parent subjects show in capitals, and their children show as named.
        waitUntil { texts(browse).containsAll(listOf("BUSINESS", "Accounting", "MATHEMATICS", "Algebra", "Calculus", "Statistics")) }
        tapRow(browse, "Calculus", R.id.recycler_view)

        val intent = nextStarted(browse)!!
        assertEquals(BrowseSpecificSubjectActivity::class.java.name, intent.component!!.className)
        val calculus = launch(BrowseSpecificSubjectActivity::class.java, intent).get()
        // Fewer than 10 books: all of them show.
        waitUntil { rowCount(calculus) == 3 && texts(calculus).containsAll(listOf("Algebra and Trigonometry", "Calculus: Early Steps", "Precalculus Algebra")) }
        tapRow(calculus, "Calculus: Early Steps")
        assertEquals("9781000000001", SearchItem.deserialize(bookExtra(calculus, "search.or.browse.activity")).isbn)
    }

    @Test
    fun aSubjectsBooksComeInPagesOfTenAndTheFieldFiltersThem() {
        val algebra = launch(BrowseSpecificSubjectActivity::class.java, subject(11, "algebra")).get()
        // The first page holds 10 books.
        waitUntil { rowCount(algebra) == 10 }
        assertEquals("Search Algebra  Books", algebra.findViewById<SearchView>(R.id.searchView).queryHint)
        settle()

        // Scrolling to the last row loads the next page, which brings the total to 13.
        rows(algebra).scrollToPosition(9)
        waitUntil { rowCount(algebra) == 13 }
        // Scrolling to the end again must not load more, because the last page was short.
        rows(algebra).scrollToPosition(12)
        settle()
        assertEquals(13, rowCount(algebra))

        type(algebra, "LINEAR")
        // Filtering ignores case: LINEAR matches "Linear Algebra Basics".
        waitUntil { rowCount(algebra) == 1 && "Linear Algebra Basics" in texts(algebra) }
        tapRow(algebra, "Linear Algebra Basics")
        assertEquals("9781000000007", SearchItem.deserialize(bookExtra(algebra, "search.or.browse.activity")).isbn)
    }

    @Test
    fun aScannedKnownIsbnOpensTheBook() {
        val scan = scan()
        detect(scan, "9781000000003")

        waitUntil { scan.isFinishing }
        val book = Book.deserialize(bookExtra(scan, "scan.activity"))
        assertEquals("9781000000003" to "Elementary Algebra", book.isbn to book.title)
        // A known ISBN opens the book without sending a book request.
        assertTrue(server.feedbackPosts().isEmpty())
    }

    @Test
    fun aScannedUnknownIsbnAlertsAndRequestsTheBookThenRetries() {
        // Home runs first so the anonymous user is stored before the subscriber signs in over it.
        launch(HomeActivity::class.java)
        val api = KoinJavaComponent.get(RemoteApi::class.java)
        val accounts = KoinJavaComponent.get(AccountManager::class.java)
        background { accounts.syncUserData(api.signIn("subscriber@example.com", "secret2").blockingFirst()).blockingFirst() }
        val scan = scan()
        // The subscriber sees no ads on the scanner.
        assertEquals(View.GONE, scan.findViewById<View>(R.id.activity_scan_ad_container).visibility)

        detect(scan, "9780000000000")
        waitUntil { shownDialog() != null }
        assertEquals("Oh No!: Your book isn't on Bookwise yet. But we've received your request and we'll get this book up as soon as we can.", dialogText())
        // The book request is posted off the main thread, after the dialog, so the test waits for
        // it.
        waitUntil { server.feedbackPosts().isNotEmpty() }
        // No location here: the request goes without one.
        val request = server.feedbackPosts().single()
        assertEquals(setOf("device_unique_identifier", "user_id", "isbn"), request.keys)
        // 2 is the id the server gave the signed-in subscriber.
        assertEquals(2, (request["user_id"] as Number).toInt())
        assertEquals("9780000000000", request["isbn"])

        // Retry restarts the preview, which first checks Play services: missing here, so its dialog shows.
        shownDialog()!!.dismiss()
        waitUntil { dialogText()?.startsWith("Update Required") == true }
        assertFalse(scan.isFinishing)
    }

    @Test
    fun emptyResultsClearTheListOrCloseTheSubject() {
        val search = launch(SearchActivity::class.java).get()
        // An empty query lists every book, so a later zero shows that a query with no match clears
        // the list.
        waitUntil { rowCount(search) > 0 } // the empty query lists every book
        type(search, "zoology")
        waitUntil { rowCount(search) == 0 }

        val statistics = launch(BrowseSpecificSubjectActivity::class.java, subject(13, "statistics")).get()
        waitUntil { shownDialog() != null }
        // A subject with no books shows this dialog, and dismissing it closes the screen.
        assertEquals("No Content: There are no books in this subject yet.", dialogText())
        shownDialog()!!.dismiss()
        waitUntil { statistics.isFinishing }
    }

    @Test
    fun serverErrors() {
        val unknown = launch(BrowseSpecificSubjectActivity::class.java, subject(99, "nothing")).get()
        waitUntil { shownDialog() != null }
        assertEquals("Error: Could not find any resources for this particular request, please try again.", dialogText())
        // An unknown subject shows an error but, unlike an empty one, keeps the screen open.
        assertFalse(unknown.isFinishing)
        // Only the next request to this path fails; later requests succeed again.
        server.failNext("/api/v4/subject")
        launch(BrowseSubjectsActivity::class.java)
        waitUntil { dialogText() == "Error: java.lang.IllegalStateException: the test asked this request to fail" }

        // A failed search clears the rows shown.
        val search = launch(SearchActivity::class.java).get()
        waitUntil { rowCount(search) > 0 }
        // The search screen already shows rows, so a drop to zero proves the failed query cleared
        // them.
        server.failNext("/query")
        type(search, "algebra")
        waitUntil { rowCount(search) == 0 }

        // A lookup that fails for another reason than "not found" alerts and requests nothing.
        val scan = scan()
        // A failed lookup of a known ISBN differs from not found: it shows the error and sends no
        // book request.
        server.failNext("/textbook/9781000000003")
        detect(scan, "9781000000003")
        waitUntil { shownDialog() != null }
        assertEquals("Error: java.lang.IllegalStateException: the test asked this request to fail", dialogText())
        assertTrue(server.feedbackPosts().isEmpty())
    }

    @Test
    fun offlineShowsTheOfflineViewAndKeepsTheScreens() {
        // A null active network is how the app sees no connection.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val search = launch(SearchActivity::class.java).get()
        waitUntil { hasOfflineView(search) }
        // Offline, the toolbar is hidden but the screen keeps its layout.
        assertEquals(View.INVISIBLE, search.findViewById<View>(R.id.toolbar).visibility)
        search.onBackPressed()
        assertNull(nextStarted(search))
        // Back does nothing while offline: no screen opens and search stays open.
        assertFalse(search.isFinishing)

        val browse = launch(BrowseSubjectsActivity::class.java).get()
        // The subject browser adds its offline view under constraint_layout instead of
        // parent_layout.
        waitUntil { browse.findViewById<ViewGroup>(R.id.constraint_layout).let { l -> (0 until l.childCount).any { l.getChildAt(it) is NetworkView } } }
        browse.onBackPressed()
        assertFalse(browse.isFinishing)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val scan = launch(ScanActivity::class.java).get()
        // The detector's update dialog opens at resume, before or after the offline alert, and scanners left open by earlier
        // tests show offline alerts of their own.
        fun offlineAlerts() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().filter { dialog ->
            shadowOf(dialog).message == app.getString(R.string.NO_INTERNET_MESSAGE) && generateSequence(dialog.context) { (it as? ContextWrapper)?.baseContext }.any { it === scan }
        }
        // Only a showing offline alert titled Error counts; the update dialog may be the latest
        // one.
        waitUntil { offlineAlerts().any { it.isShowing && shadowOf(it).title.toString() == "Error" } }
        offlineAlerts().first().dismiss()
        detect(scan, "9781000000003")
        // The dismissed alert's retry restarts the preview, which may show a later dialog of its own.
        waitUntil { offlineAlerts().size == 2 }
        assertFalse(scan.isFinishing)
    }
}
