/*
 * Robolectric tests drive sign-up, log-in, social sign-in, password recovery and reset, token
 * refresh, settings, policy and feedback screens through their activities. They then check three
 * pieces of shared state: the stored JWT token, the local user and the ISBNs in the local bookmark
 * table. The helpers at the top rebuild the navigation chain: Home's settings menu item starts
 * Settings, its log-in button starts Authentication, and submitting an email starts Registration.
 * Each helper launches the intent the previous screen recorded, so they must be called in that
 * order. Results between screens are passed back by hand with receiveResult, because Robolectric
 * only records started activities.
 */
package com.welvorio.welvorio

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.models.Bookmark
import com.welvorio.welvorio.persistence.dao.BookDao
import com.welvorio.welvorio.ui.activities.AuthenticationActivity
import com.welvorio.welvorio.ui.activities.HomeActivity
import com.welvorio.welvorio.ui.activities.RegistrationActivity
import com.welvorio.welvorio.ui.activities.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import com.welvorio.welvorio.ui.activities.DeepLinkActivity
import com.welvorio.welvorio.ui.activities.FeedbackActivity
import com.welvorio.welvorio.ui.activities.PayWallActivity
import com.welvorio.welvorio.ui.activities.PolicyActivity
import com.welvorio.welvorio.ui.activities.RecoverPasswordActivity
import com.welvorio.welvorio.ui.activities.ResetPasswordActivity
import org.junit.Assert.assertNull

@RunWith(RobolectricTestRunner::class)
class AccountsTest : AppTest() {

    /**
     * A getter, so the API is fetched from Koin again at every access rather than once per test
     * instance.
     */
    private val api get() = KoinJavaComponent.get(RemoteApi::class.java)
    /**
     * Returns null once the session is cleared, which the sign-out tests rely on.
     */
    private fun storedToken(): String? = KoinJavaComponent.get(StorageManager::class.java).get(AccountManager.SessionKey.JWT_TOKEN)
    /**
     * Reads the first user that currentUser emits, whether signed in or anonymous.
     */
    private fun localUser() = background { accounts.currentUser().blockingFirst() }
    /**
     * Tests compare this list for equality, so both order and count matter: an empty list means
     * every bookmark was cleared.
     */
    private fun localIsbns() = background { KoinJavaComponent.get(BookDao::class.java).getAll().map { it.isbn } }

    /** Settings, opened as Home's menu opens it. */
    private fun settings(): SettingsActivity {
        // Home is launched first because Settings is reached only through Home's menu here; the
        // start that the menu action records is what nextStarted hands on.
        val home = launch(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).get()
        home.toolbar.menu.performIdentifierAction(R.id.home_activity_menu_settings_item, 0)
        val settings = launch(SettingsActivity::class.java, nextStarted(home)).get()
        // Neither button is visible until Settings has settled on a signed-in or signed-out state,
        // so returning earlier would let tests see both hidden.
        waitUntil { settings.logInButton.visibility == View.VISIBLE || settings.logOutButton.visibility == View.VISIBLE }
        return settings
    }

    /**
     * Builds the whole chain Home, then Settings, then Authentication, and returns the last one
     * running.
     */
    private fun authentication(): AuthenticationActivity {
        val settings = settings()
        settings.logInButton.performClick()
        return launch(AuthenticationActivity::class.java, nextStarted(settings)).get()
    }

    /**
     * Also returns the Registration intent, so a caller can feed Registration's result back into
     * Authentication with the matching request intent.
     */
    private fun submitEmail(auth: AuthenticationActivity, email: String): Pair<Intent, RegistrationActivity> {
        // Earlier starts still recorded (Home's location permission request) are dropped first, so
        // the one awaited is the continue button's.
        while (nextStarted(auth) != null) Unit
        auth.emailField.inputView.text = email
        auth.continueButton.performClick()
        // The start happens only after the email check comes back, so the helper peeks until
        // something is recorded and only then consumes it.
        waitUntil { shadowOf(auth).peekNextStartedActivity() != null }
        val next = nextStarted(auth)!!
        // Fails here if the email step led anywhere but Registration.
        assertEquals(RegistrationActivity::class.java.name, next.component!!.className)
        return next to launch(RegistrationActivity::class.java, next).get()
    }

