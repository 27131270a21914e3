/*
 * Fetches the comments for a solution whose id comes from the screen arguments, and publishes the
 * list on dataSubject and failures on errorSubject. A timer started in init polls the account
 * manager's login flag, and isReady reports its latest distinct value. solutionId is recorded as a
 * side effect of each load, so callers can read it afterwards.
 */
package com.welvorio.welvorio.auth

import com.welvorio.welvorio.AccountManager
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.models.Comment
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

internal class CommentsPresenter(
    private val apiClient: RemoteApi,
    private val accountManager: AccountManager
) : AuthViewModel<List<Comment>>() {

    private var solutionId: Int? = null
    /**
     * Stays false until the first login check emits.
     */
    private var ready: Boolean = false

    init {
        // Tracks the login state, re-checked on every tick
        disposables.add(
            Observable.interval(30, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .flatMap { accountManager.isLoggedIn() }
                .distinctUntilChanged()
                .subscribe { ready = it }
        )
    }

    override fun onResume() {
        super.onResume()
        disposables.add(
            bundleObservable
                .subscribeOn(Schedulers.io())
                .map(SolutionIdExtractor)
                .doOnNext { solutionId = it }
                .flatMap { apiClient.getComments(it) }
                .subscribe {
                    it.value?.let { dataSubject.onNext(it) }
                    it.error?.let { errorSubject.onNext(it) }
                }
        )
    }

    fun getAccountManager() = accountManager

    fun isReady(): Boolean = ready

    fun getSolutionId() = solutionId
}
