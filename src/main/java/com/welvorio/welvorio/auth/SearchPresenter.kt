/*
 * Loads all books for one subject into a replaying stream, then serves them to the view in pages
 * of up to ten, or filtered by a title substring while searching. onResume reads the subject id
 * and name from the bundle: the id drives the search request whose items fetchedItems replays, and
 * the name becomes the screen title. fetchItems gives the first page and sets counter to 10,
 * paginate continues from counter, and search filters all fetched items. onReset replaces every
 * subject, so the view must resubscribe after it.
 */
package com.welvorio.welvorio.auth

import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.libs.RxUtils
import com.welvorio.welvorio.models.SearchItem
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.ReplaySubject
import timber.log.Timber

internal class SearchPresenter(
    private val apiClient: RemoteApi
) : AuthViewModel<Any>() {

    /**
     * Set through setSearching. paginate waits on this subject, so it must receive a value before
     * any page is emitted.
     */
    private var isSearching: BehaviorSubject<Boolean> = BehaviorSubject.create()
    private var counter: BehaviorSubject<Long> = BehaviorSubject.create()
    /**
     * A ReplaySubject, so every page and every search can rescan the full result from the first
     * item.
     */
    private var fetchedItems: ReplaySubject<SearchItem> = ReplaySubject.create()
    private var title: BehaviorSubject<String> = BehaviorSubject.create()
    private var errors: BehaviorSubject<Throwable> = BehaviorSubject.create()
    private var emptyState: BehaviorSubject<Boolean> = BehaviorSubject.create()

    override fun onResume() {
        super.onResume()
        val dataLoad = bundleObservable.take(1).subscribeOn(Schedulers.io())
            .map(SubjectIdExtractor)
            .flatMap { apiClient.getSubjectSearch(it) }
            .doOnNext {
                // The error is reported on errors, but the outcome still flows on into
                // RxUtils.transform.
                if (it.hasError()) {
                    errors.onNext(it.error!!)
                }
            }

        // emptyState is true when the loaded list has no items.
        RxUtils.transform(dataLoad)
            .doOnNext { emptyState.onNext(it.isEmpty()) }
            .flatMapIterable(ListIdentity)
            .doOnComplete {
                fetchedItems.onComplete()
            }
            .subscribe(fetchedItems)

        bundleObservable.subscribeOn(Schedulers.io())
            .map(SubjectNameExtractor)
            .map(SearchTitleFormatter)
            .subscribe(title)
    }

    // Emits the next page of up to 10 items after the ones already counted, unless a search is active
    fun paginate(): Observable<List<SearchItem>> {
        var count = 0L
        // skip(current) replays from the start and drops items already shown. For example, with
        // counter at 10, items 11 to 20 are taken and counter becomes 20. The list emits only
        // after 10 items arrive or fetchedItems completes.
        // Only the current state counts: a page waits for a search to end, then takes the count.
        return isSearching.takeUntil { !it }
            .flatMap {
                if (!it) {
                    return@flatMap counter.take(1).flatMap { current ->
                        count = current
                        fetchedItems.skip(current)
                    }
                } else {
                    return@flatMap Observable.empty<SearchItem>()
                }
            }
            .take(10)
            .toList()
            .toObservable()
            .doOnNext {
                counter.onNext(count + it.size)
                Timber.d("Scrolling Count ${count + it.size}")
            }
    }

    fun search(string: String): Observable<List<SearchItem>> {
        return Observable.just(string)
            .doOnNext {
                // An empty query ends search mode, which lets a waiting paginate call go ahead.
                if (it.isEmpty()) {
                    setSearching(false)
                }
            }
            .subscribeOn(Schedulers.io())
            .flatMap {
                // Every fetched item is replayed from the start and tested, and the first 10
                // matches form the result.
                fetchedItems.filter(
                    TitleFilter(
                        it
                    )
                )
            }
            .doOnNext(SearchItemLogger)
            .take(10)
            .toList()
            .toObservable()
    }

    fun setSearching(searching: Boolean) = isSearching.onNext(searching)

    fun fetchItems(): Observable<List<SearchItem>> {
        return fetchedItems.take(10)
            .toList()
            .toObservable()
            .doOnNext {
                // Marks the first ten as shown so the next paginate call skips them, even if fewer
                // arrived.
                counter.onNext(10L)
            }
    }

    fun getTitle(): Observable<String> = title

    override fun onReset() {
        super.onReset()
        isSearching = BehaviorSubject.create()
        counter = BehaviorSubject.create()
        fetchedItems = ReplaySubject.create()
        title = BehaviorSubject.create()
        errors = BehaviorSubject.create()
        emptyState = BehaviorSubject.create()
    }

    fun getErrors(): Observable<Throwable> = errors

    fun getEmptyState(): Observable<Boolean> = emptyState
}