    /**
     * Does not wait; callers wait for Registration to finish or for an error text.
     */
    private fun submitPassword(registration: RegistrationActivity, password: String) {
        registration.passwordField.inputView.text = password
        registration.registerButton.performClick()
    }


    /** Clicks, then lets the main thread run (ButterKnife takes one click per main-thread turn). */
    private fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The double-bang fails the test at once if the click started nothing.
     */
    private fun openedBy(activity: Activity, view: View): Intent {
        click(view)
        return nextStarted(activity)!!
    }

    /**
     * Walks the tree depth-first in child order, so the returned buttons follow layout order;
     * views that are neither a Button nor a group add nothing.
     */
    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Passes the email as the screen's prefill extra; the wait confirms the screen copied it into
     * its field.
     */
    private fun recover(email: String): RecoverPasswordActivity {
        val recover = launch(RecoverPasswordActivity::class.java, Intent(app, RecoverPasswordActivity::class.java)
            .putExtra("com.welvorio.welvorio.email.input.key.from.authentication.activity", email)).get()
        waitUntil { recover.emailInputFieldView.inputView.text == email }
        return recover
    }

    private fun openLink(link: String): DeepLinkActivity {
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // Checks that the manifest routes this VIEW intent to DeepLinkActivity before launching
        // it, so a broken intent filter fails here rather than as a later mismatch.
        assertEquals(DeepLinkActivity::class.java.name, app.packageManager.resolveActivity(view, 0)!!.activityInfo.name)
        return launch(DeepLinkActivity::class.java, view).get()
    }

    @Test
    fun emailSignUpOfANewUserSignsInAndClosesBothScreens() {
        val auth = authentication()
        // The fine print must carry exactly two URL spans, terms first and privacy second.
        val terms = auth.finePrintTextView.text as Spanned
        assertEquals(listOf("https://standin.localhost:8443/terms", "https://standin.localhost:8443/privacy"),
            terms.getSpans(0, terms.length, URLSpan::class.java).map { it.url })
        val (intent, registration) = submitEmail(auth, "new.user@example.com")
        // An address the server does not know puts Registration in sign-up mode.
        assertEquals("SIGN UP", registration.supportActionBar?.title)
        assertTrue("Welcome! Please create a password." in texts(registration))

        submitPassword(registration, "newpass1")
        waitUntil { registration.isFinishing }
        // Registration only finishes with a result; forwarding its code and intent to
        // Authentication is what makes Authentication finish too.
        shadowOf(auth).receiveResult(intent, shadowOf(registration).resultCode, shadowOf(registration).resultIntent)

        assertTrue(auth.isFinishing)
        assertEquals("new.user@example.com", localUser().email)
        assertFalse(localUser().isAnonymous)
        // Tokens are stored with the "JWT " prefix in front of the server's token.
        assertTrue(storedToken()!!.startsWith("JWT "))
    }

    @Test
    fun emailLogInOfAKnownUserStoresItsBookmarksAndRemembersTheEmail() {
        val (_, registration) = submitEmail(authentication(), "known@example.com")
        assertEquals("LOG IN", registration.supportActionBar?.title)
        // Ticking the box makes the email be remembered; the new Authentication screen below must
        // come up prefilled with it.
        registration.checkBox.performClick()
        waitUntil { registration.checkBox.isChecked }

        submitPassword(registration, "secret1")
        waitUntil { registration.isFinishing }
        assertEquals("known@example.com", localUser().email)
        // The known user's server bookmarks land locally: one ISBN.
        assertEquals(listOf("9781000000001"), localIsbns())

        val again = launch(AuthenticationActivity::class.java, Intent(app, AuthenticationActivity::class.java)).get()
        waitUntil { again.emailField.inputView.text == "known@example.com" }
    }

