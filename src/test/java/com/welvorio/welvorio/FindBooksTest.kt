package com.welvorio.welvorio

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class FindBooksTest : AppTest() {

    /** Home's bottom navigation item opens the screen: the intent it sends. */
    private fun fromHome(itemId: Int, screen: Class<out Activity>): Intent {
        val home = launch(HomeActivity::class.java).get()
        home.findViewById<BottomNavigationView>(R.id.activity_home_bottom_navigationView).selectedItemId = itemId
        val intent = nextStarted(home)!!
        assertEquals(screen.name, intent.component!!.className)
        return intent
    }

    private fun list(activity: Activity, id: Int = R.id.recyclerView) = activity.findViewById<RecyclerView>(id)

    private fun tapRow(activity: Activity, text: String, id: Int = R.id.recyclerView) = list(activity, id).let { rows ->
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { text in visibleTexts(it) }.performClick()
    }

    private fun bookIntent(activity: Activity, key: String): String {
        val intent = nextStarted(activity)!!
        assertEquals(BookActivity::class.java.name, intent.component!!.className)
        return intent.getStringExtra("com.welvorio.welvorio.book.in.bundle.from.$key")!!
    }

    private fun alert(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }

    private fun alertText(): String? = alert()?.let { "${shadowOf(it).title}: ${shadowOf(it).message}" }

    /** Lets the screens' two-second connection polls report the current state. */
    private fun settle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        waitUntil { System.currentTimeMillis() > end }
    }

    private fun goOffline() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    private fun subject(id: Int, name: String) = Intent(app, BrowseSpecificSubjectActivity::class.java)
        .putExtra("com.welvorio.welvorio.Browse.specific.subject.activity.args1", id)
        .putExtra("com.welvorio.welvorio.Browse.specific.subject.activity.args2", name)

    private fun scan(): ScanActivity {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val scan = launch(ScanActivity::class.java, fromHome(R.id.bottom_navigation_view_action_scan, ScanActivity::class.java)).get()
        // Play services' barcode detector is not operational here: the screen says so in its own dialog.
        assertEquals("Update Required: " + app.getString(R.string.SCAN_GOOGLE_PLAY_SERVICE_PROMPT), alertText())
        alert()!!.dismiss()
        settle()
        return scan
    }

    /** The detector's thread hands the screen's listener a detected ISBN barcode. */
    private fun detect(scan: ScanActivity, isbn: String) =
        background { scan.onBarcodeDetected(Barcode().apply { rawValue = isbn; displayValue = isbn; format = Barcode.EAN_13 }) }

    @Test
    fun searchListsTheHitsAndATapOpensTheBook() {
        val search = launch(SearchActivity::class.java, fromHome(R.id.bottom_navigation_view_action_search, SearchActivity::class.java)).get()

        search.findViewById<SearchView>(R.id.searchView).setQuery("algebra 1", false)
        waitUntil { list(search).adapter?.itemCount == 1 }
        assertTrue(texts(search).containsAll(listOf("Algebra 1", "ISBN: 9781000000008")))
        tapRow(search, "Algebra 1")

        val item = SearchItem.deserialize(bookIntent(search, "search.or.browse.activity"))
        assertEquals(SearchItem("Algebra 1", "9781000000008", "https://localhost:8443/images/cover8_200x266.png"), item)
    }

    @Test
    fun browseListsTheSubjectsAndAChildOpensItsBooks() {
        val browse = launch(BrowseSubjectsActivity::class.java, fromHome(R.id.bottom_navigation_view_action_browse, BrowseSubjectsActivity::class.java)).get()
        waitUntil { texts(browse).containsAll(listOf("BUSINESS", "Accounting", "MATHEMATICS", "Algebra", "Calculus", "Statistics")) }
        tapRow(browse, "Calculus", R.id.recycler_view)

        val intent = nextStarted(browse)!!
        assertEquals(BrowseSpecificSubjectActivity::class.java.name, intent.component!!.className)
        val calculus = launch(BrowseSpecificSubjectActivity::class.java, intent).get()
        // Fewer than 10 books: all of them show.
        waitUntil { list(calculus).adapter?.itemCount == 2 }
        assertTrue(texts(calculus).containsAll(listOf("Algebra and Trigonometry", "Calculus: Early Steps")))
        tapRow(calculus, "Calculus: Early Steps")
        assertEquals("9781000000001", SearchItem.deserialize(bookIntent(calculus, "search.or.browse.activity")).isbn)
    }

    @Test
    fun aSubjectsBooksComeInPagesOfTenAndTheFieldFiltersThem() {
        val algebra = launch(BrowseSpecificSubjectActivity::class.java, subject(11, "algebra")).get()
        waitUntil { list(algebra).adapter?.itemCount == 10 }
        assertEquals("Search Algebra  Books", algebra.findViewById<SearchView>(R.id.searchView).queryHint)
        settle(500)

        list(algebra).scrollToPosition(9)
        waitUntil { list(algebra).adapter?.itemCount == 13 }

        algebra.findViewById<SearchView>(R.id.searchView).setQuery("LINEAR", false)
        waitUntil { list(algebra).adapter?.itemCount == 1 }
        assertTrue("Linear Algebra Basics" in texts(algebra))
    }

    @Test
    fun aScannedKnownIsbnOpensTheBook() {
        val scan = scan()
        detect(scan, "9781000000003")

        waitUntil { scan.isFinishing }
        val book = Book.deserialize(bookIntent(scan, "scan.activity"))
        assertEquals("9781000000003" to "Elementary Algebra", book.isbn to book.title)
    }

    @Test
    fun aScannedUnknownIsbnAlertsAndRequestsTheBookThenRetries() {
        val api = KoinJavaComponent.get(RemoteApi::class.java)
        val accounts = KoinJavaComponent.get(AccountManager::class.java)
        launch(HomeActivity::class.java)
        background { accounts.syncUserData(api.signIn("subscriber@example.com", "secret2").blockingFirst()).blockingFirst() }
        val scan = scan()
        // The banner stays hidden for a subscriber.
        assertEquals(View.GONE, scan.findViewById<View>(R.id.activity_scan_ad_container).visibility)

        detect(scan, "9780000000000")
        waitUntil { alert() != null }
        assertTrue(alertText()!!.startsWith("Oh No!: Your book isn't on"))
        waitUntil { server.feedbackPosts().isNotEmpty() }
        val request = server.feedbackPosts().single()
        println(request)
        assertEquals("9780000000000", request["isbn"])

        // Retry restarts the preview: here that is the Play services check, answered by its dialog.
        alert()!!.dismiss()
        waitUntil { alertText()?.startsWith("Update Required") == true }
    }

    @Test
    fun emptyResults() {
        val search = launch(SearchActivity::class.java).get()
        search.findViewById<SearchView>(R.id.searchView).setQuery("zoology", false)
        settle(1500)
        assertEquals(0, list(search).adapter?.itemCount ?: 0)
    }

    @Test
    fun serverError() {
        val unknown = launch(BrowseSpecificSubjectActivity::class.java, subject(99, "nothing")).get()
        waitUntil { alert() != null }
        println(alertText())
    }

    @Test
    fun offlineViews() {
        goOffline()
        val search = launch(SearchActivity::class.java).get()
        settle()
        println(texts(search))
        assertEquals(1, search.findViewById<View>(R.id.parent_layout).let { it as android.view.ViewGroup }.let { g -> (0 until g.childCount).count { g.getChildAt(it) is NetworkView } })
    }
}
