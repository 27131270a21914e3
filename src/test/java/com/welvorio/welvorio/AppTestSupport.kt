package com.welvorio.welvorio

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.internal.FacebookInitProvider
import com.google.firebase.provider.FirebaseInitProvider
import com.squareup.picasso.PicassoProvider
import com.welvorio.standin.StandInServer
import com.welvorio.welvorio.api.RemoteApi
import org.junit.After
import org.junit.Before
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.android.controller.ActivityController

/** The stand-in server on the port that the app's settings name; started once for all tests. */
object TestServer {
    val server: StandInServer by lazy { StandInServer.start(8443) }
}

/**
 * Base of the app's tests: a fresh stand-in state and what the Android system would start before
 * the app (its content providers); Koin is stopped after each test, since every test creates the
 * Application again.
 */
abstract class AppTest {
    val server get() = TestServer.server
    val app: android.app.Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startSystem() {
        server.reset()
        // ButterKnife's tap debounce is a static flag that a looper task sets back; a test that ends
        // right after a tap leaves it off for the next test.
        butterknife.internal.DebouncingOnClickListener::class.java.getDeclaredField("enabled").apply { isAccessible = true }.setBoolean(null, true)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
    }

    @After
    fun stopApp() {
        // Screens outlive the test; background work they start on a short timer (Settings' 30 ms
        // user poll) makes its first Koin lookup before the graph goes, not in a later test.
        Thread.sleep(100)
        stopKoin()
        timber.log.Timber.uprootAll()
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // A layout asked for while a window was laying out waits for the next frame, which only another request brings here.
            val windows = android.view.WindowManagerGlobal.getInstance()
            windows.viewRootNames.mapNotNull { windows.getRootView(it) }.filter { it.isLayoutRequested && it.parent?.isLayoutRequested == false }.forEach { it.requestLayout() }
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met within $timeoutMs ms")
            Thread.sleep(25)
        }
    }

    /** Runs a block off the main thread, as the app's database work runs, and returns its result. */
    fun <T> background(block: () -> T): T = java.util.concurrent.Executors.newSingleThreadExecutor().submit(block).get()

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup()

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** The texts of the visible text views under a view. */
    fun visibleTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = visibleTexts(activity.window.decorView)

    val accounts: AccountManager get() = KoinJavaComponent.get(AccountManager::class.java)

    /** No one signed in: the anonymous user that Home stores on the first start. */
    fun signedOut() = background { accounts.currentUser().blockingFirst() }

    /** Signed in through the app's own sign-in path. */
    fun signIn(email: String, password: String) = background {
        KoinJavaComponent.get(RemoteApi::class.java).signIn(email, password).flatMap { accounts.syncUserData(it) }.blockingFirst()
    }

    fun shownDialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }

    /** The showing dialog as "title: message". */
    fun dialogText(): String? = shownDialog()?.let { "${shadowOf(it).title}: ${shadowOf(it).message}" }
}
