/*
 * Sets up Google sign-in to request an ID token, a server auth code and the email, hands out the
 * sign-in Intent, and turns the returned Intent into a JSON body for the app's own login. The
 * client is built at construction from a string resource and can be rebuilt with another server
 * client id. Results go to a completion callback as a Result holding the JSON or an error.
 */
package com.welvorio.welvorio

import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.welvorio.welvorio.json.toError
import org.json.JSONObject
import timber.log.Timber

class GoogleSignInHelper(private val context: Context) {

    private val signInErrorMessage = "Can't sign in with Google at the moment, Please try later."

    private val keyMismatchMessage = "GoogleAuth signing keys do not match, Please contact support."

    /**
     * Assigned in init through configureClient, so it is set before any other method runs.
     */
    private lateinit var mGoogleSignInClient: GoogleSignInClient

    init {
        configureClient(context.resources.getString(R.string.google_auth_server_client_id))
    }

    fun configureClient(serverClientId: String) {
        val gso = GoogleSignInOptions
            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(serverClientId)
            .requestServerAuthCode(serverClientId)
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso)
    }

    fun signOut() {
        mGoogleSignInClient.signOut()
    }

    fun getSignInIntent(): Intent = mGoogleSignInClient.signInIntent

    /**
     * Pass the data Intent from the activity result of getSignInIntent; getResult throws
     * ApiException when sign-in failed or was cancelled.
     */
    fun handleSignInResult(data: Intent?, completion: (Result<JSONObject>) -> Unit) {
        val task = GoogleSignIn.getSignedInAccountFromIntent(data)
        try {
            task?.getResult(ApiException::class.java)?.let {
                val json = buildUserJson(it)
                if (json != null) {
                    completion(Result.success(json))
                } else {
                    // An account lacking a required field is signed out before the failure is
                    // reported.
                    signOut()
                    completion(Result.failure(signInErrorMessage.toError()))
                }
            }
        } catch (exception: ApiException) {
            // DEVELOPER_ERROR is reported with the signing-key message rather than the raw
            // exception.
            if (exception.statusCode == CommonStatusCodes.DEVELOPER_ERROR) {
                completion(Result.failure(keyMismatchMessage.toError()))
            } else {
                completion(Result.failure(exception))
            }
        }
    }

    /**
     * Returns null unless the id, email, ID token and server auth code are all present; missing
     * names become empty strings. The result nests as google, then user, google_user_id, id_token
     * and access_token, and access_token carries the server auth code.
     */
    private fun buildUserJson(account: GoogleSignInAccount): JSONObject? {
        val googleUserId = account.id
        val firstName = account.givenName ?: ""
        val lastName = account.familyName ?: ""
        val email = account.email
        val idToken = account.idToken
        val accessToken = account.serverAuthCode

        return if (googleUserId != null && email != null && idToken != null && accessToken != null) {
            Timber.d("email $email")

            val userInfoJson = JSONObject()
            userInfoJson.put("first_name", firstName)
            userInfoJson.put("last_name", lastName)
            userInfoJson.put("email", email)

            val googleJson = JSONObject()
            googleJson.put("user", userInfoJson)
            googleJson.put("google_user_id", googleUserId)
            googleJson.put("id_token", idToken)
            googleJson.put("access_token", accessToken)

            JSONObject().put("google", googleJson)

        } else {
            null
        }
    }


}
