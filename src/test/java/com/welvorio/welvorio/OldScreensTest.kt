/*
 * Exercises the older com.welvorio.UI screens (the landing page, the barcode search and the
 * poor-connection page) against the AppTest server. Favorites are seeded through SharedPreference
 * and the landing page is launched. The tests then wait for Picasso to fill all four book buttons
 * by moving the main looper's clock, and tap each button to read which ISBN the started
 * BookActivity would open. The barcode flow is followed by hand through ScanActivity's result. The
 * default uncaught-exception handler is saved before each test and restored after it, because the
 * landing page replaces it.
 */
package com.welvorio.welvorio

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welvorio.Handlers.SharedPreference
import com.welvorio.Objects.Problem
import com.welvorio.Objects.TextBook
import com.welvorio.UI.Landing_Page
import com.welvorio.UI.PoorConnectionPage
import com.welvorio.UI.Search_Barcode
import com.welvorio.welvorio.models.SearchItem
import com.welvorio.welvorio.ui.activities.BookActivity
import com.welvorio.welvorio.ui.activities.BrowseSubjectsActivity
import com.welvorio.welvorio.ui.activities.ScanActivity
import com.welvorio.welvorio.ui.activities.SearchActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import com.welvorio.UI.R as UiR

@RunWith(RobolectricTestRunner::class)
class OldScreensTest : AppTest() {
    /**
     * These are the four cover buttons, in the order tapAll taps them; every expected ISBN list
     * below is written in this same order.
     */
    private val buttons = listOf(UiR.id.bookOne, UiR.id.bookTwo, UiR.id.bookThree, UiR.id.bookFour)
    /**
     * These are the ISBNs the buttons show when they are filled from the popular books, listed in
     * button order, not in numeric order.
     */
    private val popular = listOf("9781000000001", "9781000000003", "9781000000002", "9781000000004")
    private var testCrashHandler: Thread.UncaughtExceptionHandler? = null

    // Landing_Page installs a process-wide crash handler that ends the process; the test JVM keeps its own.
    @Before
    fun keepCrashHandler() {
        testCrashHandler = Thread.getDefaultUncaughtExceptionHandler()
    }

    @After
    fun restoreCrashHandler() = Thread.setDefaultUncaughtExceptionHandler(testCrashHandler)

    private fun landing() = launch(Landing_Page::class.java, Intent(app, Landing_Page::class.java)).get()

    private fun saveFavorites(vararg isbns: String) = isbns.forEach {
        // Each favorite gets a title built from its ISBN and a cover URL on the test server, so
        // Picasso has a real image to load.
        SharedPreference.addFavorite(app, TextBook("Book $it", it, "${server.baseUrl()}/images/cover11_300x400.png"))
    }

