/*
 * Models a user's profile with counts, text fields and the nested user, all filled from one JSON
 * object.
 */
package com.welvorio.welvorio.models

import org.json.JSONObject

data class UserProfile(
    var id: String? = null,
    var nOfBadges: Int? = null,
    var nOfContributions: Int? = null,
    var biography: String? = null,
    var highSchool: String? = null,
    var college: String? = null,
    var hometown: String? = null,
    var gender: String? = null,
    var genderChoices: MutableList<Pair<String?, String?>>? = null,
    var user: User? = null
) {
    /**
     * Each key is read with a throwing getter, so any missing key aborts construction with a
     * JSONException.
     */
    constructor(json: JSONObject) : this() {
        id = json.getString("id")
        nOfBadges = json.getInt("num_of_badges")
        nOfContributions = json.getInt("num_of_contributions")
        biography = json.getString("biography")
        highSchool = json.getString("high_school")
        college = json.getString("college")
        hometown = json.getString("hometown")
        // genderChoices is never set here and stays null.
        gender = json.getString("gender")

        val userJsonObject = json.getJSONObject("user")
        // The nested user is parsed by User's own constructor, and its errors propagate out of
        // this one.
        user = User(userJsonObject)
    }
}
