/*
 * Turns launch arguments into a textbook, then gives the screen its header, its sections and its
 * exercise pages, along with subscription flags that decide what is locked. The book built from
 * the bundle goes into a replaying subject. The page, section, header and persistence streams all
 * read from that subject, so streams created after the book arrived still receive it. Every page
 * opener fetches an ExerciseObject by id and hands it to setExercise, which records the page
 * number that openAdjacentPage starts from. onReset replaces every subject and clears the page
 * number, so no cached value carries over.
 */
package com.welvorio.welvorio.auth

import android.os.Bundle
import com.welvorio.welvorio.AccountManager
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.json.toError
import com.welvorio.welvorio.libs.identity
import com.welvorio.welvorio.libs.zipping
import com.welvorio.welvorio.models.Book
import com.welvorio.welvorio.models.Exercise
import com.welvorio.welvorio.models.ExerciseGroup
import com.welvorio.welvorio.models.ExerciseObject
import com.welvorio.welvorio.models.Page
import com.welvorio.welvorio.models.SearchItem
import com.welvorio.welvorio.models.Section
import com.welvorio.welvorio.models.TextbookHeaderItem
import com.welvorio.welvorio.models.closest
import com.welvorio.welvorio.models.findPrevOrNext
import com.welvorio.welvorio.persistence.dao.BookDao
import com.welvorio.welvorio.persistence.dao.singleInsert
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.ReplaySubject
import java.util.concurrent.TimeUnit

