/*
 * Turns Facebook, Google and email input into Bundle results on dataSubject. A Facebook login
 * triggers a Graph "me" request whose user goes to facebookUserSubject, and Google results go to
 * googleJsonSubject. Both feed signIn, which calls signInWithJson and then syncUserData. Emails go
 * through checkEmailStatus and report whether the account exists. onReset disposes the
 * subscriptions, unregisters the Facebook callback and recreates the subjects.
 */
package com.welvorio.welvorio.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.welvorio.welvorio.AccountManager
import com.welvorio.welvorio.GoogleSignInHelper
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.json.isValidEmail
import com.welvorio.welvorio.json.toError
import com.welvorio.welvorio.libs.failRetry
import com.welvorio.welvorio.libs.identity
import com.welvorio.welvorio.models.FacebookUser
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import org.json.JSONObject

/**
 * Handles api calls and async logic for facebook/google/email login/signups
 */
class SocialLoginViewModel(
        val apiClient: RemoteApi,
        val accountManager: AccountManager,
        val googleManager: GoogleSignInHelper
) : AuthViewModel<Bundle>() {
    /**
     * Facebook login results reach the registered callback only through this manager's
     * onActivityResult.
     */
    val callbackManager: CallbackManager = CallbackManager.Factory.create()
    private var facebookUserSubject: BehaviorSubject<FacebookUser> = BehaviorSubject.create()
    private var googleJsonSubject: BehaviorSubject<JSONObject> = BehaviorSubject.create()
    private var emailSubject: BehaviorSubject<String> = BehaviorSubject.create()
    /**
     * While true, the next email is exposed through email but not checked with the server.
     */
    private var emailFlowActive = false

    val email: Observable<String>
        get() = emailSubject

    init {
        accountManager.facebookManager.registerCallback(callbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {
                        // The Graph result is split: a user feeds the sign-in pipeline, and a
                        // failure goes to errorSubject.
                        requestFacebookUser {
                            it.onSuccess { facebookUserSubject.onNext(it) }
                            it.exceptionOrNull()?.let { exception -> errorSubject.onNext(exception) }
                        }
                    }

                    // Cancel is ignored, so a dismissed Facebook dialog emits nothing.
                    override fun onCancel() {

                    }

                    override fun onError(exception: FacebookException) {
                        // fillInStackTrace returns the same exception, with its stack trace reset
                        // to this point.
                        errorSubject.onNext(exception.fillInStackTrace())
                    }
                })

        // After a successful sign-in the Bundle flags Facebook as the provider, with all three
        // flags written explicitly.
        val facebookUserDisposable = facebookUserSubject
                .subscribeOn(Schedulers.io())
                .flatMap { facebookUser -> signIn(facebookUser.toJson()) }
                .observeOn(Schedulers.io())
                .subscribe {
                    val extras = Bundle()
                    extras.putBoolean("com.welvorio.welvorio.is.from.email.flow.login", false)
                    extras.putBoolean("com.welvorio.welvorio.has.successfully.logged.with.facebook", true)
                    extras.putBoolean("com.welvorio.welvorio.has.successfully.logged.with.google", false)
                    dataSubject.onNext(extras)
                }

        // Same as the Facebook pipeline, but the flags mark Google as the provider.
        val googleJsonDisposable = googleJsonSubject
                .subscribeOn(Schedulers.io())
                .flatMap { json -> signIn(json) }
                .observeOn(Schedulers.io())
                .subscribe {
                    val extras = Bundle()
                    extras.putBoolean("com.welvorio.welvorio.is.from.email.flow.login", false)
                    extras.putBoolean("com.welvorio.welvorio.has.successfully.logged.with.facebook", false)
                    extras.putBoolean("com.welvorio.welvorio.has.successfully.logged.with.google", true)
                    dataSubject.onNext(extras)
                }

        // The filter decides which emails reach checkEmailStatus: a saved email arrives with
        // emailFlowActive true and is dropped, while submitEmail clears the flag first, so its
        // email passes.
        val emailDisposable = emailSubject
                .subscribeOn(Schedulers.io())
                .filter { !emailFlowActive }
                .flatMap { email ->
                    apiClient.checkEmailStatus(email).map { it to email }
                            .doOnError { errorSubject.onNext(it) }.compose(failRetry())
                }
                .observeOn(Schedulers.io())
                .subscribe { (exists, email) ->
                    val extras = Bundle()
                    extras.putBoolean("com.welvorio.welvorio.is.from.email.flow.login", true)
                    // exists is the server's Boolean answer from checkEmailStatus.
                    extras.putBoolean("com.welvorio.welvorio.is.existing.welvorio.user", exists)
                    extras.putString("com.welvorio.welvorio.email.input.key.from.authentication.activity", email)
                    dataSubject.onNext(extras)
                }

        // The flag is set before onNext; in the other order the filter would send the saved email
        // to the server.
        val savedEmailDisposable = accountManager
            .getSavedEmail()
            .subscribeOn(Schedulers.io())
            .compose(identity())
            .observeOn(Schedulers.io())
            .subscribe {
                emailFlowActive = true
                emailSubject.onNext(it)
            }

        // Kept in the inherited disposables, so onReset can dispose them all at once.
        listOf(facebookUserDisposable, googleJsonDisposable, emailDisposable, savedEmailDisposable).forEach { disposables.add(it) }
    }

    // A failed call is shown through errorSubject and ends only this attempt, so the next one still runs.
    private fun signIn(json: JSONObject): Observable<Unit> =
            apiClient.signInWithJson(json)
                    .flatMap { accountManager.syncUserData(it) }
                    .doOnError { errorSubject.onNext(it) }.compose(failRetry())

    /**
     * Opens the SDK login flow; its result comes back through the callback registered in init.
     */
    fun startFacebookLogin(activity: Activity) {
        val requestedPermissions = listOf("public_profile", "email")
        LoginManager.getInstance().logInWithReadPermissions(activity, requestedPermissions)
    }

    private fun requestFacebookUser(callback: ((Result<FacebookUser>) -> Unit)) {
        // Joins to "id,first_name,last_name,picture,email", the Graph fields parameter.
        val fbFields = listOf("id", "first_name", "last_name", "picture", "email").joinToString(",")

        val fbGraphParameters = Bundle()
        fbGraphParameters.putString("fields", fbFields)

        // The same token is also stored in the FacebookUser built from the response.
        val token = AccessToken.getCurrentAccessToken()
        val request = GraphRequest.newMeRequest(
                token
        ) { jsonObject, graphResponse ->
            if (graphResponse.error != null) {
                // A Graph error fails the Result, so no FacebookUser is built from a partial
                // response.
                callback(Result.failure(graphResponse.error.exception))
            } else {
                callback(Result.success(FacebookUser(jsonObject, token)))
            }
        }
        request.setParameters(fbGraphParameters)
        // Runs asynchronously, so this method returns before the callback fires.
        request.executeAsync()
    }

    fun handleGoogleResult(intent: Intent?) {
        googleManager.handleSignInResult(intent) {
            // A Result is either failure or success, so exactly one subject receives an event.
            it.exceptionOrNull()?.let { exception -> errorSubject.onNext(exception) }
            it.onSuccess { json -> googleJsonSubject.onNext(json) }
        }
    }

    /**
     * A null email and an invalid address give different errors. A valid address clears
     * emailFlowActive so it reaches the server check.
     */
    fun submitEmail(email: String?) {
        email?.let { validEmail ->
            if (validEmail.isValidEmail()) {
                emailFlowActive = false
                emailSubject.onNext(validEmail)
            } else {
                errorSubject.onNext("Please provide a valid email".toError())
            }
        } ?: errorSubject.onNext("Please provide an email".toError())
    }

    /**
     * Recreated after disposal and unregistering, so the new subjects hold no replayed value.
     */
    override fun onReset() {
        super.onReset()
        disposables.dispose()
        accountManager.facebookManager.unregisterCallback(callbackManager)
        facebookUserSubject = BehaviorSubject.create()
        googleJsonSubject = BehaviorSubject.create()
        emailSubject = BehaviorSubject.create()
    }
}
