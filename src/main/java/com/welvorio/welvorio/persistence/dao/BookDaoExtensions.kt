/*
 * Rx wrappers that run BookDao writes lazily, only when the returned stream is subscribed,
 * converting Book models to BookEntity rows.
 */
package com.welvorio.welvorio.persistence.dao

import com.welvorio.welvorio.models.Book
import com.welvorio.welvorio.persistence.entity.BookEntity
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Wipes all stored books, then writes the given rows.
 */
fun BookDao.insertFrom(entities: List<BookEntity>): Observable<Unit> = Observable.fromCallable {
    deleteAllAndInsert(entities)
}

fun BookDao.singleInsert(book: Book): Observable<Unit> =
    Observable.fromCallable { insert(BookEntity.compose(book)) }

fun BookDao.removeAllLocalBooks(): Completable = Completable.fromAction(this::deleteAll)


fun List<BookEntity>.toBooks(): List<Book> = mapNotNull { it.toBook() }

/**
 * Builds a full entity only to read its ISBN, so the book's serialization still runs before the
 * delete.
 */
fun BookDao.remove(book: Book): Observable<Unit> = Observable.fromCallable {
    deleteByIsbn(BookEntity.compose(book).isbn)
}
