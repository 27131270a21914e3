/*
 * Tests the paywall, the college checkout web page and the older watch-ad and remove-ads screens,
 * while the test stands in for the billing library and the ad SDK. Before each test the billing
 * bind action is made unbindable, so no purchase completes by itself. billing() then reads the
 * BillingManager's current BillingProcessor and calls its event handler as the store would.
 * noAdFor answers a loader's interstitial with no fill. Private fields are reached by reflection
 * through field. Screens are driven by visible text through textViews and tapText, and BusEvents
 * collects what the app posts on the EventBus so that reload signals can be checked.
 */
package com.welvorio.welvorio

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.Constants
import com.anjlab.android.iab.v3.PurchaseInfo
import com.anjlab.android.iab.v3.TransactionDetails
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd
import com.welvorio.adstack.AdController
import com.welvorio.adstack.InterstitialAdLoader
import com.welvorio.welvorio.auth.PurchaseViewModel
import com.welvorio.welvorio.json.putParcelableExtra
import com.welvorio.welvorio.persistence.dao.BookDao
import com.welvorio.welvorio.ui.activities.AuthenticationActivity
import com.welvorio.welvorio.ui.activities.CollegePremiumPurchaseActivity
import com.welvorio.welvorio.ui.activities.PayWallActivity
import com.welvorio.welvorio.ui.activities.PayWallActivity.PayWallInflaterMode
import com.welvorio.welvorio.ui.activities.RemoveAdsActivity
import com.welvorio.welvorio.ui.activities.SettingsActivity
import com.welvorio.welvorio.ui.activities.WatchAdOrUpgradeActivity
import com.welvorio.welvorio.ui.views.UpgradePromptView
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the app posts on the EventBus while a test runs. */
class BusEvents {
    /**
     * Every posted Map is kept in posting order, duplicates included, so a test can check for one
     * event among others.
     */
    val posted = mutableListOf<Map<String, Boolean>>()

    @Subscribe
    fun onEvent(event: Map<String, Boolean>) {
        posted.add(event)
    }
}

/** The visible text views under a view. */
fun textViews(view: View): List<TextView> = when {
    // A view that is not VISIBLE hides its whole subtree, so children of an INVISIBLE or GONE
    // parent are never listed.
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view)
    // Children are walked depth-first in index order, so the list follows layout order; tests that
    // compare text sequences rely on this.
    view is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
    else -> emptyList()
}

/** Taps the index-th visible text (or the view around it that takes the tap). */
fun tapText(activity: Activity, text: String, index: Int = 0) {
    // The text must match exactly. If fewer than index+1 visible views carry it, the indexing
    // throws.
    var view: View = textViews(activity.window.decorView).filter { it.text.toString() == text }[index]
    // The loop climbs to the nearest ancestor with a click listener, so tapping a label inside a
    // card clicks the card.
    while (!view.hasOnClickListeners()) view = view.parent as View
    view.performClick()
}

/** Runs the main looper's clock on, as the time the ad SDK waits for an answer. */
fun passTime(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)

/**
 * The ad service has no ad: once the bidders answered and the request went out, the SDK answers the
 * interstitial's listener with no fill (the served SDK, offline, gives up only after a minute).
 */
fun AppTest.noAdFor(loader: InterstitialAdLoader) {
    // The field is read by name, so renaming it in the loader makes getDeclaredField throw.
    val ad: PublisherInterstitialAd = field(loader, "interstitialAd")
    // The test waits until the SDK has the request in flight, so the failure arrives as a real
    // load would fail, not before the load started.
    waitUntil { ad.isLoading }
    ad.adListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL)
}

/** A private field of the app's object, where the test stands in for a service the app talks to. */
@Suppress("UNCHECKED_CAST")
fun <T> field(owner: Any, name: String): T = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T

@RunWith(RobolectricTestRunner::class)
class PlansTest : AppTest() {
    private val bus = BusEvents()
    @Before
    fun noBillingService() {
        // As on a device without Google Play: the billing library finds no service to bind.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND")
        // Registering here and unregistering after each test keeps one test's events out of the
        // next test's list.
        EventBus.getDefault().register(bus)
    }

