package com.welvorio.welvorio

import android.content.Intent
import com.welvorio.welvorio.ui.activities.AuthenticationActivity
import com.welvorio.welvorio.ui.activities.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Probe7Test : AppTest() {
    @Test
    fun probe() {
        val auth = launch(AuthenticationActivity::class.java).get()
        val i = Intent(app, HomeActivity::class.java)
        auth.startActivityForResult(i, 9001)
        println("DEBUG before")
        shadowOf(auth).receiveResult(i, 0, null)
        println("DEBUG after")
        auth.googleProviderView.findViewById<android.view.View>(R.id.auth_provider_view_parent).performClick()
        val s = nextStarted(auth)
        println("DEBUG next " + s + " " + shadowOf(auth).nextStartedActivityForResult)
        val account = com.google.android.gms.auth.api.signin.GoogleSignInAccount.zaa("""{"id":"g-77","tokenId":"id-token","email":"gail@example.com","givenName":"Gail",
            "familyName":"Oak","expirationTime":"9999999999","obfuscatedIdentifier":"o","grantedScopes":["email"],"serverAuthCode":"code"}""")
        val result = Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", com.google.android.gms.common.api.Status.RESULT_SUCCESS)
        println("DEBUG r1")
        shadowOf(auth).receiveResult(s!!, -1, null)
        println("DEBUG r2")
        shadowOf(auth).receiveResult(s!!, -1, result)
        println("DEBUG r3")
    }
}
