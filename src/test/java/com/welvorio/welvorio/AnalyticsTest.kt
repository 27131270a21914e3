/*
 * Tests the analytics path: page views and clicks reach the server's collector on the app's
 * 30-second schedule, a second controller over the same dependencies keeps the stored id but needs
 * a new session, and a device location is sent only for a real fix. ClockedApp puts that schedule
 * on a test clock so the first test can fire it at will. Events are filtered by session id because
 * other tests' apps may still post.
 */
package com.welvorio.welvorio

import android.content.Intent
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welvorio.WelvorioApplication
import com.welvorio.welvorio.analytics.Device
import com.welvorio.welvorio.analytics.ElektraController
import com.welvorio.welvorio.analytics.ScreenName
import com.welvorio.welvorio.libs.CrashlyticsTree
import com.welvorio.welvorio.ui.activities.HomeActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.io.IOException
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import timber.log.Timber

/**
 * Each test gets a fresh ClockedApp, so every test starts with a new clock and a new Koin graph.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AnalyticsTest.ClockedApp::class)
class AnalyticsTest : AppTest() {

    /** The app as it starts, with the 30-second analytics schedule (made while it starts) on a test clock. */
    class ClockedApp : WelvorioApplication() {
        /**
         * Only moves when a test calls advanceTimeBy, so nothing scheduled on it runs by itself.
         */
        val clock = TestScheduler()

        override fun onCreate() {
            // Every computation scheduler asked for while the Application starts is this clock,
            // including the one for the periodic send.
            RxJavaPlugins.setComputationSchedulerHandler { clock }
            try {
                super.onCreate()
            } finally {
                // Cleared in finally, even if startup throws, so work scheduled after startup gets
                // the normal computation scheduler.
                RxJavaPlugins.setComputationSchedulerHandler(null)
            }
        }
    }

    /**
     * Looked up on each use, so it always reaches the current test's graph; Koin is stopped after
     * every test.
     */
    private val elektra get() = KoinJavaComponent.get(ElektraController::class.java)

    @Suppress("UNCHECKED_CAST")
    @Test
    fun homePageViewAndSearchClickReachTheCollectorOnTheSchedule() {
        // The session id filters collector events down to this app's controller.
        val session = elektra.createPageView(ScreenName.Home).sessionId
        // Only this app's session: controllers of earlier tests' apps keep their own schedule.
        val posted = { server.analyticsEvents().filter { it["session_id"] == session } }
        val home = launch(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).get()
        // Selecting the search item records the click that should appear as an action of Home's
        // page view.
        home.findViewById<BottomNavigationView>(R.id.activity_home_bottom_navigationView).selectedItemId =
                R.id.bottom_navigation_view_action_search
        // Before the clock moves, nothing has been posted, though the view and the click are
        // already recorded.
        assertTrue(posted().isEmpty())

        (app as ClockedApp).clock.advanceTimeBy(30, TimeUnit.SECONDS)
        // The post runs off the main thread, so the test polls for it rather than asserting at
        // once.
        waitUntil { posted().isNotEmpty() }

        val event = posted().single()
        // The event's el_uid must equal the id the controller stored.
        val storedId: String? = KoinJavaComponent.get(StorageManager::class.java).get(ElektraController.ElektraKey.ELEKTRA_ID)
        assertEquals(listOf("home", "pageview", storedId, "production"),
                listOf(event["screen_name"], event["event_type"], event["el_uid"], event["mode"]))
        // The click is nested in the page view event and points back to it through pageview_id.
        val action = (event["actions"] as List<Map<String, Any>>).single()
        assertEquals(listOf("search", "click", event["pageview_id"]), listOf(action["category"], action["action"], action["pageview_id"]))
        // No location fix under Robolectric: the device block goes without one.
        assertEquals(setOf("os_name", "os_version", "make", "model", "size", "ua"), (event["device"] as Map<String, Any>).keys - "ifa")
        // AppTest uproots all trees after each test, so exactly one planted tree is the one this
        // start planted.
        assertTrue(Timber.forest().single() is CrashlyticsTree)
    }

    @Test
    fun aNewStartNeedsItsSessionAndKeepsTheStoredElektraId() {
        val running = elektra.createPageView(ScreenName.Home)
        val koin = GlobalContext.get()
        // A second controller built from the same Koin dependencies, as after a restart.
        val restarted = ElektraController(koin.get(), koin.get(), koin.get(), koin.get(), koin.get())

        // Until startSession runs, creating a page view fails with IOException.
        assertThrows(IOException::class.java) { restarted.createPageView(ScreenName.Home) }
        restarted.startSession()
        val view = restarted.createPageView(ScreenName.Search)
        assertEquals(running.elektraId, view.elektraId)
        assertNotEquals(running.sessionId, view.sessionId)
        // Stopped before the test ends.
        restarted.stop()
    }

    @Test
    fun theDeviceBlockCarriesALocationOnlyForARealFix() {
        // A (0.0, 0.0) pair counts as no fix, so no location key is written.
        val fallback = Device("35", "make", "model", 800.0, 480.0, null, null, Pair(0.0, 0.0)).toMap()
        val fix = Device("35", "make", "model", 800.0, 480.0, null, null, Pair(45.5, -73.6)).toMap()

        assertTrue("location" !in fallback)
        assertEquals(mapOf("latitude" to 45.5, "longitude" to -73.6), fix["location"])
    }
}
