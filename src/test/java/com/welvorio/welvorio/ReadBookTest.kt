/*
 * Robolectric tests that drive the book screens against the test server the way a user would: open
 * a book from Home or Search, go from the contents to a section, move between pages, open
 * exercises, and reach the pay wall, the cheat sheet, the rating, comments and zoom screens, and
 * error dialogs. The private helpers wrap each user action and then wait until the screen has
 * settled, which usually means the progress HUD is hidden or the expected fragment or row is
 * present. Only after that do the tests assert on the texts or on the next started intent.
 * `launch`, `waitUntil`, `nextStarted`, `texts`, `signIn` and `background` are inherited from
 * AppTest.
 */
package com.welvorio.welvorio

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.models.SearchItem
import com.welvorio.welvorio.persistence.dao.BookDao
import com.welvorio.welvorio.persistence.entity.BookEntity
import com.welvorio.welvorio.ui.activities.BookActivity
import com.welvorio.welvorio.ui.activities.CheatSheetActivity
import com.welvorio.welvorio.ui.activities.CommentsActivity
import com.welvorio.welvorio.ui.activities.ExerciseDetailActivity
import com.welvorio.welvorio.ui.activities.HomeActivity
import com.welvorio.welvorio.ui.activities.PinchToZoomActivity
import com.welvorio.welvorio.ui.activities.PayWallActivity
import com.welvorio.welvorio.ui.activities.PayWallActivity.PayWallInflaterMode
import com.welvorio.welvorio.ui.activities.RatingActivity
import com.welvorio.welvorio.ui.activities.SearchActivity
import com.welvorio.welvorio.ui.fragments.AnswersOnlyFragment
import com.welvorio.welvorio.ui.fragments.ExerciseDetailFragment
import com.welvorio.welvorio.ui.fragments.TableOfContentFragment
import com.welvorio.welvorio.ui.viewholders.ExerciseSolutionStepViewHolder
import com.welvorio.welvorio.ui.viewholders.ExerciseSolutionViewHolder
import com.welvorio.welvorio.ui.views.LockedSheeterView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/**
 * Runs on Robolectric, so activities, views and the main looper are simulated in the JVM, and each
 * started intent can be read back with `nextStarted`.
 */
@RunWith(RobolectricTestRunner::class)
class ReadBookTest : AppTest() {
    /**
     * A getter, not a stored value, so each use asks Koin for whatever RemoteApi instance is
     * registered at that moment.
     */
    private val api get() = KoinJavaComponent.get(RemoteApi::class.java)


    /** The intent Search and Browse send for a picked book (a search item, fetched by ISBN). */
    private fun fromSearch(isbn: String) = Intent(app, BookActivity::class.java)
        .putExtra("com.welvorio.welvorio.book.in.bundle.from.search.or.browse.activity", SearchItem("", isbn, "").serializing())
        .putExtra("com.welvorio.welvorio.activity.needing.to.invoke.book.activity", SearchActivity::class.java.name)

    /**
     * The fragment currently in the book's frame layout, or null before one has been added.
     */
    private fun BookActivity.fragment() = supportFragmentManager.findFragmentById(R.id.activity_book_frameLayout)

    /**
     * Returns only once the table of contents is shown, so every test that opens a book starts
     * from the contents.
     */
    private fun book(isbn: String): BookActivity =
        launch(BookActivity::class.java, fromSearch(isbn)).get().also { b -> waitUntil { b.fragment() is TableOfContentFragment } }

    /**
     * Rows are bound asynchronously, so the helper first waits for the holder at `position`;
     * clicking without that wait would fail on the `!!`.
     */
    private fun tap(activity: Activity, listId: Int, position: Int) {
        waitUntil { activity.findViewById<RecyclerView?>(listId)?.findViewHolderForAdapterPosition(position) != null }
        activity.findViewById<RecyclerView>(listId).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // The condition holds at once; the call only lets `waitUntil` do its work once after the
        // click before the caller goes on.
        waitUntil { true }
    }

