/*
 * Rx wrappers over UserDao that touch the database only on subscription, mapping User models to
 * and from UserEntity rows.
 */
package com.welvorio.welvorio.persistence.dao

import com.welvorio.welvorio.json.toError
import com.welvorio.welvorio.models.User
import io.reactivex.Observable

fun UserDao.currentUser(): Observable<User> =
    Observable.defer {
        // defer re-reads the row on each subscription. With no row, the stream errors instead of
        // completing empty.
        getUser()?.let { return@defer Observable.just(User.toUser(it)) }
        return@defer Observable.error("No signed User Found".toError())
    }

fun UserDao.insertUser(user: User): Observable<Unit> = Observable.fromCallable { insert(user.toEntity()) }

fun UserDao.removeAllUsers(): Observable<Unit> = Observable.fromCallable(this::deleteAll)

/**
 * The updated row count is dropped, so an update that matched nothing still emits Unit.
 */
fun UserDao.update(user: User): Observable<Unit> = Observable.fromCallable { update(user.toEntity()) }.map {
    Unit
}