    @After
    fun stopListening() = EventBus.getDefault().unregister(bus)

    private fun payWallIntent(mode: PayWallInflaterMode?) = Intent(app, PayWallActivity::class.java).apply {
        // A null mode leaves the extra out entirely; the tests expect that case to behave as the
        // settings paywall.
        mode?.let { putParcelableExtra("com.welvorio.welvorio.pay.wall.intent.key", it) }
    }

    /**
     * A `by lazy` property is backed by a field named with the $delegate suffix; reading value
     * creates the view model if the paywall has not yet.
     */
    private fun purchases(paywall: PayWallActivity) = field<Lazy<PurchaseViewModel>>(paywall, "purchaseManager\$delegate").value

    /** The paywall once it knows whether a user is signed in. */
    private fun openPayWall(mode: PayWallInflaterMode?, signedIn: Boolean): PayWallActivity {
        val paywall = launch(PayWallActivity::class.java, payWallIntent(mode)).get()
        // Both conditions must hold: the view model reports the expected sign-in state, and the
        // subscriber log-in link shows exactly when signed out.
        waitUntil { purchases(paywall).hasUser == signedIn && ("Already a subscriber? Log in" in texts(paywall)) != signedIn }
        return paywall
    }

    /**
     * This remembers the processor already handed out, so the next billing() call waits for the
     * one made by the next tap instead of returning the old one.
     */
    private var lastProcessor: BillingProcessor? = null

    /** The billing library's handler of the purchase just started: a test's call stands for Google Play. */
    private fun billing(): BillingProcessor.IBillingHandler {
        val manager = KoinJavaComponent.get(BillingManager::class.java)
        lateinit var processor: BillingProcessor
        waitUntil {
            // On the first call any non-null processor passes, because lastProcessor is null; on
            // later calls the wait continues until the manager holds a different instance.
            field<BillingProcessor?>(manager, "billingProcessor")?.takeIf { it !== lastProcessor }?.also { processor = it; lastProcessor = it } != null
        }
        // eventHandler is the library's private field holding the IBillingHandler the app
        // registered; calling it stands in for the store's callbacks.
        return field(processor, "eventHandler")
    }

    /**
     * Only the product id and the purchase token vary between tests; the test server later judges
     * the purchase by the token.
     */
    private fun bought(productId: String, token: String) = TransactionDetails(PurchaseInfo(
        """{"orderId":"GPA.0001","packageName":"com.welvorio.welvorio","productId":"$productId","purchaseTime":0,"purchaseState":0,"purchaseToken":"$token"}""",
        ""))