    /**
     * Position is the row in the contents list: in these tests 0 is "1.1 The Idea of a Limit" and
     * 2 is "2.1 Rates of Change".
     */
    private fun section(book: BookActivity, position: Int) {
        tap(book, R.id.fragment_chapter_section_recyclerView, position)
        // Waiting for both the answers fragment and a hidden HUD means the section's page has
        // loaded, not just that the fragment swapped.
        waitUntil { book.fragment() is AnswersOnlyFragment && !book.isProgressHudShowing() }
    }

    /**
     * Focuses the header field, sets the text and fires IME_ACTION_DONE, as the keyboard's Done
     * key would; a text change alone does not submit it.
     */
    private fun typePage(book: BookActivity, name: String) {
        book.findViewById<EditText>(R.id.book_detail_header_view_pageNumberEditText).apply {
            requestFocus()
            setText(name)
            onEditorAction(EditorInfo.IME_ACTION_DONE)
        }
        waitUntil { !book.isProgressHudShowing() }
    }

    private fun press(book: BookActivity, buttonId: Int) {
        book.findViewById<View>(buttonId).performClick()
        waitUntil { !book.isProgressHudShowing() }
    }

    /**
     * The page the header shows, read back as plain text such as "45".
     */
    private fun shownPage(book: BookActivity) = book.findViewById<EditText>(R.id.book_detail_header_view_pageNumberEditText).text.toString()

    /**
     * Fails the test unless the intent targets PayWallActivity, then returns its mode extra, or
     * null if the extra is absent.
     */
    private fun payWallMode(intent: Intent?): PayWallInflaterMode? {
        assertEquals(PayWallActivity::class.java.name, intent!!.component!!.className)
        return intent.getParcelableExtra("com.welvorio.welvorio.pay.wall.intent.key")
    }

    private fun cheatSheet(book: BookActivity): Intent? {
        // A depth-first search of the view tree that returns the first LockedSheeterView it finds;
        // the `!!` on the next line fails the test if there is none.
        fun find(v: View): View? = v as? LockedSheeterView ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(book.window.decorView)!!.performClick()
        // The intent the click started: a pay wall or CheatSheetActivity, depending on the
        // signed-in account.
        return nextStarted(book)
    }

    /** The intent BookActivity sends for an exercise: the tapped exercise and its group. */
    private fun detailIntent(pageId: Int, index: Int): Intent {
        // Runs on a background thread and blocks for the page's exercise object, taking its first
        // group; `index` selects the exercise in that group, so (1001, 1) is the second exercise
        // on page 1001.
        val group = background { api.getExerciseObject(pageId).blockingFirst().value!!.groups.first() }
        return Intent(app, ExerciseDetailActivity::class.java)
            .putExtra("com.welvorio.welvorio.exercise.detail.activity.focus.exercise", group.exercises!![index])
            .putExtra("com.welvorio.welvorio.exercise.detail.activity.exercise.group", group)
    }

    private fun shownSolutions(detail: ExerciseDetailActivity): RecyclerView {
        // The pager can hold several ExerciseDetailFragments at once, so the wait looks for the
        // resumed one that already has at least one row.
        waitUntil { detail.supportFragmentManager.fragments.any { it is ExerciseDetailFragment && it.isResumed && it.recyclerView.adapter?.itemCount ?: 0 > 0 } }
        return detail.supportFragmentManager.fragments.filterIsInstance<ExerciseDetailFragment>().first { it.isResumed }.recyclerView
    }

    /**
     * The adapter's view type for each position, in order; an adapter with no rows gives an empty
     * list.
     */
    private fun rowTypes(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemViewType(it) }


