package com.welvorio.welvorio.libs

import io.reactivex.Observable
import io.reactivex.ObservableTransformer

object RxUtils {
    /**
     * The values of the successful results; a failed result is dropped, its error having been
     * reported by the caller.
     */
    fun <T> transform(source: Observable<Result<T>>): Observable<T> =
        source.filter { it.hasValue() }.map { it.value!! }
}

/**
 * Ends the stream quietly after a failure that the caller has already reported, as identity()
 * does; the failed call is not sent again.
 */
fun <A> failRetry(): ObservableTransformer<A, A> = IdentityTransformer()
