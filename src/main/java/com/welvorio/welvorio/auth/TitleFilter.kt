/*
 * Matches items whose title contains the query, ignoring case. An empty query matches every item.
 */
package com.welvorio.welvorio.auth

import com.welvorio.welvorio.models.SearchItem
import io.reactivex.functions.Predicate

internal class TitleFilter(
    private val text: String
) : Predicate<SearchItem> {

    override fun test(t: SearchItem): Boolean {
        return t.title.toLowerCase()
            .contains(text, true)
    }

}