    /**
     * The book is fetched from the server and inserted into the DAO first, so Home lists it as its
     * first row.
     */
    @Test
    fun aSavedBookFromHomeShowsItsHeaderAndContentsAndBackOpensANewHome() {
        val saved = background { api.fetchBook("9781000000001").blockingFirst() }
        background { KoinJavaComponent.get(BookDao::class.java).insert(BookEntity.compose(saved)) }
        val home = launch(HomeActivity::class.java).get()
        tap(home, R.id.recycler_view, 0)
        // Relaunches BookActivity with the intent Home started, so the test opens it exactly as
        // the tap asked.
        val screen = launch(BookActivity::class.java, nextStarted(home))
        val book = screen.get()
        waitUntil { book.fragment() is TableOfContentFragment }

        // Rows that show only "-" are dropped before comparing, and the header is followed by the
        // three contents rows.
        assertEquals(listOf("CALCULUS: EARLY STEPS", "ISBN: 9781000000001", "GET ONE-SHEETER", "Chapter / Section",
                "1.1 The Idea of a Limit", "1.2 Computing Limits", "2.1 Rates of Change"), texts(book).filter { it != "-" })
        // Back from a book opened from Home starts a fresh HomeActivity and finishes this one.
        book.onBackPressed()
        assertEquals(HomeActivity::class.java.name, nextStarted(book)!!.component!!.className)
        assertTrue(book.isFinishing)
        screen.destroy()
        // After destroy the activity must no longer be registered on the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(book))
    }

    @Test
    fun aBookFromSearchIsFetchedByIsbnSavedForHomeAndBookmarkedWhenSignedIn() {
        signIn("known@example.com", "secret1")
        val book = book("9781000000003")
        waitUntil { texts(book).containsAll(listOf("ELEMENTARY ALGEBRA", "ISBN: 9781000000003", "1.1 Variables and Expressions")) }

        // Opening a book from search stores it locally, so Home can list it later; the test polls
        // until that row appears.
        waitUntil { background { KoinJavaComponent.get(BookDao::class.java).getAll() }.any { it.isbn == "9781000000003" } }
        val token = background { accounts.getJwtAuthorizationToken().blockingFirst() }
        // For a signed-in user the book also appears among the server bookmarks for the account's
        // token.
        waitUntil { background { api.getBookmarks(token).blockingFirst() }.second.any { it.isbn == "9781000000003" } }
        book.onBackPressed()
        // A book opened from search starts nothing on back; it only finishes.
        assertNull(nextStarted(book))
        assertTrue(book.isFinishing)
    }

    @Test
    fun aSectionShowsItsExercisesByGroupAndBackReturnsToTheContents() {
        val book = book("9781000000001")
        section(book, 2)
        // The section "2.1 Rates of Change" opens at page 45.
        assertEquals("45", shownPage(book))
        waitUntil { texts(book).containsAll(listOf("2.1 Rates of Change", "Exercises", "1", "v = 6 m/s", "1 answ", "Review")) }

        // Back from a section returns to the contents inside the same activity, and the header
        // title still appears only once.
        book.onBackPressed()
        waitUntil { book.fragment() is TableOfContentFragment }
        waitUntil { "1.1 The Idea of a Limit" in texts(book) }
        assertEquals(1, texts(book).count { it == "CALCULUS: EARLY STEPS" })
        assertTrue(!book.isFinishing)
    }

    @Test
    fun aTypedPageNumberAndPrevAndNextShowThatPage() {
        val book = book("9781000000001")
        section(book, 0)
        typePage(book, "45")
        assertEquals("45", shownPage(book))
        waitUntil { "v = 6 m/s" in texts(book) }

        // Starting from page 45, Prev goes to 20 and Next goes back to 45, so the pages with
        // exercises in between are 20 and 45.
        press(book, R.id.book_detail_header_view_prevPageButton)
        assertEquals("20", shownPage(book))
        press(book, R.id.book_detail_header_view_nextPageButton)
        assertEquals("45", shownPage(book))
        // Page 46 has no exercises: the screen stays on page 45, and a later step still works.
        press(book, R.id.book_detail_header_view_nextPageButton)
        assertEquals("45", shownPage(book))
        press(book, R.id.book_detail_header_view_prevPageButton)
        assertEquals("20", shownPage(book))
    }

