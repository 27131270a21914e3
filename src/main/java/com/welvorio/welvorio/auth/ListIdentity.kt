/*
 * Returns the list unchanged, so flatMapIterable can emit the list's items one by one.
 */
package com.welvorio.welvorio.auth

import com.welvorio.welvorio.models.SearchItem
import io.reactivex.functions.Function

internal object ListIdentity : Function<List<SearchItem>, List<SearchItem>> {
    override fun apply(t: List<SearchItem>): List<SearchItem> {
        return t
    }
}