class BookExercisePresenter(
    private val bookDao: BookDao,
    val accountManager: AccountManager,
    private val apiClient: RemoteApi
) : AuthViewModel<ExerciseObject>() {

    enum class ContentMode {
        CHEAT_SHEET, EXERCISE
    }

    var mode: ContentMode? = null

    /**
     * A replay subject, so streams built later by loadHeaderAndSections, openPage or
     * openAdjacentPage still get the book. If a second bundle arrives, both books are kept and
     * those streams run once per book, in order.
     */
    private var bookSubject: ReplaySubject<Book> = ReplaySubject.create()
    private var sectionsSubject: BehaviorSubject<Pair<TextbookHeaderItem, List<Section>>> = BehaviorSubject.create()
    /**
     * Stays empty until setExercise receives a non-empty exercise; openAdjacentPage passes it to
     * findPrevOrNext as the starting point.
     */
    private var pageNumber: String = ""

    private var highSchoolSubject: BehaviorSubject<Boolean> = BehaviorSubject.create()
    private var collegeSubject: BehaviorSubject<Boolean> = BehaviorSubject.create()
    private var subscriptionSubject: BehaviorSubject<Boolean> = BehaviorSubject.create()
    private var exercisePairSubject: BehaviorSubject<Pair<Exercise, ExerciseGroup>> = BehaviorSubject.create()

    /**
     * The error has already been forwarded through doOnError, so loading just completes without a
     * book.
     */
    private object EmptyBookOnError : Function<Throwable, Observable<Book>> {
        override fun apply(t: Throwable): Observable<Book> = Observable.empty()
    }

    /**
     * Insert or bookmark failures end persistence quietly, because the subscriber has no error
     * handler.
     */
    private object EmptyUnitOnError : Function<Throwable, Observable<Unit>> {
        override fun apply(t: Throwable): Observable<Unit> = Observable.empty()
    }

    /**
     * Books flagged isEmptyBook are neither stored nor bookmarked.
     */
    private object NonEmptyBookFilter : Predicate<Book> {
        override fun test(it: Book): Boolean = !it.isEmptyBook
    }

    /**
     * Turns the insert's Unit result back into the book, so the next step can read its isbn.
     */
    private class ReturnBook(private val book: Book) : Function<Unit, Book> {
        override fun apply(it: Unit): Book = book
    }

    /**
     * fromArray with one argument emits the whole list as a single item, not each page on its own.
     */
    private object PagesOfBook : Function<Book, Observable<List<Page>>> {
        override fun apply(it: Book): Observable<List<Page>> = Observable.fromArray(it.pages)
    }

    /**
     * Only the page name is trimmed, so pageName must already be trimmed. first throws when no
     * page matches, and openPage catches that to fall back to closest.
     */
    private class PageNameMatcher(private val pageName: String) : Function<List<Page>, Page> {
        override fun apply(pages: List<Page>): Page =
            pages.first { it.name.trim() == pageName }
    }

    /**
     * Second step of building ((highSchool, college), subscription) for observeSubscriptions.
     */
    private class PairAppender(private val pair: Pair<Boolean, Boolean>) : Function<Boolean, Pair<Pair<Boolean, Boolean>, Boolean>> {
        override fun apply(it: Boolean): Pair<Pair<Boolean, Boolean>, Boolean> = Pair(pair, it)
    }

    private class SubscriptionPairer(private val isSubs: Boolean) : Function<Boolean, Pair<Boolean, Boolean>> {
        override fun apply(it: Boolean): Pair<Boolean, Boolean> = Pair(isSubs, it)
    }

    private object SectionsOfBook : Function<Book, Observable<List<Section>>> {
        override fun apply(it: Book): Observable<List<Section>> = Observable.fromArray(it.sections)
    }

    /**
     * All three pipelines start here; loading feeds bookSubject, and persistBook then reacts to
     * each book it receives.
     */
    init {
        bundleSubject
            .flatMap { loadBook(it) }
            .subscribeOn(Schedulers.io())
            .doOnError { errorSubject.onNext(it) }
            .onErrorResumeNext(EmptyBookOnError)
            .subscribe { bookSubject.onNext(it) }
            .apply { disposables.add(this) }

        persistBook()

        observeSubscriptions()
    }

    /**
     * The home key is checked first, then scan, then search. Only the search path goes to the
     * network, by fetching the book by the item's isbn.
     */
    private fun loadBook(bundle: Bundle?): Observable<Book> {
        val streamedBookSerialized = bundle?.getString("com.welvorio.welvorio.book.in.bundle.from.home.activity")
        val searchItemSerialized = bundle?.getString("com.welvorio.welvorio.book.in.bundle.from.search.or.browse.activity")
        val scannedBookSerialized = bundle?.getString("com.welvorio.welvorio.book.in.bundle.from.scan.activity")

        // Deferred so that deserializing and picking the source happen on the io thread at
        // subscribe time, and so that thrown exceptions become stream errors.
        return Observable.defer {
            when {
                streamedBookSerialized != null -> Observable.just(Book.deserialize(streamedBookSerialized))
                scannedBookSerialized != null -> Observable.just(Book.deserialize(scannedBookSerialized))
                searchItemSerialized != null -> apiClient.fetchBook(SearchItem.deserialize(searchItemSerialized).isbn)
                else -> Observable.error<Book>("Couldn't find book".toError())
            }
        }
    }

    private fun headerItemObservable(): Observable<TextbookHeaderItem> {
        // The lock state is read once, when each book arrives. If the subscription flags have not
        // come in yet, isCheatSheetLocked falls back to locked.
        return bookSubject
                .flatMap { Observable.just(buildHeaderItem(it, isCheatSheetLocked)) }
    }

    private fun pagesObservable(): Observable<List<Page>> {
        return bookSubject.flatMap(PagesOfBook)
    }

    private fun findPage(pageName: String): Observable<Page> {
        return pagesObservable()
            .map(PageNameMatcher(pageName))
    }

    private fun sectionsFromBook(): Observable<List<Section>> {
        return bookSubject
            .flatMap(SectionsOfBook)
    }

    private fun buildHeaderItem(book: Book, isLocked: Boolean): TextbookHeaderItem {
        return TextbookHeaderItem(
            isLocked,
            book.isPremium ?: false,
            book.coverImageThumbnailUrl,
            book.title,
            book.isbn,
            book.nOfVerifiedSolutions ?: 0
        )
    }

    fun loadHeaderAndSections() {
        // Only the first header-and-sections item is taken, so later books do not refresh what the
        // screen shows.
        headerItemObservable().zipping(sectionsFromBook())
            .firstElement()
            .toObservable()
            .doOnError { errorSubject.onNext(it) }
            .compose(identity())
            .subscribe { sectionsSubject.onNext(it) }
            .apply { disposables.add(this) }
    }

    /**
     * Only the newest pair is kept; exercisePair reads it back.
     */
    fun pushExercisePair(input: Pair<Exercise, ExerciseGroup>) {
        exercisePairSubject.onNext(input)
    }

    fun openPage(pageName: String) {
        // If no name matches exactly, the page that closest picks is used instead.
        findPage(pageName)
            .onErrorResumeNext(Function { _ -> pagesObservable().map { closest(it, pageName) } })
            .flatMap { apiClient.getExerciseObject(it.id) }
            .subscribeOn(Schedulers.io())
            .subscribe { result ->
                result.value?.let { setExercise(it) }
                // Each result can carry a value, an error or both, and each part is handled on its
                // own.
                result.error?.let { errorSubject.onNext(it) }
            }
            .apply { disposables.add(this) }
    }

    /**
     * Opens a section at its first page; unlike openPage, it needs no book.
     */
    fun openSection(section: Section) {
        Observable.just(section)
            .flatMap { apiClient.getExerciseObject(it.firstPageId) }
            .subscribeOn(Schedulers.io())
            .subscribe { result ->
                result.value?.let { setExercise(it) }
                result.error?.let { errorSubject.onNext(it) }
            }
            .apply { disposables.add(this) }
    }

    fun openAdjacentPage(isNext: Boolean) {
        // The page number is captured when this is called, not when the book arrives.
        Observable.just(pageNumber)
            .flatMap { pageNumber ->
                pagesObservable()
                    .map { findPrevOrNext(it, pageNumber, isNext) }
            }
            .flatMap { apiClient.getExerciseObject(it.id).onErrorResumeNext(Observable.empty()) }
            .subscribeOn(Schedulers.io())
            .subscribe { result ->
                result.value?.let { setExercise(it) }
                result.error?.let { errorSubject.onNext(it) }
            }
            .apply { disposables.add(this) }
    }

    fun observeSubscriptions() {
        // Waits 30 ms on the io thread, then asks three subscription questions in sequence.
        Observable.timer(30L, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .flatMap { accountManager.hasHighSchoolLegacyOrPremiumSubscription() }
            .flatMap { isSubs -> accountManager.hasCollegeSubscription().map(SubscriptionPairer(isSubs)) }
            .flatMap { pair -> accountManager.hasSubscription().map(PairAppender(pair)) }
            .distinctUntilChanged()
            .subscribe { pairs ->
                val (highSchoolAndCollge, hasSub) = pairs
                val (hasHS, hasC) = highSchoolAndCollge
                highSchoolSubject.onNext(hasHS)
                collegeSubject.onNext(hasC)
                subscriptionSubject.onNext(hasSub)
            }
            .apply { disposables.add(this) }
    }

    private fun setExercise(exerciseObject: ExerciseObject) {
        // Set before emitting, so an adjacent-page request triggered by this emission sees the new
        // page; a page without exercises shows nothing, so the last page number stays.
        if (!exerciseObject.isEmpty()) pageNumber = exerciseObject.pageNumber()
        dataSubject.onNext(exerciseObject)
    }

    val exercisePair: Pair<Exercise, ExerciseGroup>?
        get() = exercisePairSubject.value

    val sectionsObservable: Observable<Pair<TextbookHeaderItem, List<Section>>>
        get() = sectionsSubject

    // Locked unless the user holds the subscription matching the book's content tier
    val isCheatSheetLocked: Boolean
        get() {
            // For a premium book the college flag decides, otherwise the high-school flag does.
            // For example, premium with college false is locked, and non-premium with high school
            // true is unlocked. With no book or no flags yet, the result is locked.
            return !(bookSubject.value?.isViewingPremiumContent ?: false)
                .let { if (it) collegeSubject.value ?: false else highSchoolSubject.value ?: false }
        }

    val subscriptionObservable: Observable<Boolean>
        get() = subscriptionSubject

    val isSubscribed: Boolean
        get() = subscriptionSubject.value ?: false

    val isViewingPremiumContent: Boolean
        get() = bookSubject.value?.isViewingPremiumContent ?: false

    val coverImageUrl: String
        get() = bookSubject.value?.coverImageThumbnailUrl ?: ""

    val isbn: String
        get() = bookSubject.value?.isbn ?: ""

    /**
     * True only when the book shows premium content and the college flag is not yet true; missing
     * values count as false.
     */
    val isPremiumWithoutCollege: Boolean
        get() {
            val isPremium = bookSubject.value?.isViewingPremiumContent ?: false
            val hasCollege = collegeSubject.value ?: false

            return if (isPremium) {
                !hasCollege
            } else {
                false
            }
        }

    fun persistBook() {
        // Each non-empty book is stored, then bookmarked by isbn, in that order.
        bookSubject
                .subscribeOn(Schedulers.io())
                .filter(NonEmptyBookFilter)
                .flatMap { desiredBook ->
                    bookDao.singleInsert(desiredBook)
                            .subscribeOn(Schedulers.io())
                            .map(ReturnBook(desiredBook))
                }
                .flatMap { accountManager.setBookmark(it.isbn) }
                .onErrorResumeNext(EmptyUnitOnError)
                .subscribe()
                .apply { disposables.add(this) }
    }

    /**
     * Fresh subjects drop every replayed book and every cached flag. The parent reset runs last,
     * after this state is cleared.
     */
    override fun onReset() {
        exercisePairSubject = BehaviorSubject.create()
        pageNumber = ""
        bookSubject = ReplaySubject.create()
        sectionsSubject = BehaviorSubject.create()

        highSchoolSubject = BehaviorSubject.create()
        subscriptionSubject = BehaviorSubject.create()
        collegeSubject = BehaviorSubject.create()

        super.onReset()
    }
}