    @Test
    fun aPageNumberTheBookLacksGoesToTheClosestPage() {
        val book = book("9781000000001")
        section(book, 2)
        // 30 is not a page: 20 is 10 away and 45 is 15 away, so 20 is shown.
        typePage(book, "30")
        assertEquals("20", shownPage(book))
        // 44 is one away from 45 and 24 away from 20, so 45 is shown.
        typePage(book, "44")
        assertEquals("45", shownPage(book))
        // Roman numerals are accepted: "xii" is read as 12.
        typePage(book, "xii")
        assertEquals("12", shownPage(book))
    }

    @Test
    fun anExerciseOpensItsDetailUnlessThePremiumBookNeedsCollege() {
        val free = book("9781000000001")
        section(free, 0)
        // The third row of the exercise list opens the exercise at index 1 of page 1001's first
        // group, with the same extras BookActivity builds.
        tap(free, R.id.fragment_exercise_recyclerView, 2)
        val detail = nextStarted(free)!!
        val expected = detailIntent(1001, 1)
        assertEquals(ExerciseDetailActivity::class.java.name, detail.component!!.className)
        listOf("focus.exercise", "exercise.group").map { "com.welvorio.welvorio.exercise.detail.activity.$it" }.forEach {
            assertEquals(expected.getParcelableExtra<Parcelable>(it), detail.getParcelableExtra<Parcelable>(it))
        }

        // The premium book shows its badges on the contents, and without an account both the cheat
        // sheet and an exercise lead to the college pay wall.
        val premium = book("9781000000002")
        waitUntil { texts(premium).containsAll(listOf("Premium content", "Expert verified")) }
        assertEquals(PayWallInflaterMode.BUILD_PAY_WALL_FROM_COLLEGE_CONTENT, payWallMode(cheatSheet(premium)))
        section(premium, 0)
        tap(premium, R.id.fragment_exercise_recyclerView, 1)
        assertEquals(PayWallInflaterMode.BUILD_PAY_WALL_FROM_COLLEGE_CONTENT, payWallMode(nextStarted(premium)))

        // A college account gets the exercise detail and the cheat sheet, which carries the book's
        // ISBN and cover image URL.
        signIn("college@example.com", "secret3")
        val paid = book("9781000000002")
        section(paid, 0)
        tap(paid, R.id.fragment_exercise_recyclerView, 1)
        assertEquals(ExerciseDetailActivity::class.java.name, nextStarted(paid)!!.component!!.className)
        val sheet = cheatSheet(paid)!!
        assertEquals(CheatSheetActivity::class.java.name, sheet.component!!.className)
        assertEquals("9781000000002", sheet.getStringExtra("com.welvorio.welvorio.cheat.sheet.book.isbn"))
        assertTrue(sheet.getStringExtra("com.welvorio.welvorio.cheat.sheet.book.image.url")!!.endsWith("/images/cover2_150x200.png"))
    }

    @Test
    fun theCheatSheetOfABookNeedsHighSchoolPlus() {
        // Without an account, the first book's cheat sheet opens the high-school pay wall in its
        // no-ads mode; a subscriber gets the sheet itself.
        assertEquals(PayWallInflaterMode.BUILD_PAY_WALL_FROM_HIGH_SCHOOL_CONTENT_NO_ADS, payWallMode(cheatSheet(book("9781000000001"))))
        signIn("subscriber@example.com", "secret2")
        assertEquals(CheatSheetActivity::class.java.name, cheatSheet(book("9781000000001"))!!.component!!.className)
    }