    @Test
    fun emailSignInShowsTheCodesMessages() {
        val auth = authentication()
        auth.emailField.inputView.text = "not-an-address"
        auth.continueButton.performClick()
        // An address that does not parse is rejected with its own message.
        waitUntil { "Please provide a valid email" in texts(auth) }
        // A failed status check is shown, and the next submission still goes through.
        server.failNext("/verify-email/")
        auth.emailField.inputView.text = "known@example.com"
        auth.continueButton.performClick()
        waitUntil { texts(auth).any { it.endsWith("the test asked this request to fail") } }

        // The same Authentication screen is reused after the failed check, proving the failure
        // left it usable.
        val (_, known) = submitEmail(auth, "known@example.com")
        // An empty password gets its own message.
        submitPassword(known, "")
        waitUntil { "Please enter a password" in texts(known) }
        submitPassword(known, "wrong-password")
        waitUntil { "The email or password you entered is incorrect." in texts(known) }
        assertFalse(known.isFinishing)

        // A fresh Authentication is launched directly, skipping Settings, for an unknown address
        // whose password is too short.
        val (_, newcomer) = submitEmail(launch(AuthenticationActivity::class.java).get(), "short@example.com")
        submitPassword(newcomer, "abc")
        waitUntil { "Passwords should be at least 6 characters." in texts(newcomer) }
        // None of the failures above signed anyone in.
        assertTrue(localUser().isAnonymous)
    }

    @Test
    fun googleSignInFromTheHandedResultSignsInThroughProvidersAuth() {
        val auth = authentication()
        auth.googleProviderView.findViewById<View>(R.id.auth_provider_view_parent).performClick()
        val signIn = nextStarted(auth)!!
        // The provider tap starts the Play services sign-in hub, which does not run here, so its
        // result intent is built below.
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.component!!.className)

        val account = GoogleSignInAccount.zaa("""{"id":"g-77","tokenId":"id-token","email":"gail@example.com","givenName":"Gail",
            "familyName":"Oak","expirationTime":"9999999999","obfuscatedIdentifier":"o","grantedScopes":["email"],"serverAuthCode":"code"}""")
        // The account and a success status go under the extra keys that the sign-in result is read
        // from.
        val result = Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
        // A sign-in that fails at the server is shown, and the next one still goes through.
        server.failNext("/providers-auth/")
        shadowOf(auth).receiveResult(signIn, Activity.RESULT_OK, result)
        waitUntil { texts(auth).any { it.endsWith("the test asked this request to fail") } }
        // The same successful result is delivered again after the server failure, and this time
        // sign-in completes.
        shadowOf(auth).receiveResult(signIn, Activity.RESULT_OK, result)

