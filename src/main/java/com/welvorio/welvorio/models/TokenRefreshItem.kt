/*
 * Models a token refresh reply, built from JSON holding the new access token plus refreshed and
 * sign-out flags.
 */
package com.welvorio.welvorio.models

import com.welvorio.welvorio.json.getNullable
import org.json.JSONObject

data class TokenRefreshItem(
    var accessToken: String? = null,
    var isRefreshed: Boolean = false,
    var shouldSignedOut: Boolean = false
) {
    constructor(json: JSONObject) : this() {
        // A non-string value casts to null; a missing flag key makes getBoolean throw.
        accessToken = json.getNullable("access_token") as? String
        isRefreshed = json.getBoolean("refreshed")
        shouldSignedOut = json.getBoolean("sign_out")
    }
}
