/*
 * Describes a cheat-sheet request for a page's exercise range and turns it into a JSONObject whose
 * values are strings.
 */
package com.welvorio.welvorio.models

import com.welvorio.welvorio.json.toInt

import org.json.JSONException
import org.json.JSONObject

data class CheatSheetItem(
    val isbn: String,
    val pageNumber: String,
    val exerciseRange: String,
    val selectionType: CheatSheetSelectionType
) {
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        // The first component of value() goes to evens and the second to odds; each is sent as the
        // string of its toInt() result.
        return selectionType.value().let { (addToEvens, addToOdds) ->
            JSONObject().apply {
                put("book_isbn", isbn)
                put("page", pageNumber)
                put("exercises", exerciseRange)
                put("odds", addToOdds.toInt().toString())
                put("evens", addToEvens.toInt().toString())
            }
        }
    }
}
