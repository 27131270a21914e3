/*
 * Reads an email address from an incoming Bundle and replays it to the screen through emailStream.
 * recoverPassword sends a reset request for a given address, logs the JSON reply, and passes it to
 * accountManager to store the deep-link data. It then signals success with Unit on dataSubject.
 * Request errors go to errorSubject.
 */
package com.welvorio.welvorio.auth

import android.os.Bundle
import com.welvorio.welvorio.AccountManager
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.libs.failRetry
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import org.json.JSONObject
import timber.log.Timber

class RecoverPasswordViewModel(private val apiClient: RemoteApi,
                               private val accountManager: AccountManager) : AuthViewModel<Unit>() {
    private var emailSubject: BehaviorSubject<String> = BehaviorSubject.create<String>()

    init {
        // The replaying subject lets emailStream subscribers that arrive late still get the
        // address.
        val disposable = bundleSubject.map(EmailBundleExtractor).subscribeOn(Schedulers.computation()).subscribe { it?.let { emailSubject.onNext(it) } }
        disposables.add(disposable)
    }

    object EmailBundleExtractor : Function<Bundle, String> {
        /**
         * Bundle.getString returns null when the key is absent.
         */
        override fun apply(it: Bundle): String? {
            return it.getString("com.welvorio.welvorio.email.input.key.from.authentication.activity")
        }
    }

    override fun onReset() {
        super.onReset()
        // Disposes every subscription added so far, including the bundle subscription from init
        // and any pending recoverPassword chain.
        disposables.clear()
    }

    val emailStream: Observable<String>
        get() = emailSubject

    fun getAccountManager(): AccountManager {
        return accountManager
    }

    fun getApiClient(): RemoteApi {
        return apiClient
    }

    fun recoverPassword(email: String) {
        // Steps run in order: request, error forwarding, retry, logging, saving the deep-link
        // data, then the success signal.
        val disposable = Observable.just(email)
                .flatMap { apiClient.requestPasswordReset(it) }
                .doOnError { errorSubject.onNext(it) }
                .compose(failRetry())
                .doOnNext(DetailLogger)
                .flatMap { accountManager.saveResetPasswordDeepLinkData(it) }
                .observeOn(Schedulers.computation())
                .subscribe { dataSubject.onNext(Unit) }
        disposables.add(disposable)
    }

    private object DetailLogger : Consumer<JSONObject> {
        override fun accept(json: JSONObject) {
            Timber.d("Recover Password Detail " + json)
        }
    }
}