        waitUntil { auth.isFinishing }
        assertEquals("gail@example.com", localUser().email)
        assertTrue(storedToken()!!.startsWith("JWT "))
    }

    @Test
    fun socialSignInCancelsAndSdkErrorsShowTheCodesMessages() {
        val auth = authentication()
        val facebook = openedBy(auth, auth.facebookProviderView.findViewById(R.id.auth_provider_view_parent))
        assertEquals("com.facebook.FacebookActivity", facebook.component!!.className)
        // A Facebook cancel leaves the screen open and shows no error.
        shadowOf(auth).receiveResult(facebook, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(auth.isFinishing)
        assertEquals(View.GONE, auth.emailField.errorTextView.visibility)

        // The error result that FacebookActivity hands back when the login fails.
        val request = facebook.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<android.os.Parcelable>("request")!!
        // The error result is built by reflection because createErrorResult is not accessible; its
        // message must reach the screen as shown text.
        val error = Class.forName("com.facebook.login.LoginClient\$Result")
            .getDeclaredMethod("createErrorResult", request.javaClass, String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(null, request, "Login was refused", null) as android.os.Parcelable
        shadowOf(auth).receiveResult(facebook, Activity.RESULT_OK, Intent().putExtra("com.facebook.LoginFragment:Result", error))
        waitUntil { "Login was refused" in texts(auth) }

        val google = openedBy(auth, auth.googleProviderView.findViewById(R.id.auth_provider_view_parent))
        // A Google cancel with a status code shows the code followed by a colon.
        shadowOf(auth).receiveResult(google, Activity.RESULT_CANCELED, Intent().putExtra("googleSignInStatus", Status(12501)))
        waitUntil { "12501: " in texts(auth) }
        // After every cancel and error the user is still anonymous.
        assertTrue(localUser().isAnonymous)
    }

    @Test
    fun recoverThenResetByTheEmailedLinkSetsTheNewPassword() {
        val (_, registration) = submitEmail(authentication(), "known@example.com")
        // The forgot-password link opens Recover with the email from Registration prefilled, and
        // the test then replaces it.
        val recover = launch(RecoverPasswordActivity::class.java, openedBy(registration, registration.forgetPasswordTextView)).get()
        waitUntil { recover.emailInputFieldView.inputView.text == "known@example.com" }
        recover.emailInputFieldView.inputView.text = "subscriber@example.com"
        click(recover.resetPasswordButton)
        waitUntil { dialogText() == "CHECK YOUR EMAIL: We send you an email to reset your password" }
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        // Dismissing the confirmation dialog sends the user to Home.
        assertEquals(HomeActivity::class.java.name, nextStarted(recover)!!.component!!.className)

        // The link is the one the server issued for this address; DeepLinkActivity finishes itself
        // and forwards to ResetPassword.
        val deepLink = openLink(server.resetLink("subscriber@example.com"))
        assertTrue(deepLink.isFinishing)
        val reset = launch(ResetPasswordActivity::class.java, nextStarted(deepLink)).get()
        reset.newPasswordField.setText("brandnew1")
        // Different passwords are rejected with a message; only matching ones are saved.
        reset.confirmPassField.setText("brandnew2")
        click(reset.saveNewPasswordButton)
        waitUntil { "Passwords are not the same" in texts(reset) }
        reset.confirmPassField.setText("brandnew1")
        click(reset.saveNewPasswordButton)
        waitUntil { dialogText()?.startsWith("Congratulation: ") == true }

        // Signing in with the new password proves the server stored it.
        signIn("subscriber@example.com", "brandnew1")
        assertEquals("subscriber@example.com", localUser().email)
    }

    @Test
    fun resetLinksThatMatchNothingAreRefused() {
        // A reset path with a single segment is refused: the link screen finishes and starts
        // nothing.
        val unknown = openLink("https://standin.localhost:8443/reset-password/only-one-part")
        assertTrue(unknown.isFinishing)
        assertNull(nextStarted(unknown))

        val recover = recover("nobody@example.com")
        click(recover.resetPasswordButton)
        waitUntil { "There is no account with this email address." in texts(recover) }

        click(recover("known@example.com").resetPasswordButton)
        waitUntil { dialogText()?.startsWith("CHECK YOUR EMAIL") == true }
        // Keeps the issued link up to its last slash and swaps in a token the server never issued,
        // so ResetPassword reports the link as expired.
        val other = openLink(server.resetLink("known@example.com")!!.substringBeforeLast('/') + "/another-token")
        launch(ResetPasswordActivity::class.java, nextStarted(other))
        waitUntil { dialogText() == "Oops!: This link may have been expired, Please request another from Forget Password." }
    }

    @Test
    fun homeStoresTheRefreshedTokenOrSignsOutAsTheServerAnswers() {
        signIn("known@example.com", "secret1")
        val first = storedToken()!!
        launch(HomeActivity::class.java, Intent(app, HomeActivity::class.java))
        // Just launching Home must replace the token stored at sign-in.
        waitUntil { storedToken() != first }
        // The refreshed token is accepted by the server for a bookmarks request.
        background { api.getBookmarks(storedToken()!!).blockingFirst() }

        // An expired token makes Home sign out: the token is removed, the user turns anonymous and
        // local bookmarks are cleared.
        KoinJavaComponent.get(StorageManager::class.java).save(AccountManager.SessionKey.JWT_TOKEN, "JWT expired-token")
        launch(HomeActivity::class.java, Intent(app, HomeActivity::class.java))
        waitUntil { storedToken() == null }
        assertTrue(localUser().isAnonymous)
        assertEquals(emptyList<String>(), localIsbns())
    }

    @Test
    fun syncingAUserSkipsBookmarksWithoutAnIsbn() {
        val user = signedOut().copy(id = 1, email = "known@example.com")
        // The argument nests as ((user, bookmarks), token); the first Bookmark has no ISBN and is
        // dropped, so only the second is stored.
        background { accounts.syncUserData(Pair(Pair(user, listOf(Bookmark(), Bookmark(isbn = "9781000000003"))), "token")).blockingFirst() }
        assertEquals(listOf("9781000000003"), localIsbns())
    }

    @Test
    fun settingsShowsTheSignedInProfileAndLogsOutAtTheServer() {
        signIn("subscriber@example.com", "secret2")
        val token = storedToken()!!
        val settings = launch(SettingsActivity::class.java, Intent(app, SettingsActivity::class.java)).get()
        waitUntil { settings.logOutButton.visibility == View.VISIBLE }
        // A subscriber's settings show the name and the plan label, and hide both the log-in and
        // plans buttons.
        assertTrue(texts(settings).containsAll(listOf("subscriber", "HIGH SCHOOL+")))
        assertEquals(View.GONE, settings.logInButton.visibility)
        assertEquals(View.GONE, settings.seeAllPlansButton.visibility)

        click(settings.logOutButton)
        waitUntil { nextStarted(settings)?.component?.className == HomeActivity::class.java.name }
        assertTrue(localUser().isAnonymous)
        assertEquals(emptyList<String>(), localIsbns())
        assertNull(storedToken())
        // The token from before log-out must now be refused by the server.
        assertTrue(background { runCatching { api.getBookmarks(token).blockingFirst() } }.isFailure)
    }

    @Test
    fun settingsSignedOutOffersLogInAndOpensItsPages() {
        val settings = settings()
        assertEquals(View.GONE, settings.logOutButton.visibility)
        assertEquals(View.VISIBLE, settings.seeAllPlansButton.visibility)
        // The app version is shown as text.
        assertTrue("1.0" in texts(settings))
        fun opened(id: Int) = openedBy(settings, settings.findViewById(id))

        assertEquals(AuthenticationActivity::class.java.name, opened(R.id.activity_settings_login_button).component!!.className)
        assertEquals(FeedbackActivity::class.java.name, opened(R.id.activity_settings_feedback_button).component!!.className)
        val plans = opened(R.id.activity_settings_see_all_plans_button)
        assertEquals(PayWallActivity::class.java.name, plans.component!!.className)
        assertEquals(PayWallActivity.PayWallInflaterMode.BUILD_PAY_WALL_FROM_SETTINGS, plans.extras!!.get("com.welvorio.welvorio.pay.wall.intent.key"))
        // Terms open Policy with code 0 and privacy with code 1; the default of -1 makes a missing
        // extra fail.
        assertEquals(0, opened(R.id.activity_settings_terms_service_button).getIntExtra("com.welvorio.welvorio.policy.code.intent.key", -1))
        assertEquals(1, opened(R.id.activity_settings_privacy_policy_button).getIntExtra("com.welvorio.welvorio.policy.code.intent.key", -1))

        click(settings.findViewById(R.id.activity_settings_dnsmi_button))
        // The do-not-sell button inserts the consent view as the main layout's first child,
        // holding exactly these two buttons in this order.
        assertEquals(listOf("Accept", "Do Not Sell My Info"), buttons(settings.mainLayout.getChildAt(0)).map { it.text })
    }

    @Test
    fun policyShowsTheTermsOrThePrivacyPage() {
        // Each policy code maps to a toolbar title and the URL loaded into the web view.
        for ((code, title, url) in listOf(Triple(0, "Terms of Use", "https://standin.localhost:8443/terms"),
                Triple(1, "Privacy Policy", "https://standin.localhost:8443/privacy"))) {
            val policy = launch(PolicyActivity::class.java, Intent(app, PolicyActivity::class.java)
                .putExtra("com.welvorio.welvorio.policy.code.intent.key", code)).get()
            assertEquals(title, policy.supportActionBar?.title)
            assertEquals(url, shadowOf(policy.webView).lastLoadedUrl)
        }
    }

    @Test
    fun feedbackPostsTheMessageWithTheEmailAndDeviceInfo() {
        signIn("known@example.com", "secret1")
        val feedback = launch(FeedbackActivity::class.java, Intent(app, FeedbackActivity::class.java)).get()
        feedback.emailAddressEditText.setText("reader@example.com")
        shadowOf(feedback).clickMenuItem(R.id.feedback_activity_toolbar_menu_action_send)
        // An empty feedback text is refused before anything is posted; a single post is expected
        // below.
        waitUntil { dialogText() == "Error: Feedback field cannot be empty" }
        ShadowAlertDialog.getLatestAlertDialog().dismiss()

        feedback.feedbackEditText.setText("Great app")
        shadowOf(feedback).clickMenuItem(R.id.feedback_activity_toolbar_menu_action_send)
        waitUntil { dialogText() == "Success: Thanks for your feedback" }
        val post = server.feedbackPosts().single()
        assertEquals("reader@example.com", post["email"])
        assertEquals("Android App Feedback", post["subject"])
        val device = KoinJavaComponent.get(AppConfig::class.java).getDeviceInfo()
        // The message is the text, a blank line, the device info and then the signed-in user's id.
        assertEquals("Great app \n\n $device\n userId: 1", post["message"])
    }
}
