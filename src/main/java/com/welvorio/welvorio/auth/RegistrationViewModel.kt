/*
 * Unpacks a nested registration Bundle into an existing-user flag and an email address. From the
 * flag it sets loginReady and pushes a button label and greeting. Any saved email from
 * accountManager also marks the user as existing. checkEmail toggles between saving the remembered
 * email and clearing the session, depending on existingUser. submitPassword signs in with the
 * latest email, syncs the returned user data, and reports success on dataSubject or failure on
 * errorSubject.
 */
package com.welvorio.welvorio.auth

import android.os.Bundle
import com.welvorio.welvorio.AccountManager
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.json.toError
import com.welvorio.welvorio.libs.failRetry
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class RegistrationViewModel(private val apiClient: RemoteApi,
                            private val accountManager: AccountManager) : AuthViewModel<Unit>() {
    /**
     * Set true by a saved-email emission or after checkEmail saves the email, and false after
     * checkEmail clears the session; it chooses checkEmail's branch.
     */
    private var existingUser: Boolean = false
    /**
     * Starts as the bundle's existing-user flag and can later be overwritten through
     * setLoginReady.
     */
    private var loginReady: Boolean = false
    private var titleAndGreetingSubject: BehaviorSubject<Pair<String, String>> = BehaviorSubject.create()
    private var emailSubject: BehaviorSubject<String> = BehaviorSubject.create()
    private var existingUserSubject: BehaviorSubject<Boolean> = BehaviorSubject.create()

    init {
        val disposable = bundleSubject.map(RegistrationBundleExtractor)
                .subscribeOn(Schedulers.computation())
                .map { extractCredentials(it) }
                .subscribe { credentials ->
                    val (isExistingUser, email) = credentials
                    val buttonText = buttonText(isExistingUser)
                    val welcomeText = welcomeText(isExistingUser)
                    loginReady = isExistingUser
                    titleAndGreetingSubject.onNext(Pair(buttonText, welcomeText))
                    emailSubject.onNext(email)
                }
        disposables.add(disposable)

        // The saved email value itself is unused; any emission alone marks the user as existing.
        val checkPreviousUserDisposable = accountManager.getSavedEmail()
                .subscribeOn(Schedulers.computation())
                .compose(failRetry())
                .observeOn(Schedulers.computation())
                .subscribe { savedEmail ->
                    existingUser = true
                    existingUserSubject.onNext(existingUser)
                }
        disposables.add(checkPreviousUserDisposable)
    }

    override fun onReset() {
        super.onReset()
        // Disposes all subscriptions, including those from init. New subjects then keep old
        // titles, flags and emails from replaying.
        disposables.clear()
        titleAndGreetingSubject = BehaviorSubject.create()
        existingUserSubject = BehaviorSubject.create()
        emailSubject = BehaviorSubject.create()
    }

    private fun welcomeText(isExistingUser: Boolean): String {
        return if (isExistingUser) {
            "We recognize your email. Please enter your password."
        } else {
            "Welcome! Please create a password."
        }
    }

    private fun buttonText(isExistingUser: Boolean): String {
        return if (isExistingUser) "LOG IN" else "SIGN UP"
    }

    private fun extractCredentials(bundle: Bundle): Pair<Boolean, String> {
        val isExistingUser = bundle.getBoolean("com.welvorio.welvorio.is.existing.welvorio.user")
        val email = bundle.getString("com.welvorio.welvorio.email.input.key.from.authentication.activity")
        // The email key must be present, since !! throws on a missing value.
        return isExistingUser to email!!
    }

    object RegistrationBundleExtractor : Function<Bundle, Bundle> {
        override fun apply(it: Bundle): Bundle? {
            // Returns null when the outer bundle lacks the nested registration bundle.
            return it.getBundle("com.welvorio.welvorio.registration.activity.intent.key")
        }
    }

    val email: Observable<String>
        get() = emailSubject

    fun getAccountManager(): AccountManager {
        return accountManager
    }

    fun getApiClient(): RemoteApi {
        return apiClient
    }

    fun isLoginReady(): Boolean {
        return loginReady
    }

    val existingUserStream: Observable<Boolean>
        get() = existingUserSubject

    fun checkEmail() {
        // The email stream replays and keeps emitting, so each email flips the flag. For example,
        // false saves the email and sets true, and the next emission clears the session and sets
        // false.
        val redo = this.email
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .flatMap {
                    if (!existingUser) accountManager.saveRememberedEmail(it).subscribeOn(Schedulers.computation()).map(ReturnTrue)
                    else accountManager.clearSession().subscribeOn(Schedulers.computation()).map(ReturnFalse)
                }
                .subscribe {
                    existingUser = it
                    existingUserSubject.onNext(existingUser)
                }
        disposables.add(redo)
    }

    fun setLoginReady(loginReady: Boolean) {
        this.loginReady = loginReady
    }

    fun submitPassword(password: String?) {
        // Rejects null, empty and whitespace-only passwords before any network call.
        if (password == null || password.isBlank()) {
            errorSubject.onNext("Please enter a password".toError())
            return
        }

        // Uses the latest replayed email. Each further email emission would sign in again with the
        // same captured password.
        val disposable = email
                .map(PairWithPassword(password))
                .flatMap { apiClient.signIn(it.first, it.second) }
                .doOnError { errorSubject.onNext(it) }
                .compose(failRetry())
                .flatMap { accountManager.syncUserData(it) }
                .observeOn(Schedulers.computation())
                .subscribe { dataSubject.onNext(Unit) }
        disposables.add(disposable)
    }

    /**
     * Captures the password so that map can carry the (email, password) pair into signIn.
     */
    internal class PairWithPassword(private val password: String) : Function<String, Pair<String, String>> {
        override fun apply(email: String): Pair<String, String> {
            return email to password
        }
    }

    val titleAndGreetingStream: Observable<Pair<String, String>>
        get() = titleAndGreetingSubject

    /**
     * Maps the Unit from saveRememberedEmail to the new existingUser value, true.
     */
    private object ReturnTrue : Function<Unit, Boolean> {
        override fun apply(t: Unit): Boolean {
            return true
        }
    }

    /**
     * Maps the Unit from clearSession to the new existingUser value, false.
     */
    private object ReturnFalse : Function<Unit, Boolean> {
        override fun apply(t: Unit): Boolean {
            return false
        }
    }
}