    @Test
    fun eachModeShowsThePlansWithItsOwnCloseBackAndWatchAd() {
        signedOut()
        // Per mode this lists which plan heading comes first and whether the title line, the close
        // button and the watch-ad option show.
        data class Mode(val mode: PayWallInflaterMode?, val firstPlan: String, val title: Boolean, val close: Boolean, val watchAd: Boolean)
        listOf(
            Mode(PayWallInflaterMode.BUILD_PAY_WALL_FROM_SETTINGS, "High School", title = false, close = true, watchAd = false),
            Mode(PayWallInflaterMode.BUILD_PAY_WALL_FROM_COLLEGE_CONTENT, "College", title = true, close = true, watchAd = false),
            Mode(PayWallInflaterMode.BUILD_PAY_WALL_FROM_HIGH_SCHOOL_CONTENT_NO_ADS, "High School", title = true, close = true, watchAd = false),
            Mode(PayWallInflaterMode.BUILD_PAY_WALL_FROM_HIGH_SCHOOL_CONTENT, "High School", title = true, close = false, watchAd = true),
            Mode(null, "High School", title = false, close = true, watchAd = false) // no mode given: the settings paywall
        ).forEach { m ->
            val paywall = openPayWall(m.mode, signedIn = false)
            val shown = texts(paywall)
            val other = if (m.firstPlan == "College") "High School" else "College"
            // The mode is the assertion message, so a failure names the mode. College content
            // lists College before High School; every other mode lists High School first.
            assertEquals("${m.mode}", listOf(m.firstPlan, other), shown.filter { it == "High School" || it == "College" })
            // Each of the two plan cards shows Monthly, Yearly and CHOOSE PLAN in that order,
            // which gives six texts in layout order.
            assertEquals(listOf("Monthly", "Yearly", "CHOOSE PLAN", "Monthly", "Yearly", "CHOOSE PLAN"),
                shown.filter { it in setOf("Monthly", "Yearly", "CHOOSE PLAN") })
            assertTrue(shown.containsAll(listOf("Upgrade", "Step-by-step solutions for every high school book", "$4.99", "$59.99")))
            assertEquals(m.title, "Based on the book you are viewing, you need:" in shown)
            assertEquals(m.watchAd, "WATCH AN AD" in shown)
            val closeButton = findAll(paywall.window.decorView, UpgradePromptView::class.java).single().backButton
            // isShown is true only if the button and all its ancestors are visible.
            assertEquals(m.close, closeButton.isShown)

            // Back closes the paywall in every mode except high-school content with ads, where it
            // stays open and prompts the user to watch an ad or upgrade.
            paywall.onBackPressed()
            if (m.watchAd) {
                assertFalse(paywall.isFinishing)
                assertEquals("Yo!!!: Watch a short ad or upgrade to keep viewing solutions.", dialogText())
            } else {
                assertTrue(paywall.isFinishing)
            }
            if (m.close) {
                // A fresh paywall is needed because the first one is already finishing after back.
                val again = openPayWall(m.mode, signedIn = false)
                findAll(again.window.decorView, UpgradePromptView::class.java).single().backButton.performClick()
                assertTrue(again.isFinishing)
            }
        }
    }

    /** The page's bridge to the checkout screen, through which the site reports back. */
    private fun bridge(checkout: Activity) = shadowOf(findAll(checkout.window.decorView, WebView::class.java).single())
        .getJavascriptInterface("welvorioWebviewInterface") as com.welvorio.welvorio.webview.JsBridge

    /**
     * Unlike textViews, this ignores visibility, so hidden views count and single() also fails on
     * a hidden second instance.
     */
    private fun <T : View> findAll(view: View, type: Class<T>): List<T> = when {
        type.isInstance(view) -> listOf(type.cast(view)!!)
        view is ViewGroup -> (0 until view.childCount).flatMap { findAll(view.getChildAt(it), type) }
        else -> emptyList()
    }

    @Test
    fun settingsSeeAllPlansOpensTheSettingsPaywall() {
        signedOut()
        val settings = launch(SettingsActivity::class.java).get()
        settings.findViewById<View>(R.id.activity_settings_see_all_plans_button).performClick()
        val intent = nextStarted(settings)!!
        assertEquals(PayWallActivity::class.java.name, intent.component!!.className)
        // The settings button passes the settings mode explicitly rather than leaving the extra
        // out.
        assertEquals(PayWallInflaterMode.BUILD_PAY_WALL_FROM_SETTINGS, intent.getParcelableExtra<PayWallInflaterMode>("com.welvorio.welvorio.pay.wall.intent.key"))
    }

    @Test
    fun choosePlanSignedOutOffersTheLogInAsDoesTheSubscriberLink() {
        signedOut()
        val paywall = openPayWall(PayWallInflaterMode.BUILD_PAY_WALL_FROM_HIGH_SCHOOL_CONTENT, signedIn = false)
        // The first CHOOSE PLAN belongs to the High School card; signed out, it asks for a log-in
        // instead of starting billing.
        tapText(paywall, "CHOOSE PLAN")
        assertEquals("Log In to Buy HighSchool+: Please register or log in to your Examplio account. This way you can be High School Premium in-app and on the web.", dialogText())
        shownDialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Running the looper lets the dialog button's action start its screen.
        waitUntil { true }
        assertEquals(AuthenticationActivity::class.java.name, nextStarted(paywall)!!.component!!.className)

        // Index 1 is the College card's button, whose log-in prompt has its own shorter message.
        tapText(paywall, "CHOOSE PLAN", 1)
        assertEquals("Log In to Buy College+: Please register or log in to your Examplio account.", dialogText())
        shownDialog()!!.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitUntil { true }
        // The negative button only closes the dialog and starts nothing.
        assertNull(nextStarted(paywall))

        tapText(paywall, "Already a subscriber? Log in")
        assertEquals(AuthenticationActivity::class.java.name, nextStarted(paywall)!!.component!!.className)
    }

