/*
 * Drives the comments list, comment composer, rating and cheat sheet screens in Robolectric
 * against the local server, checking both the texts shown and what the server stores. Helpers
 * build each screen's intent with the extra keys it reads, tap with a looper pass, and read the
 * latest dialog's message. Tests either sign in through the app's path or leave the anonymous user
 * before launching. Calling server.reset() mid-test makes the server forget the session, so the
 * next authenticated request is refused and the error dialog can be checked.
 */
package com.welvorio.welvorio

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.auth.CommentsPresenter
import com.welvorio.welvorio.auth.RatingViewModel
import com.welvorio.welvorio.models.Exercise
import com.welvorio.welvorio.models.ExerciseGroup
import com.welvorio.welvorio.ui.activities.AuthenticationActivity
import com.welvorio.welvorio.ui.activities.CheatSheetActivity
import com.welvorio.welvorio.ui.activities.CommentsActivity
import com.welvorio.welvorio.ui.activities.ComposeCommentActivity
import com.welvorio.welvorio.ui.activities.ExerciseDetailActivity
import com.welvorio.welvorio.ui.activities.RatingActivity
import com.welvorio.welvorio.ui.fragments.NoContentEmptyStateFragment
import com.welvorio.welvorio.ui.views.MathJaxView
import com.willy.ratingbar.ScaleRatingBar
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class CommentsRatingCheatSheetTest : AppTest() {

    /**
     * Resolved on each use from the current test's Koin graph.
     */
    private val api get() = KoinJavaComponent.get(RemoteApi::class.java)

    /**
     * Credentials the test server accepts; the user becomes the app's signed-in user.
     */
    private fun signIn() = signIn("known@example.com", "secret1")

    /** A tap, then the main looper runs (ButterKnife's debounced buttons take the next tap only after it). */
    private fun tap(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Unlike shownDialog, this reads the latest dialog even after it is dismissed, so it can match
     * a message that is no longer showing.
     */
    private fun dialogMessage(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    /**
     * Returns the controller, not the activity, so a test can drive the lifecycle later, as the
     * post test does when it returns from the composer.
     */
    private fun comments(solutionId: Int) = launch(CommentsActivity::class.java,
            Intent(app, CommentsActivity::class.java).putExtra("com.welvorio.welvorio.comments.activity.solution_id.args", solutionId))

    /**
     * A null average starts the screen with no rating shown.
     */
    private fun rating(solutionId: Int, average: Double?) = launch(RatingActivity::class.java, Intent(app, RatingActivity::class.java)
            .putExtra("com.welvorio.welvorio.rating.activity.solution_id.arg", solutionId)
            .putExtra("com.welvorio.welvorio.rating.activity.rating.arg", average)).get()

    private fun compose(comments: CommentsActivity): Pair<Intent, ComposeCommentActivity> {
        // The + button is tapped only once the presenter reports it is ready.
        waitUntil { ViewModelProvider(comments).get(CommentsPresenter::class.java).isReady() }
        tap(comments.findViewById<View>(R.id.addCommentButton))
        // nextStarted takes the intent off the shadow's queue, so it is read once and returned for
        // the caller's checks.
        val intent = nextStarted(comments)!!
        assertEquals(ComposeCommentActivity::class.java.name, intent.component!!.className)
        return intent to launch(ComposeCommentActivity::class.java, intent).get()
    }

    private fun submit(screen: ComposeCommentActivity, text: String) {
        screen.composeEditText.setText(text)
        tap(screen.findViewById<View>(R.id.submitButton))
    }

    /**
     * Reads the server's stored comments for a solution directly, bypassing the app, to check what
     * a post really stored.
     */
    private fun serverComments(solutionId: Int) =
            JSONObject(URL("https://standin.localhost:8443/api/v4/comment/solution/$solutionId").readText()).getJSONArray("objects")

    @Test
    fun commentsListAuthorDateAndTextWithLatexInMathJaxAndPlusSendsASignedOutUserToSignIn() {
        // The second element of the sign-in pair is the token used to post the LaTeX comment
        // directly through the API.
        val token = background { api.signIn("known@example.com", "secret1").blockingFirst().second }
        background { api.postComment(3001, "\$x^2 + 1\$", token).blockingFirst() }
        // The comment is posted as a signed-in user, but the screen is then viewed by the
        // anonymous user.
        signedOut()
        val screen = comments(3001).get()
        // Author names and the date show in capitals, and the comment texts show as written.
        waitUntil { texts(screen).containsAll(listOf("COMMENTS", "KIM NOWAK", "MAR 3, 2021", "SAM REYES", "Nice use of the table of values.", "Thanks, this made it clear.")) }

        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // The third row may sit below the screen's fold: the list is scrolled to it first.
        waitUntil { list.scrollToPosition(2); list.findViewHolderForAdapterPosition(2) != null }
        val latex = list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<MathJaxView>(R.id.mathJaxView)
        assertEquals(View.VISIBLE, latex.visibility)
        // The HTML is loaded with the asset base URL, so the relative mathjax script path resolves
        // inside the app's assets.
        val page = shadowOf(latex).lastLoadDataWithBaseURL
        assertEquals("file:///android_asset/", page.baseUrl)
        assertTrue(page.data.contains("\$x^2 + 1\$") && page.data.contains("src=\"mathjax/MathJax.js?config=TeX-AMS-MML_HTMLorMML-full.js\""))
        // Opening each file throws if any of these MathJax assets is missing from the app.
        listOf("mathjax/MathJax.js", "mathjax/config/TeX-AMS-MML_HTMLorMML-full.js", "mathjax/jax/output/HTML-CSS/fonts/TeX/fontdata.js",
                "mathjax/fonts/HTML-CSS/TeX/woff/MathJax_Main-Regular.woff").forEach { app.assets.open(it).close() }

        tap(screen.findViewById<View>(R.id.addCommentButton))
        // A signed-out user's + opens sign-in rather than the composer.
        assertEquals(AuthenticationActivity::class.java.name, nextStarted(screen)!!.component!!.className)
    }

    @Test
    fun aSignedInUserPostsACommentThatTheListShowsOnReturn() {
        signIn()
        val list = comments(3002)
        // The screen loads twice as it opens; + is tapped once the list shows, as a user would, so
        // those loads don't answer after the reload that follows the post.
        waitUntil { "Could you add the graph?" in texts(list.get()) }
        val (intent, screen) = compose(list.get())
        // The composer gets the solution id under its own extra key; 0 would mean it was missing.
        assertEquals(3002, intent.getIntExtra("com.welvorio.welvorio.compose.comment.activity.solution_id.args", 0))

        // Leading and trailing spaces are trimmed before the post, as the stored comment shows.
        submit(screen, "  Here is the graph.  ")
        waitUntil { screen.isFinishing }
        // Index 1: the solution already had one comment at index 0.
        val posted = serverComments(3002).getJSONObject(1)
        assertEquals("Here is the graph.", posted.getString("comment"))
        assertEquals("known@example.com", posted.getJSONObject("user").getString("email"))

        list.pause().stop().restart().resume() // back from the compose screen
        waitUntil { "Here is the graph." in texts(list.get()) }
    }

    @Test
    fun aSolutionWithoutCommentsShowsTheNoContentScreen() {
        signedOut()
        val screen = comments(3003).get()
        // An empty list swaps the no-content fragment into the container instead of showing an
        // empty list.
        waitUntil { screen.supportFragmentManager.findFragmentById(R.id.frameLayoutContainer) is NoContentEmptyStateFragment }
        waitUntil { "Nothing here yet." in texts(screen) }
    }

    @Test
    fun composeRefusesAnEmptyCommentAndShowsAServerErrorKeepingTheText() {
        signIn()
        val (_, screen) = compose(comments(3002).get())

        // Whitespace alone counts as empty: the screen shows a dialog and stays open without
        // posting.
        submit(screen, "   ")
        waitUntil { dialogMessage() == "Please write something" }
        assertFalse(screen.isFinishing)

        server.reset() // the server forgets the session: the post is refused
        submit(screen, "Could you add the graph?")
        waitUntil { dialogMessage() == "Your session has expired. Please sign in again." }
        assertFalse(screen.isFinishing)
        // A refused post keeps the typed text, and the server's count of 1 shows nothing was
        // added.
        assertEquals("Could you add the graph?", screen.composeEditText.text.toString())
        assertEquals(1, serverComments(3002).length())
    }

    @Test
    fun aSignedInUsersStarsRateTheSolutionAndCloseTheScreen() {
        signIn()
        val screen = rating(3001, 4.67)
        // Waits for the signed-in state too: stars tapped before it go to sign-in, as the
        // signed-out test shows.
        waitUntil { "4.67" in texts(screen) && ViewModelProvider(screen).get(RatingViewModel::class.java).isLoggedIn }
        assertTrue("RATE THIS SOLUTION" in texts(screen))

        // Child index 3 is the fourth star, which the server counts as a 4: three earlier ratings
        // averaging 4.67 (14 / 3) become 18 / 4.
        tap(screen.findViewById<ScaleRatingBar>(R.id.ratingBar).getChildAt(3))
        waitUntil { screen.isFinishing }
        // Solution 3001's rating is read as the first solution of exercise 2001.
        val solution = JSONObject(URL("https://standin.localhost:8443/api/v4/exercise/2001").readText()).getJSONArray("solutions").getJSONObject(0)
        assertEquals(4.5, solution.getDouble("rating"), 0.0) // (5 + 4 + 5 + 4) / 4
        // A successful rating only closes the screen; no other screen opens.
        assertNull(nextStarted(screen))
    }

    @Test
    fun aSignedOutUsersStarsOpenSignIn() {
        signedOut()
        val screen = rating(3005, null)
        // Index 4 is the fifth star; with no user signed in it opens sign-in and the screen stays.
        tap(screen.findViewById<ScaleRatingBar>(R.id.ratingBar).getChildAt(4))
        assertEquals(AuthenticationActivity::class.java.name, nextStarted(screen)!!.component!!.className)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun aRatingTheServerRefusesShowsTheErrorDialog() {
        signIn()
        val screen = rating(3001, 4.67)
        waitUntil { ViewModelProvider(screen).get(RatingViewModel::class.java).isLoggedIn }
        server.reset() // the server forgets the session
        // Index 2 is the third star; its post is refused because the server forgot the session.
        tap(screen.findViewById<ScaleRatingBar>(R.id.ratingBar).getChildAt(2))
        waitUntil { dialogMessage() == "Your session has expired. Please sign in again." }
        assertFalse(screen.isFinishing)
    }

    /**
     * The screen gets the book's cover URL and ISBN, and is ready once its header text shows.
     */
    private fun cheatSheet() = launch(CheatSheetActivity::class.java, Intent(app, CheatSheetActivity::class.java)
            .putExtra("com.welvorio.welvorio.cheat.sheet.book.image.url", "https://standin.localhost:8443/images/cover1.png")
            .putExtra("com.welvorio.welvorio.cheat.sheet.book.isbn", "9781000000001")).get()
            .also { screen -> waitUntil { "GET ONE-SHEETER" in texts(screen) } }

    private fun row(screen: Activity, page: String, range: String, segment: Int = 0) {
        // Clicking a child of the segmented control selects that segment; the tests use 0 for All
        // and 2 for Odds.
        screen.findViewById<SegmentedControl<*>>(R.id.segmented_control).getChildAt(segment).performClick()
        screen.findViewById<EditText>(R.id.page_number_edit_text).setText(page)
        screen.findViewById<EditText>(R.id.exercise_range_edit_text).setText(range)
    }

    /**
     * Counts the adapter's rows, including any not yet laid out.
     */
    private fun rows(screen: Activity) = screen.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount

    private fun generate(screen: Activity) = tap(screen.findViewById<View>(R.id.generate_cheat_sheet_button))

    @Test
    @Config(qualifiers = "w360dp-h760dp") // a phone tall enough to show the rows under the inputs
    fun cheatSheetRowsAreAddedAndRemovedAndGenerateOpensTheExercisesThatComeBack() {
        val screen = cheatSheet()
        assertTrue("GET MY SOLUTIONS" in texts(screen))
        row(screen, "12", "1-3", segment = 2) // Odds
        // Add turns the filled fields into a row of the list.
        tap(screen.findViewById<View>(R.id.add_page_container))
        row(screen, "13", "1")
        tap(screen.findViewById<View>(R.id.add_page_container))
        assertEquals(2, rows(screen))
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        // The second row is laid out only after a looper pass, so the test waits before reading
        // it.
        waitUntil { list.findViewHolderForAdapterPosition(1) != null }
        assertEquals("Page: 13 Ex: 1", (list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.cheat_sheet_cell_text_view)).text)
        // Deleting the second row leaves the first, 12 with range 1-3 Odds.
        tap(list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.cheat_sheet_cell_delete_button))
        assertEquals(1, rows(screen))

        // The fields are filled for a new page but not added before Generate is tapped.
        row(screen, "20", "1", segment = 0) // All
        generate(screen)
        var next: Intent? = null
        // The intent is kept from inside the wait, because nextStarted takes it off the queue.
        waitUntil { nextStarted(screen)?.also { next = it } != null }
        assertEquals(ExerciseDetailActivity::class.java.name, next!!.component!!.className)
        // The first exercise returned becomes the focus exercise, and the group carries all
        // returned exercises in the order checked below.
        val focus = next!!.getParcelableExtra<Exercise>("com.welvorio.welvorio.exercise.detail.activity.focus.exercise")!!
        val group = next!!.getParcelableExtra<ExerciseGroup>("com.welvorio.welvorio.exercise.detail.activity.exercise.group")!!
        assertEquals("2001", focus.id)
        assertEquals(listOf("2001", "2003", "2004"), group.exercises!!.map { it.id })
    }

    @Test
    fun cheatSheetRefusesBlankRowsAndShowsNoExercisesAndServerErrorsInTheErrorDialog() {
        val screen = cheatSheet()
        // A blank range is refused by Add, and Generate with no rows shows nothing, not even a
        // dialog.
        row(screen, "12", "  ")
        tap(screen.findViewById<View>(R.id.add_page_container))
        generate(screen)
        assertEquals(0, rows(screen))
        assertNull(dialogMessage())

        // Page 99 gets the server's not-found error as a dialog, and no screen opens.
        row(screen, "99", "1")
        generate(screen)
        waitUntil { dialogMessage() == "Could not find any resources for this particular request, please try again." }
        assertNull(nextStarted(screen))

        // A range that is not a number is rejected with a message naming the text and the expected
        // form.
        row(screen, "12", "one")
        generate(screen)
        waitUntil { dialogMessage() == "Exercise range \"one\" should look like 1-10." }
        assertNull(nextStarted(screen))
    }
}
