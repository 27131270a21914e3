/*
 * Wraps SearchItem.fromAlgolia as an RxJava Function, turning a JSON search response into search
 * items.
 */
package com.welvorio.welvorio.auth

import com.welvorio.welvorio.models.SearchItem
import io.reactivex.functions.Function
import org.json.JSONObject

object AlgoliaResultMapper : Function<JSONObject, List<SearchItem>> {

    override fun apply(it: JSONObject): List<SearchItem> = SearchItem.fromAlgolia(it)

}
