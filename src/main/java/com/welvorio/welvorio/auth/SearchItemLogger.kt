package com.welvorio.welvorio.auth

import com.welvorio.welvorio.models.SearchItem
import io.reactivex.functions.Consumer

internal object SearchItemLogger : Consumer<SearchItem> {

    /**
     * Logs each title that search lets through.
     */
    override fun accept(searchItem: SearchItem) {
        t.a.a.a("searchItems: ${searchItem.title}")
    }
}