    @Test
    fun aHighSchoolPurchaseThatTheServerFindsUnpaidShowsTheMessageAndStays() {
        signIn("known@example.com", "secret1")
        val paywall = openPayWall(PayWallInflaterMode.BUILD_PAY_WALL_FROM_HIGH_SCHOOL_CONTENT, signedIn = true)
        tapText(paywall, "CHOOSE PLAN")
        // billing() waits until the tap has made a new processor in BillingManager.
        val handler = billing()
        // No billing service answers: the screen waits.
        waitUntil { true }
        assertFalse(paywall.isFinishing)
        assertNull(dialogText())

        // The test server has not marked this token paid, so validation of the purchase fails.
        handler.onProductPurchased("com.welvorio.welvorio.high_school_plus.monthly", bought("com.welvorio.welvorio.high_school_plus.monthly", "token-unpaid"))
        waitUntil { dialogText() != null }
        assertEquals("Error: Couldn't validate purchase with our servers, please try again later.", dialogText())
        assertFalse(paywall.isFinishing)
        // The token is stored even though validation failed, so it remains under
        // GOOGLE_PURCHASE_TOKEN.
        assertEquals("token-unpaid", background { KoinJavaComponent.get(StorageManager::class.java).get<String>(BillingManager.PurchaseKey.GOOGLE_PURCHASE_TOKEN) })
        // A rejected purchase grants no subscription.
        assertFalse(background { accounts.hasSubscription().blockingFirst() })

        // Watching an ad after the purchase still waits for an interstitial; no ad closes the paywall.
        shownDialog()!!.dismiss()
        tapText(paywall, "WATCH AN AD")
        // The paywall's adManager field is the interstitial loader itself, so noAdFor can answer
        // it with no fill.
        noAdFor(field(paywall, "adManager"))
        assertTrue(paywall.isFinishing)
    }

    @Test
    fun aHighSchoolPurchaseThatATestMarksPaidRefreshesTheUserReloadsAndCloses() {
        signIn("known@example.com", "secret1")
        // The server is told before the purchase that this token is paid, so validation succeeds.
        server.markPurchaseTokenPaid("token-paid")
        val paywall = openPayWall(PayWallInflaterMode.BUILD_PAY_WALL_FROM_SETTINGS, signedIn = true)
        // Yearly is selected first so that the product id passed below matches the chosen plan.
        tapText(paywall, "Yearly")
        tapText(paywall, "CHOOSE PLAN")
        billing().onProductPurchased("com.welvorio.welvorio.high_school_plus.yearly", bought("com.welvorio.welvorio.high_school_plus.yearly", "token-paid"))

        waitUntil { paywall.isFinishing }
        assertTrue(background { accounts.hasSubscription().blockingFirst() })
        // A successful purchase posts the view-pager reload event, which the bus collector
        // records.
        assertTrue(mapOf("com.welvorio.welvorio.should.reload.viewpager.bus.event" to true) in bus.posted)
    }

