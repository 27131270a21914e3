/*
 * Parcelable exercise page built from JSON, whose chapter section and page number both come from
 * the first exercise of its first group.
 */
package com.welvorio.welvorio.models

import android.os.Parcelable
import com.welvorio.welvorio.json.jsonArrayMapToList
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject

@Parcelize
data class ExerciseObject(
        var id: Int = 0,
        var name: String = "",
        var groups: List<ExerciseGroup> = emptyList()
) : Parcelable {

    fun chapterSection(): String {
        // Throws if the first group has no exercises; a null sectionName gives an empty string.
        return exercises().first().sectionName ?: ""
    }

    /**
     * Only the first group is read, and first() throws when groups is empty, so callers should
     * check isEmpty() first.
     */
    fun exercises(): List<Exercise> {
        return groups.first().exercises ?: emptyList()
    }

    fun isEmpty(): Boolean {
        return this.groups.isEmpty()
    }

    /**
     * getInt and getString throw JSONException when id or name is missing.
     */
    constructor(json: JSONObject) : this() {
        id = json.getInt("id")
        name = json.getString("name")
        groups = json.jsonArrayMapToList("groups") { ExerciseGroup(it) }
    }

    fun pageNumber(): String {
        return exercises().first().pageNumber ?: ""
    }

    fun resourceURL(): String {
        return "/api/v4/page/$id"
    }
}
