/*
 * Wraps either a value or an error in Result so that failures travel as ordinary items. toResult
 * builds the wrapper, and fromResult turns a failure back into an error signal.
 */
package com.welvorio.welvorio.libs

import io.reactivex.Observable

class Result<T>(
    val value: T? = null,
    val error: Throwable? = null
) {
    fun hasError() = error != null
    fun hasValue() = value != null

    override fun toString(): String {
        return "data: $value, error: $error"
    }

    companion object Factory {
        fun <T> success(value: T): Result<T> = Result(value = value)
        fun <T> failure(error: Throwable): Result<T> = Result(error = error)
    }
}

/**
 * onErrorReturn emits one failure item and then completes, so no later upstream items arrive.
 */
fun <T> Observable<T>.toResult(): Observable<Result<T>> =
    map<Result<T>> { Result.success(it) }.onErrorReturn { Result.failure(it) }

fun <T> Observable<Result<T>>.fromResult(): Observable<T> =
    flatMap { if (it.hasError()) Observable.error(it.error) else Observable.just(it.value) }
