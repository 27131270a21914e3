/*
 * Runs text searches through the API and publishes the mapped items on dataSubject. Each call maps
 * the JSON response with AlgoliaResultMapper. On failure it reports the throwable on errorSubject,
 * then emits an empty list, so subscribers see both.
 */
package com.welvorio.welvorio.auth

import com.welvorio.welvorio.AccountManager
import com.welvorio.welvorio.adapters.SearchAdapter
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.models.SearchItem
import io.reactivex.schedulers.Schedulers

class SearchViewModel(private val apiClient: RemoteApi, private val accountManager: AccountManager)
    : AuthViewModel<List<SearchItem>>() {

    /**
     * Lives as long as the view model; onReset empties it.
     */
    private val adapter = SearchAdapter(arrayListOf())

    override fun onReset() {
        super.onReset()
        adapter.clear()
    }

    fun getAccountManager(): AccountManager = accountManager

    fun getAdapter(): SearchAdapter = adapter


    /**
     * Each call starts its own request, and nothing cancels an earlier search before onReset.
     */
    fun search(hint: String) {
        val search = apiClient.search(hint)
            .subscribeOn(Schedulers.io())
            .map(AlgoliaResultMapper)
            .doOnError {
                errorSubject.onNext(it)
            }
            .onErrorReturn(EmptyResultFallback)
            .subscribe {
                dataSubject.onNext(it)
            }

        disposables.add(search)
    }

}
