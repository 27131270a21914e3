/*
 * Logs each search result's title at debug level through Timber, for use as a doOnNext step.
 */
package com.welvorio.welvorio.auth

import com.welvorio.welvorio.models.SearchItem
import io.reactivex.functions.Consumer
import timber.log.Timber

internal object SearchItemLogger : Consumer<SearchItem> {

    override fun accept(searchItem: SearchItem) {
        Timber.d("searchItems: ${searchItem.title}")
    }
}
