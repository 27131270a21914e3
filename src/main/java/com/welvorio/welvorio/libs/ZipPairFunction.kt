/*
 * Combines one item from each zipped source into a Pair.
 */
package com.welvorio.welvorio.libs

import io.reactivex.functions.BiFunction

internal class ZipPairFunction<A, B> : BiFunction<A, B, Pair<A, B>> {
  override fun apply(t1: A & Any, t2: B & Any): Pair<A, B> = Pair(t1, t2)
}
