/*
 * Turns any error into an empty item list so a search stream completes without an error.
 */
package com.welvorio.welvorio.auth

import com.welvorio.welvorio.models.SearchItem
import io.reactivex.functions.Function

object EmptyResultFallback : Function<Throwable, List<SearchItem>> {
    override fun apply(t: Throwable): List<SearchItem> {
        return listOf()
    }
}