    @Test
    fun theExerciseDetailPagesTheExercisesAndListsTheSolutions() {
        // The detail screen opens on the tapped exercise: index 1 of the group's 3 exercises.
        val detail = launch(ExerciseDetailActivity::class.java, detailIntent(1001, 1)).get()
        val pager = detail.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(1, pager.currentItem)
        assertEquals(3, pager.adapter!!.count)
        val solutions = shownSolutions(detail)
        // Position 1 of the solutions list is the solution row whose rating and comment boxes are
        // used below.
        waitUntil { solutions.findViewHolderForAdapterPosition(1) != null }
        assertEquals("Calculus: Early Steps", detail.supportActionBar!!.title)
        val shown = visibleTexts(solutions.parent as View)
        assertTrue(shown.toString(), shown.containsAll(listOf("1.1 The Idea of a Limit", "12", "2", "MAYA TRAN", "4.0", "1",
                "The left and right limits differ: -1 and 1.", "The limit does not exist.")))

        val solution = solutions.findViewHolderForAdapterPosition(1)!!.itemView
        solution.findViewById<View>(R.id.ratingBoxId).performClick()
        val rating = nextStarted(detail)!!
        assertEquals(RatingActivity::class.java.name, rating.component!!.className)
        // The rating screen gets that solution's id, 3002, and its current rating, 4.0.
        assertEquals(3002, rating.getIntExtra("com.welvorio.welvorio.rating.activity.solution_id.arg", 0))
        assertEquals(4.0, rating.getDoubleExtra("com.welvorio.welvorio.rating.activity.rating.arg", 0.0), 0.0)
        // Lets `waitUntil` run once between the two clicks, so the rating intent is taken before
        // the comments click starts another.
        waitUntil { true }
        solution.findViewById<View>(R.id.commentBoxId).performClick()
        val comments = nextStarted(detail)!!
        assertEquals(CommentsActivity::class.java.name, comments.component!!.className)
        assertEquals(3002, comments.getIntExtra("com.welvorio.welvorio.comments.activity.solution_id.args", 0))

        // The third exercise has no solutions, so its page shows the no-content layout rather than
        // a list.
        pager.currentItem = 2
        waitUntil { detail.supportFragmentManager.fragments.any { it is ExerciseDetailFragment && it.isResumed && it.noContentLayout.visibility == View.VISIBLE } }
    }

    @Test
    fun adRowsGoAroundTheFirstSolutionOnlyForAUserWithoutSubscription() {
        val free = launch(ExerciseDetailActivity::class.java, detailIntent(1001, 1)).get()
        // For a free user, the two solution rows (type 3) gain one row before the first solution
        // and one after it; a subscriber gets the solution rows only.
        assertEquals(listOf(2, 3, 1, 3), rowTypes(shownSolutions(free)))
        signIn("subscriber@example.com", "secret2")
        val paid = launch(ExerciseDetailActivity::class.java, detailIntent(1001, 1)).get()
        assertEquals(listOf(3, 3), rowTypes(shownSolutions(paid)))
    }

