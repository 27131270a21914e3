/*
 * Wraps a Facebook user JSON object and its access token, re-nesting the profile fields, token
 * string and user id under a single "facebook" key.
 */
package com.welvorio.welvorio.models

import com.facebook.AccessToken
import com.welvorio.welvorio.json.getNullable
import org.json.JSONObject

data class FacebookUser(
        val jsonObject: JSONObject,
        val accessToken: AccessToken) {
    /**
     * Email is optional: a value that is not a String becomes null, and toJson then leaves the key
     * out.
     */
    private val email = jsonObject.getNullable("email") as? String
    /**
     * These fields are read during construction, so a missing name or picture.data.url throws
     * JSONException when the object is built.
     */
    private val firstName = jsonObject.getString("first_name")
    private val lastName = jsonObject.getString("last_name")
    private val profilePicture =
            jsonObject.getJSONObject("picture")
                    .getJSONObject("data")
                    .getString("url")

    fun toJson(): JSONObject {
        val facebookUserJson = JSONObject().apply {
            put("first_name", firstName)
            put("last_name", lastName)
            put("profile_picture", profilePicture)
            if (email != null) put("email", email)
        }
        val facebookJson = JSONObject().apply {
            put("user", facebookUserJson)
            put("access_token", accessToken.token)
            put("access_user_id", accessToken.userId)
        }
        // Result shape: facebook holds user, access_token and access_user_id.
        return JSONObject().apply {
            put("facebook", facebookJson)
        }
    }
}
