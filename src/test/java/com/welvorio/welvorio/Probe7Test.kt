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
        val s2 = shadowOf(app).nextStartedActivity
        println("DEBUG s2 " + s2)
    }
}
