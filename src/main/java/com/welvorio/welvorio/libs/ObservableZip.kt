/*
 * Provides the error-swallowing transformer, and pairs two observables' items by emission order
 * through ZipPairFunction.
 */
package com.welvorio.welvorio.libs

import io.reactivex.Observable
import io.reactivex.ObservableTransformer

fun <A> identity(): ObservableTransformer<A, A> {
  return IdentityTransformer()
}

fun <A, B> Observable<A>.zipping(b: Observable<B>) =
  Observable.zip(this, b, ZipPairFunction<A, B>())