    @Test
    fun aStepImageOpensPinchToZoomWhichShowsTheLargeImage() {
        val detail = launch(ExerciseDetailActivity::class.java, detailIntent(1001, 0)).get()
        val solutions = shownSolutions(detail)
        waitUntil { solutions.findViewHolderForAdapterPosition(1) != null }
        // Each solution row holds its own list of steps; step 1's LaTeX image is the one that
        // opens zoom.
        val steps = (solutions.findViewHolderForAdapterPosition(1) as ExerciseSolutionViewHolder).recyclerView
        waitUntil { steps.findViewHolderForAdapterPosition(1) != null }
        (steps.findViewHolderForAdapterPosition(1) as ExerciseSolutionStepViewHolder).latexImageView.performClick()
        val zoom = nextStarted(detail)!!
        assertEquals(PinchToZoomActivity::class.java.name, zoom.component!!.className)
        // Zoom is handed the large rendering of the step image from the test server.
        assertEquals("${server.baseUrl()}/images/c3001-large_640x160.png", zoom.getStringExtra("com.welvorio.welvorio.solution.image.url.to.pinch.into"))

        // The zoom screen is then launched with that intent, and the test polls until the
        // 640-pixel-wide bitmap has loaded.
        val screen = launch(PinchToZoomActivity::class.java, zoom).get()
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) // Picasso's batching delay
            (screen.imageView.drawable as? BitmapDrawable)?.bitmap?.width == 640
        }
    }

    /**
     * Shows each page of the pager in turn, as a swipe does, giving the counter time to count it: a count is published 1.5 s
     * after the page's view, and the next page must not start from the count before it, even on a slow run.
     */
    private fun viewPages(detail: ExerciseDetailActivity, pages: IntRange) = pages.forEach { page ->
        detail.findViewById<ViewPager>(R.id.viewPager).currentItem = page
        // Waiting for the solutions means the page's view exists before the time window starts.
        shownSolutions(detail)
        // 3000 ms, twice the 1.5 s delay, so the count has been published even on a slow run
        // before the next page is shown.
        val end = System.currentTimeMillis() + 3000
        waitUntil { System.currentTimeMillis() > end }
    }

    /**
     * Takes every intent started so far; each must be a pay wall, and an empty list means none
     * opened.
     */
    private fun payWalls(detail: Activity) = generateSequence { nextStarted(detail) }.map { payWallMode(it) }.toList()

    @Test
    fun theViewCounterOpensThePayWallAtTheThirdSolutionThenAtTheFourthOnTheNextScreen() {
        val first: ActivityController<ExerciseDetailActivity> = launch(ExerciseDetailActivity::class.java, detailIntent(1201, 0))
        // Viewing two solutions opens nothing; the third opens the high-school pay wall.
        viewPages(first.get(), 0..1)
        assertEquals(listOf<PayWallInflaterMode>(), payWalls(first.get()))
        viewPages(first.get(), 2..2)
        // The pay wall starts only after the delayed count, so the test polls for it before
        // reading.
        waitUntil { shadowOf(first.get()).peekNextStartedActivity() != null }
        assertEquals(listOf(PayWallInflaterMode.BUILD_PAY_WALL_FROM_HIGH_SCHOOL_CONTENT), payWalls(first.get()))
        first.pause().stop().destroy()

        // On a new screen the limit moves up: three solutions open nothing, and the fourth opens
        // the pay wall.
        val next = launch(ExerciseDetailActivity::class.java, detailIntent(1201, 0))
        viewPages(next.get(), 0..2)
        assertEquals(listOf<PayWallInflaterMode>(), payWalls(next.get()))
        viewPages(next.get(), 3..3)
        waitUntil { shadowOf(next.get()).peekNextStartedActivity() != null }
        assertEquals(listOf(PayWallInflaterMode.BUILD_PAY_WALL_FROM_HIGH_SCHOOL_CONTENT), payWalls(next.get()))
    }

    @Test
    fun serverErrorsAreShown() {
        // An unknown ISBN makes the server answer with an error, which is shown in a dialog.
        launch(BookActivity::class.java, fromSearch("9781000000099"))
        waitUntil { dialogText() != null }
        assertEquals("Error: Could not find any resources for this particular request, please try again.", dialogText())

        val book = book("9781000000001")
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        // Only the next request to this path fails, so the section tap shows the error and the
        // screen stays on the contents.
        server.failNext("/page/1001")
        tap(book, R.id.fragment_chapter_section_recyclerView, 0)
        waitUntil { dialogText() != null && !book.isProgressHudShowing() }
        assertEquals("Error: java.lang.IllegalStateException: the test asked this request to fail", dialogText())
        assertTrue(book.fragment() is TableOfContentFragment)

        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        // Here it is the exercise request that fails, so the detail screen shows the same error
        // dialog.
        server.failNext("/exercise/2002")
        launch(ExerciseDetailActivity::class.java, detailIntent(1001, 1))
        waitUntil { dialogText() != null }
        assertEquals("Error: java.lang.IllegalStateException: the test asked this request to fail", dialogText())
    }
}
