/*
 * Opens HomeActivity as soon as it is created, then finishes so it leaves the back stack.
 */
package com.welvorio.welvorio.ui.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {

    private fun openHome() {
        startActivity(Intent(this, HomeActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openHome()
        finish()
    }
}
