package com.welvorio.welvorio

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command: the stand-in server (started by AppTest), then the app in Robolectric as Android starts it (the
 * Application, then the launcher activity and the screens it opens); prints the screen that shows
 * and writes a PNG of it.
 */
fun main() {
    val result = JUnitCore.runClasses(AppStartScreen::class.java)
    result.failures.forEach { println(it.trace) }
    System.exit(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartScreen : AppTest() {
    @Test
    fun start() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: android.app.Activity = launch(Class.forName(launcher.component!!.className) as Class<android.app.Activity>, launcher).get()
        // Follow the screens the launcher opens, as the system would.
        var next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        while (next != null) {
            next.component?.let { activity = launch(Class.forName(it.className) as Class<android.app.Activity>, next).get() }
            next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        }
        val shown = activity
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) { waitUntil { true }; Thread.sleep(100) }
        println("Screen: ${shown.javaClass.name}")
        texts(shown).forEach { println("  $it") }
        val view: View = shown.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File(System.getProperty("screen.png", "screen.png"))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: ${png.absolutePath}")
    }
}