    @Test
    fun billingErrorsAreMappedToMessagesAndACancelOnlyEndsTheWait() {
        signIn("known@example.com", "secret1")
        val paywall = openPayWall(PayWallInflaterMode.BUILD_PAY_WALL_FROM_SETTINGS, signedIn = true)
        // Each billing error code maps to its own message; each dialog is dismissed so that the
        // next wait sees a new one.
        val cases = listOf(
            Constants.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED to "Error: Failure to purchase since item is already owned",
            Constants.BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE to "Error: Network connection is down",
            Constants.BILLING_ERROR_BIND_PLAY_STORE_FAILED to "Error: Something went wrong, try again.")
        cases.forEach { (code, message) ->
            tapText(paywall, "CHOOSE PLAN")
            // billing() is called after each tap, so every case answers the processor made by its
            // own tap.
            billing().onBillingError(code, Throwable("from the library"))
            waitUntil { dialogText() == message }
            shownDialog()!!.dismiss()
        }
        tapText(paywall, "CHOOSE PLAN")
        // A purchase callback with null details leads to the restore-purchase message rather than
        // a validation attempt.
        billing().onProductPurchased("com.welvorio.welvorio.high_school_plus.monthly", null)
        waitUntil { dialogText() == "Error: Error occurred. Please try restoring purchase if payment went through" }
        shownDialog()!!.dismiss()

        tapText(paywall, "CHOOSE PLAN")
        // The latest dialog right after the tap is the progress indicator that waits for billing.
        val hud = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertTrue(hud.isShowing)
        // A user cancel only closes that indicator: no message appears and the paywall stays open.
        billing().onBillingError(Constants.BILLING_RESPONSE_RESULT_USER_CANCELED, null)
        waitUntil { !hud.isShowing }
        assertNull(dialogText())
        assertFalse(paywall.isFinishing)
    }

    @Test
    fun collegeCheckoutOpensTheSitesPageThenSubscribedClosesBothAndCloseCancels() {
        signIn("known@example.com", "secret1")
        val paywall = openPayWall(PayWallInflaterMode.BUILD_PAY_WALL_FROM_COLLEGE_CONTENT, signedIn = true)
        tapText(paywall, "Yearly")
        tapText(paywall, "CHOOSE PLAN")
        // College plans skip the billing library and start the checkout screen for a result, with
        // request code 102 and the chosen plan type.
        val started = shadowOf(paywall).nextStartedActivityForResult
        assertEquals(CollegePremiumPurchaseActivity::class.java.name, started.intent.component!!.className)
        assertEquals(102, started.requestCode)
        assertEquals("yearly", started.intent.getStringExtra("com.welvorio.welvorio.college.purchase.plan.type.key"))

        val checkout = launch(CollegePremiumPurchaseActivity::class.java, started.intent).get()
        val web = findAll(checkout.window.decorView, WebView::class.java).single()
        waitUntil { shadowOf(web).lastLoadedUrl != null }
        // The stored authorization carries a "JWT " prefix, and the page URL carries the bare
        // token as access_token.
        val token = background { accounts.getJwtAuthorizationToken().blockingFirst() }.removePrefix("JWT ")
        val url = shadowOf(web).lastLoadedUrl
        assertEquals("${server.baseUrl()}/payment/college-plus-mobile/?plan=yearly&origin=android&access_token=$token", url)
        // The page is fetched with a plain OkHttp call to check that the server recognises the
        // user and that the page can ask the app to close the web view.
        val page = background { OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body!!.string() }
        assertTrue(page, "Signed in as known@example.com." in page && "postMessage('closeWebview')" in page)

        bridge(checkout).postMessage("{\"status\":\"subscribed\"}")
        waitUntil { checkout.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).resultCode)
        // Both reload keys arrive together in one posted map, not as two separate events.
        assertTrue(mapOf("com.welvorio.welvorio.should.reload.viewpager.bus.event" to true,
            "com.welvorio.welvorio.reload.book.state.bus.event" to true) in bus.posted)
        // When the paywall gets RESULT_OK from checkout, it finishes too.
        shadowOf(paywall).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertTrue(paywall.isFinishing)

