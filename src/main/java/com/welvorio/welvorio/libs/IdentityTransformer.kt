/*
 * Passes every item through unchanged but swallows any upstream error, completing the stream empty
 * instead of failing.
 */
package com.welvorio.welvorio.libs

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

internal class IdentityTransformer<A> : ObservableTransformer<A, A> {
  override fun apply(upstream: Observable<A>): ObservableSource<A> {
    return upstream.onErrorResumeNext(Observable.empty())
  }
}
