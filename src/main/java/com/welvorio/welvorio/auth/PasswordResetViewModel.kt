/*
 * Drives the password-reset screen opened from a deep link. In init, reset data stored by
 * accountManager is paired with the deep_link_uri of each bundle on bundleSubject. If the stored
 * domain equals that link, the stored email is published on resetEmailSubject. submitNewPassword
 * validates the two fields. When they pass, resetPassword pairs that email with the password and
 * sends them to the API, publishing Unit on dataSubject on success or the throwable on
 * errorSubject. onReset clears every subscription, including the deep-link one made in init.
 */
package com.welvorio.welvorio.auth

import android.os.Bundle
import com.welvorio.welvorio.AccountManager
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.json.toError
import com.welvorio.welvorio.libs.identity
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class PasswordResetViewModel(private val apiClient: RemoteApi, private val accountManager: AccountManager)
    : AuthViewModel<Unit>() {

    private var resetEmailSubject = BehaviorSubject.create<String>()

    init {
        val deepLink = accountManager
            .getResetPasswordDeepLinkData()
            .subscribeOn(Schedulers.io())
            .doOnError {
                errorSubject.onNext(getExpiredLinkMessage().toError())
            }
            .compose(identity())
            .flatMap {
                bundleSubject.map { extractDeepLinkUri(it) }
                    .map(ResetLinkMapper(it))
            }
            .observeOn(Schedulers.io())
            .subscribe { (json, link) ->
                val email = json.getString("email")
                val domain = json.getString("domain")
                // The reset link is only accepted for the domain stored with the session
                if (urlsEqual(domain, link)) {
                    resetEmailSubject.onNext(email)
                } else {
                    errorSubject.onNext(getExpiredLinkMessage().toError())
                }
            }

        disposables.add(deepLink)
    }

    fun submitNewPassword(password: String?, confirmedPassword: String?) {
        // Checks run in order, so the first failing rule decides the message. For example,
        // "abcd1234" with "abcd123" fails the length rule (7 characters) before the equality rule.
        when {
            password == null || confirmedPassword == null ->
                errorSubject.onNext("Password fields should not be empty.".toError())

            password.length < 8 || confirmedPassword.length < 8 ->
                errorSubject.onNext("Passwords should be at least 8 characters.".toError())

            password != confirmedPassword ->
                errorSubject.onNext("Passwords are not the same".toError())

            else -> resetPassword(password)
        }

    }

    override fun onReset() {
        super.onReset()
        // This also disposes the deep-link subscription from init, which never runs again, so this
        // instance stops handling links after a reset.
        disposables.clear()
    }

    /**
     * Each call adds another subscription; because resetEmailSubject replays its latest email, the
     * request goes out at once if the link was already accepted, otherwise it waits.
     */
    private fun resetPassword(password: String) {
        val request = resetEmailSubject
            .subscribeOn(Schedulers.io())
            .map(ResetUrlMapper(password))
            .flatMap {
                // first is the email, and second is the password from ResetUrlMapper.
                apiClient.signUp(it.first, it.second)
            }
            .doOnError {
                errorSubject.onNext(it)
            }
            .compose(identity())
            .observeOn(Schedulers.io())
            .subscribe {
                dataSubject.onNext(Unit)
            }

        disposables.add(request)
    }

    /**
     * Exact, case-sensitive match, so a link differing only in case or a trailing slash is
     * rejected.
     */
    private fun urlsEqual(first: String, second: String) = first == second

    /**
     * A missing deep_link_uri becomes the text "null" through toString, which then fails the
     * domain comparison.
     */
    private fun extractDeepLinkUri(b: Bundle): String {
        with(b) {
            val uri = getString("deep_link_uri")
            getString("uuid")
            getString("user-token")
            return uri.toString()
        }
    }

    /**
     * The first value is the dialog title and the second is its body text.
     */
    fun getSuccessMessage(): Pair<String, String> {
        return "Congratulation" to "You have successfully reset your password." +
            " Please go back in log in with your newly credentials"
    }

    fun getApiClient(): RemoteApi = apiClient

    fun getResetEmailSubject(): BehaviorSubject<String> = resetEmailSubject

    fun getExpiredLinkMessage(): String {
        return "This link may have been expired, Please request another from Forget Password."
    }
}
