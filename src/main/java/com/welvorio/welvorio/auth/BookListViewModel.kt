/*
 * Exposes the stored book list as a stream for a screen and removes books from both the account's
 * bookmarks and the local store. Construction starts a user refresh and an IP-address fetch whose
 * result is handed to AdSettings. Each onResume subscribes to the book DAO, maps entities to Book
 * models and pushes them into dataSubject, while DAO errors go to errorSubject. Subscriptions are
 * collected in disposables, which onReset disposes.
 */
package com.welvorio.welvorio.auth

import com.welvorio.adstack.AdSettings
import com.welvorio.welvorio.AccountManager
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.libs.identity
import com.welvorio.welvorio.models.Book
import com.welvorio.welvorio.persistence.dao.BookDao
import com.welvorio.welvorio.persistence.dao.remove
import com.welvorio.welvorio.persistence.dao.toBooks
import com.welvorio.welvorio.persistence.entity.BookEntity
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class BookListViewModel(
    private val bookDao: BookDao,
    val accountManager: AccountManager,
    private var apiClient: RemoteApi
) : AuthViewModel<List<Book>>() {

    init {
        val userRefreshObservable = accountManager.refreshUser()
            .subscribe()

        // distinctUntilChanged drops an address equal to the one just emitted, so AdSettings is
        // updated only when the value changes.
        val ipRefreshObservable = apiClient.getIpAddress()
            .subscribeOn(Schedulers.io())
            .distinctUntilChanged()
            .compose(identity())
            .subscribe(StringLogger.instance)

        listOf(
            userRefreshObservable,
            ipRefreshObservable
        ).forEach { observable ->
            disposables.add(observable)
        }
    }

    /**
     * Called from onResume. A DAO error is first sent to errorSubject and then replaced by an
     * empty list, so dataSubject receives an empty list and the stream completes instead of
     * failing.
     */
    private fun loadBooks() {
        val subscription = bookDao.observeAll()
            .subscribeOn(Schedulers.io())
            .doOnError { errorSubject.onNext(it) }
            .onErrorReturn(ErrorToEmptyList.instance)
            .map(BookEntityMapper.instance)
            .subscribe { books -> dataSubject.onNext(books) }

        disposables.add(subscription)
    }

    override fun onReset() {
        super.onReset()
        disposables.dispose()
    }

    override fun onResume() {
        super.onResume()
        loadBooks()
    }

    fun refreshAccount() {
        accountManager.refreshToken()
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * merge subscribes to both sources at once, so the bookmark removal and the local delete run
     * side by side and neither waits for the other to succeed.
     */
    fun removeBook(book: Book) {
        val subscription = Observable
            .merge(
                accountManager.removeBookmark(book.isbn),
                bookDao.remove(book)
            )
            .subscribeOn(Schedulers.io())
            .subscribe()

        disposables.add(subscription)
    }

    class ErrorToEmptyList : Function<Throwable, List<BookEntity>> {
        override fun apply(t: Throwable): List<BookEntity> = emptyList()

        companion object {
            val instance = ErrorToEmptyList()
        }
    }

    class BookEntityMapper : Function<List<BookEntity>, List<Book>> {
        override fun apply(bookEntity: List<BookEntity>): List<Book> = bookEntity.toBooks()

        companion object {
            val instance = BookEntityMapper()
        }
    }

    /**
     * Passes each emitted address, which may be null, straight to AdSettings.updateIpAddress.
     */
    class StringLogger : Consumer<String?> {
        override fun accept(s: String?) {
            AdSettings.updateIpAddress(s)
        }

        companion object {
            val instance = StringLogger()
        }
    }
}
