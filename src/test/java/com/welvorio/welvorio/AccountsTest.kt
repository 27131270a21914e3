package com.welvorio.welvorio

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.welvorio.welvorio.api.RemoteApi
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

@RunWith(RobolectricTestRunner::class)
class AccountsTest : AppTest() {

    private val accounts get() = KoinJavaComponent.get(AccountManager::class.java)
    private val api get() = KoinJavaComponent.get(RemoteApi::class.java)
    private fun storedToken(): String? = KoinJavaComponent.get(StorageManager::class.java).get(AccountManager.SessionKey.JWT_TOKEN)
    private fun localUser() = background { accounts.currentUser().blockingFirst() }
    private fun localIsbns() = background { KoinJavaComponent.get(BookDao::class.java).getAll().map { it.isbn } }
    private fun signIn(email: String, password: String) =
        background { accounts.syncUserData(api.signIn(email, password).blockingFirst()).blockingFirst() }

    /** Settings, opened as Home's menu opens it. */
    private fun settings(): SettingsActivity {
        val home = launch(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).get()
        home.toolbar.menu.performIdentifierAction(R.id.home_activity_menu_settings_item, 0)
        val settings = launch(SettingsActivity::class.java, nextStarted(home)).get()
        waitUntil { settings.logInButton.visibility == View.VISIBLE || settings.logOutButton.visibility == View.VISIBLE }
        return settings
    }

    private fun authentication(): AuthenticationActivity {
        val settings = settings()
        settings.logInButton.performClick()
        return launch(AuthenticationActivity::class.java, nextStarted(settings)).get()
    }

    private fun submitEmail(auth: AuthenticationActivity, email: String): Pair<Intent, RegistrationActivity> {
        auth.emailField.inputView.text = email
        auth.continueButton.performClick()
        var next: Intent? = null
        waitUntil { nextStarted(auth)?.also { next = it } != null }
        return next!! to launch(RegistrationActivity::class.java, next).get()
    }

    private fun submitPassword(registration: RegistrationActivity, password: String) {
        registration.passwordField.inputView.text = password
        registration.registerButton.performClick()
    }

    private fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    @Test
    fun emailSignUpOfANewUserSignsInAndClosesBothScreens() {
        val auth = authentication()
        val (intent, registration) = submitEmail(auth, "new.user@example.com")
        assertEquals("SIGN UP", registration.supportActionBar?.title)
        assertTrue("Welcome! Please create a password." in texts(registration))

        submitPassword(registration, "newpass1")
        waitUntil { registration.isFinishing }
        shadowOf(auth).receiveResult(intent, shadowOf(registration).resultCode, shadowOf(registration).resultIntent)

        assertTrue(auth.isFinishing)
        assertEquals("new.user@example.com", localUser().email)
        assertFalse(localUser().isAnonymous)
        assertTrue(storedToken()!!.startsWith("JWT "))
    }

    @Test
    fun emailLogInOfAKnownUserStoresItsBookmarksAndRemembersTheEmail() {
        val (_, registration) = submitEmail(authentication(), "known@example.com")
        assertEquals("LOG IN", registration.supportActionBar?.title)
        registration.checkBox.performClick()
        waitUntil { registration.checkBox.isChecked }

        submitPassword(registration, "secret1")
        waitUntil { registration.isFinishing }
        assertEquals("known@example.com", localUser().email)
        assertEquals(listOf("9781000000001"), localIsbns())

        val again = launch(AuthenticationActivity::class.java, Intent(app, AuthenticationActivity::class.java)).get()
        waitUntil { again.emailField.inputView.text == "known@example.com" }
    }

    @Test
    fun emailSignInShowsTheCodesMessages() {
        val auth = authentication()
        auth.emailField.inputView.text = "not-an-address"
        auth.continueButton.performClick()
        waitUntil { "Please provide a valid email" in texts(auth) }

        val (_, known) = submitEmail(auth, "known@example.com")
        submitPassword(known, "")
        waitUntil { "Please enter a password" in texts(known) }
        submitPassword(known, "wrong-password")
        waitUntil { "The email or password you entered is incorrect." in texts(known) }
        assertFalse(known.isFinishing)

        val (_, newcomer) = submitEmail(launch(AuthenticationActivity::class.java).get(), "short@example.com")
        submitPassword(newcomer, "abc")
        waitUntil { "Passwords should be at least 6 characters." in texts(newcomer) }
        assertTrue(localUser().isAnonymous)
    }

    @Test
    fun googleSignInFromTheHandedResultSignsInThroughProvidersAuth() {
        val auth = authentication()
        auth.googleProviderView.findViewById<View>(R.id.auth_provider_view_parent).performClick()
        val signIn = nextStarted(auth)!!
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.component!!.className)

        val account = GoogleSignInAccount.zaa("""{"id":"g-77","tokenId":"id-token","email":"gail@example.com","givenName":"Gail",
            "familyName":"Oak","expirationTime":"9999999999","obfuscatedIdentifier":"o","grantedScopes":["email"],"serverAuthCode":"code"}""")
        val result = Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
        val t = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(result)
        println("DEBUG task " + t.isSuccessful + " " + t.exception + " " + (if (t.isSuccessful) t.result?.idToken + t.result?.serverAuthCode + t.result?.email + t.result?.id else ""))
        KoinJavaComponent.get(GoogleSignInHelper::class.java).handleSignInResult(result) { println("DEBUG json " + it) }
        shadowOf(auth).receiveResult(signIn, Activity.RESULT_OK, result)

        try { waitUntil(5000) { auth.isFinishing } } catch (e: AssertionError) { println("DEBUG " + texts(auth)); throw e }
        assertEquals("gail@example.com", localUser().email)
        assertTrue(storedToken()!!.startsWith("JWT "))
    }
}