    /** Until all four buttons show a cover that Picasso loaded; the clock moves on for Picasso's batching delay. */
    private fun waitForCovers(page: Landing_Page) = waitUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // The drawable is matched by simple class name; a null or placeholder drawable keeps the
        // wait going.
        buttons.all { page.findViewById<ImageButton>(it).drawable?.javaClass?.simpleName == "PicassoDrawable" }
    }

    /** The ISBN of the book that the next started screen (BookActivity) opens. */
    private fun bookOpenedFrom(screen: android.app.Activity): String {
        val intent = nextStarted(screen)!!
        assertEquals(BookActivity::class.java.name, intent.component!!.className)
        // Unlike the home screen, these screens pass the book as a SearchItem under the
        // search-or-browse extra key.
        return SearchItem.deserialize(intent.getStringExtra("com.welvorio.welvorio.book.in.bundle.from.search.or.browse.activity")!!).isbn
    }

    /**
     * Each click is paired with reading its started intent before the next button is tapped, so
     * the result lists one ISBN per button in order.
     */
    private fun tapAll(page: Landing_Page) = buttons.map { page.findViewById<View>(it).performClick(); bookOpenedFrom(page) }

    @Test
    fun landingPageShowsTheSavedFavoritesAndOpensTheTappedOne() {
        saveFavorites("9781000000011", "9781000000012", "9781000000013", "9781000000014")
        val page = landing()
        waitForCovers(page)
        // The favorites come back in reverse order of saving: the last one saved (…14) fills
        // bookOne, and the first one saved (…11) fills bookFour.
        assertEquals(listOf("9781000000014", "9781000000013", "9781000000012", "9781000000011"), tapAll(page))
    }

    @Test
    fun withoutFavoritesLandingPageShowsAndSavesTheFirstFourPopularBooks() {
        // Starting adThreshold at 5 lets the wait below observe the landing page set it to 3 while
        // it loads the popular books.
        SharedPreference.adThreshold = 5
        val page = landing()
        waitForCovers(page)
        waitUntil { SharedPreference.adThreshold == 3 }
        assertEquals(popular, tapAll(page))
        // The popular books that are shown are also saved as favorites; they are compared as sets,
        // because the stored order is not checked.
        assertEquals(popular.toSet(), SharedPreference.loadFavorites(app).map { (it as TextBook).isbn }.toSet())
    }

    @Test
    fun bottomNavigationOpensSearchScanAndBrowseAndTheScannedIsbnOpensItsBook() {
        val page = landing()
        val nav = page.findViewById<BottomNavigationView>(UiR.id.navigation)
        // Selecting each item and reading its intent right away keeps the intents in menu order,
        // so opened[1] is the scan item's intent.
        val opened = listOf(UiR.id.menu_search, UiR.id.menu_scan, UiR.id.menu_browse).map {
            nav.selectedItemId = it
            nextStarted(page)!!
        }
        assertEquals(listOf(SearchActivity::class.java, Search_Barcode::class.java, BrowseSubjectsActivity::class.java).map { it.name },
                opened.map { it.component!!.className })

        val barcodeScreen = launch(Search_Barcode::class.java, opened[1]).get()
        // On launch the barcode screen asks ScanActivity for a result; the request is captured so
        // its intent and result can be replayed.
        val request = shadowOf(barcodeScreen).nextStartedActivityForResult
        assertEquals(ScanActivity::class.java.name, request.intent.component!!.className)
        val scanner = Robolectric.buildActivity(ScanActivity::class.java, request.intent).create().get()
        // The scanner is built outside a normal start, so its shadow is told which activity called
        // it.
        shadowOf(scanner).setCallingActivity(ComponentName(app, Search_Barcode::class.java))
        scanner.onBarcodeDetected(Barcode().apply { rawValue = "9781000000003" })
        assertTrue(scanner.isFinishing)

        // The scanner's result code and intent are delivered back to the barcode screen as its
        // activity result; the screen must then open that ISBN's book and finish.
        shadowOf(barcodeScreen).receiveResult(request.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        assertEquals("9781000000003", bookOpenedFrom(barcodeScreen))
        assertTrue(barcodeScreen.isFinishing)
    }

    @Test
    fun poorConnectionPageButtonOpensLandingPage() {
        val page = launch(PoorConnectionPage::class.java, Intent(app, PoorConnectionPage::class.java)).get()
        page.findViewById<View>(UiR.id.error_back_button).performClick()
        assertEquals(Landing_Page::class.java.name, nextStarted(page)!!.component!!.className)
    }

    @Test
    fun aServerErrorOpensThePoorConnectionPage() {
        // failNext on the popular-books path makes the landing page's first load fail.
        server.failNext("most-popular-textbooks/")
        val page = landing()
        // The loading dialog is taken before the failure arrives, so the test can later check that
        // it gets dismissed.
        val loading = ShadowAlertDialog.getLatestAlertDialog()!!
        waitUntil { shadowOf(page).peekNextStartedActivity() != null }
        assertEquals(PoorConnectionPage::class.java.name, nextStarted(page)!!.component!!.className)
        // After the failure no book button has a click listener, so a tap cannot open a book.
        assertTrue(buttons.none { page.findViewById<View>(it).hasOnClickListeners() })
        waitUntil { !loading.isShowing }
    }

    @Test
    fun aProblemPutIntoAnIntentClaimsNoFileDescriptors() {
        // From ten Problems that differ only in their first field ("0" to "9"), this picks the
        // first one whose hashCode is odd; first throws if none of the ten is odd.
        val oddHash = (0..9).map { Problem("$it", "1", "", "0") }.first { it.hashCode() % 2 != 0 }
        assertFalse(Intent().putExtra("problem", oddHash).hasFileDescriptors())
    }

    @Test
    fun withFewerThanFourFavoritesLandingPageFillsFromThePopularBooks() {
        // With only two favorites the page does not mix them in: all four buttons show the popular
        // ISBNs, in the same order as with no favorites.
        saveFavorites("9781000000011", "9781000000012")
        val page = landing()
        waitForCovers(page)
        assertEquals(popular, tapAll(page))
    }
}
