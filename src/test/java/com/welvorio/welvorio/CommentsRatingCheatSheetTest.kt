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

    private val api get() = KoinJavaComponent.get(RemoteApi::class.java)
    private val accounts get() = KoinJavaComponent.get(AccountManager::class.java)

    /** Signed in through the app's own sign-in path; signed out = the anonymous user Home leaves. */
    private fun signIn() = background { accounts.syncUserData(api.signIn("known@example.com", "secret1").blockingFirst()).blockingFirst() }
    private fun signedOut() = background { accounts.currentUser().blockingFirst() }

    /** A tap, then the main looper runs (ButterKnife's debounced buttons take the next tap only after it). */
    private fun tap(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialogMessage(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    private fun comments(solutionId: Int) = launch(CommentsActivity::class.java,
            Intent(app, CommentsActivity::class.java).putExtra("com.welvorio.welvorio.comments.activity.solution_id.args", solutionId))

    private fun rating(solutionId: Int, average: Double?) = launch(RatingActivity::class.java, Intent(app, RatingActivity::class.java)
            .putExtra("com.welvorio.welvorio.rating.activity.solution_id.arg", solutionId)
            .putExtra("com.welvorio.welvorio.rating.activity.rating.arg", average)).get()

    private fun compose(comments: CommentsActivity): Pair<Intent, ComposeCommentActivity> {
        waitUntil { ViewModelProvider(comments).get(CommentsPresenter::class.java).isReady() }
        tap(comments.findViewById<View>(R.id.addCommentButton))
        val intent = nextStarted(comments)!!
        assertEquals(ComposeCommentActivity::class.java.name, intent.component!!.className)
        return intent to launch(ComposeCommentActivity::class.java, intent).get()
    }

    private fun submit(screen: ComposeCommentActivity, text: String) {
        screen.composeEditText.setText(text)
        tap(screen.findViewById<View>(R.id.submitButton))
    }

    private fun serverComments(solutionId: Int) =
            JSONObject(URL("https://localhost:8443/api/v4/comment/solution/$solutionId").readText()).getJSONArray("objects")



    @Test
    fun aSolutionWithoutCommentsShowsTheNoContentScreen() {
        signedOut()
        val screen = comments(3003).get()
        waitUntil { screen.supportFragmentManager.findFragmentById(R.id.frameLayoutContainer) is NoContentEmptyStateFragment }
        waitUntil { "Nothing here yet." in texts(screen) }
    }


    @Test
    fun aSignedInUsersStarsRateTheSolutionAndCloseTheScreen() {
        signIn()
        val screen = rating(3001, 4.67)
        waitUntil { "4.67" in texts(screen) && ViewModelProvider(screen).get(RatingViewModel::class.java).isSubmitted }
        assertTrue("RATE THIS SOLUTION" in texts(screen))

        tap(screen.findViewById<ScaleRatingBar>(R.id.ratingBar).getChildAt(3))
        waitUntil { screen.isFinishing }
        val solution = JSONObject(URL("https://localhost:8443/api/v4/exercise/2001").readText()).getJSONArray("solutions").getJSONObject(0)
        assertEquals(4.5, solution.getDouble("rating"), 0.0) // (5 + 4 + 5 + 4) / 4
        assertNull(nextStarted(screen))
    }

    @Test
    fun aSignedOutUsersStarsOpenSignIn() {
        signedOut()
        val screen = rating(3005, null)
        tap(screen.findViewById<ScaleRatingBar>(R.id.ratingBar).getChildAt(4))
        assertEquals(AuthenticationActivity::class.java.name, nextStarted(screen)!!.component!!.className)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun aRatingTheServerRefusesShowsTheErrorDialog() {
        signIn()
        val screen = rating(3001, 4.67)
        waitUntil { ViewModelProvider(screen).get(RatingViewModel::class.java).isSubmitted }
        server.reset() // the server forgets the session
        tap(screen.findViewById<ScaleRatingBar>(R.id.ratingBar).getChildAt(2))
        waitUntil { dialogMessage() == "Your session has expired. Please sign in again." }
        assertFalse(screen.isFinishing)
    }

    private fun cheatSheet() = launch(CheatSheetActivity::class.java, Intent(app, CheatSheetActivity::class.java)
            .putExtra("com.welvorio.welvorio.cheat.sheet.book.image.url", "https://localhost:8443/images/cover1.png")
            .putExtra("com.welvorio.welvorio.cheat.sheet.book.isbn", "9781000000001")).get()
            .also { screen -> waitUntil { "GET ONE-SHEETER" in texts(screen) } }

    private fun row(screen: Activity, page: String, range: String, segment: Int = 0) {
        screen.findViewById<SegmentedControl<*>>(R.id.segmented_control).getChildAt(segment).performClick()
        screen.findViewById<EditText>(R.id.page_number_edit_text).setText(page)
        screen.findViewById<EditText>(R.id.exercise_range_edit_text).setText(range)
    }

    private fun rows(screen: Activity) = screen.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount

    private fun generate(screen: Activity) = tap(screen.findViewById<View>(R.id.generate_cheat_sheet_button))


}
