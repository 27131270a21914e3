/*
 * Helpers for reading and building org.json values: a nullable getter, a JSON syntax check, and
 * conversions between JSON arrays and lists.
 */
package com.welvorio.welvorio.json

import org.json.JSONArray
import org.json.JSONObject

/**
 * A key present with a JSON null yields JSONObject.NULL, not Kotlin null.
 */
fun JSONObject.getNullable(key: String): Any? =
    if (has(key)) {
        get(key)
    } else {
        null
    }

/**
 * Tries an object first, then an array: "[1,2]" fails as an object and passes as an array, while
 * "abc" fails both and gives false.
 */
fun isJson(test: String): Boolean {
    try {
        JSONObject(test)
    } catch (ignored: org.json.JSONException) {
        return try {
            JSONArray(test)
            true
        } catch (ignoredArray: org.json.JSONException) {
            false
        }
    }
    return true
}

fun String.isValidJson(): Boolean = isJson(this)

/**
 * A missing key gives an empty list; each array element must be an object or getJSONObject throws,
 * and element order is kept.
 */
fun <A> JSONObject.jsonArrayMapToList(key: String, f: (JSONObject) -> A): List<A> {
    val newList: MutableList<A> = mutableListOf()

    if (has(key)) {
        getJSONArray(key).also {
            (0 until it.length())
                    .map { i -> it.getJSONObject(i) }
                    .map { j -> newList.add(f(j)) }
        }
    }
    return newList.toList()
}

/**
 * Converts a list of JSON objects into a JSONArray
 */
fun List<JSONObject>.toJsonArray(): JSONArray {
    return JSONArray().also { array ->
        this.forEach { json -> array.put(json) }
    }
}