        val closing = launch(CollegePremiumPurchaseActivity::class.java, started.intent).get()
        // The bare string closeWebview, which is not JSON, closes the checkout screen as
        // cancelled.
        bridge(closing).postMessage("closeWebview")
        assertTrue(closing.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closing).resultCode)

        // A user refresh that fails after the subscription still reports it.
        background { KoinJavaComponent.get(BookDao::class.java).deleteAll() }
        // The books are cleared and the next textbook request is made to fail, so the user refresh
        // after subscribing meets an error.
        server.failNext("/textbook/9781000000001")
        val refreshFails = launch(CollegePremiumPurchaseActivity::class.java, started.intent).get()
        bridge(refreshFails).postMessage("{\"status\":\"subscribed\"}")
        waitUntil { refreshFails.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(refreshFails).resultCode)

        // Without a session token there is no page to load: the screen closes as cancelled.
        KoinJavaComponent.get(StorageManager::class.java).remove(AccountManager.SessionKey.JWT_TOKEN)
        val noToken = launch(CollegePremiumPurchaseActivity::class.java, started.intent).get()
        waitUntil { noToken.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noToken).resultCode)
    }

    @Test
    fun theOlderScreensWatchAnAdOrUpgradeToRemoveAdsWhichAsksForALogInAndOpensThePrivacyPage() {
        signedOut()
        // Watching an ad shows a dialog while the interstitial loads; answering with no fill then
        // closes the screen.
        val watching = launch(WatchAdOrUpgradeActivity::class.java).get()
        watching.findViewById<View>(R.id.activity_watch_ad_or_upgrade_watchAdTextView).performClick()
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing)
        // Two reflective reads are needed: the activity's AdController, and then the loader it
        // holds.
        noAdFor(field(field<AdController>(watching, "ad"), "loader"))
        assertTrue(watching.isFinishing)

        val gate = launch(WatchAdOrUpgradeActivity::class.java).get()
        gate.findViewById<View>(R.id.activity_watch_ad_or_upgrade_upgradeTextView).performClick()
        val started = shadowOf(gate).nextStartedActivityForResult
        assertEquals(RemoveAdsActivity::class.java.name, started.intent.component!!.className)
        // The remove-ads screen is started for a result with request code 29, so the gate can
        // react to the outcome.
        assertEquals(29, started.requestCode)

        val removeAds = launch(RemoveAdsActivity::class.java, started.intent).get()
        removeAds.findViewById<View>(R.id.activity_remove_ads_buyProTextView).performClick()
        // Signed out, Buy Pro asks for a log-in first, as the paywall does.
        assertEquals("Log In to Buy Pro: Please register or log in to your Examplify account. This way you can be Pro in-app and on the web.", dialogText())
        shownDialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { true } // the dialog's button and the debounced taps act when the looper runs
        assertEquals(AuthenticationActivity::class.java.name, nextStarted(removeAds)!!.component!!.className)
        // The privacy link opens an ACTION_VIEW intent on the test server's /privacy page.
        removeAds.findViewById<View>(R.id.activity_remove_ads_privacyPolicyTextView).performClick()
        val browser = nextStarted(removeAds)!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("${server.baseUrl()}/privacy", browser.dataString)

        // The gate finishes once remove-ads reports RESULT_OK.
        shadowOf(gate).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertTrue(gate.isFinishing)
    }

    @Test
    fun removeAdsBuysProWithATokenTheServerFindsUnpaid() {
        signIn("known@example.com", "secret1")
        val removeAds = launch(RemoveAdsActivity::class.java).get()
        // The lazy viewModel delegate is read the same way as the paywall's purchase manager.
        val model = field<Lazy<com.welvorio.welvorio.viewmodels.RemoveAdsViewModel>>(removeAds, "viewModel\$delegate").value
        // The test waits for the logged-in state first; before it is known, tapping buy would be
        // handled as signed out.
        waitUntil { model.isLoggedIn() }
        removeAds.findViewById<View>(R.id.activity_remove_ads_buyProTextView).performClick()
        // The Pro product with an unpaid token gets the same validation error, and the screen
        // stays open.
        billing().onProductPurchased("com.welvorio.welvorio.pro", bought("com.welvorio.welvorio.pro", "token-pro"))
        waitUntil { dialogText() != null }
        assertEquals("Error: Couldn't validate purchase with our servers, please try again later.", dialogText())
        assertFalse(removeAds.isFinishing)
    }
}
