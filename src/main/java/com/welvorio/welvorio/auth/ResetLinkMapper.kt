/*
 * Pairs each deep-link string with the JSON given at construction, JSON first, link second.
 */
package com.welvorio.welvorio.auth

import io.reactivex.functions.Function
import org.json.JSONObject

class ResetLinkMapper(private val json: JSONObject) : Function<String, Pair<JSONObject, String>> {
    override fun apply(deepLink: String): Pair<JSONObject, String> {
        return json to deepLink
    }

}
