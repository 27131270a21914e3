package com.welvorio.welvorio

import android.content.Intent
import com.welvorio.welvorio.json.putParcelableExtra
import com.welvorio.welvorio.ui.activities.PayWallActivity
import com.welvorio.welvorio.ui.activities.PayWallActivity.PayWallInflaterMode
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlansTest : AppTest() {

    private fun payWall(mode: PayWallInflaterMode) =
        Intent(app, PayWallActivity::class.java).apply { putParcelableExtra("com.welvorio.welvorio.pay.wall.intent.key", mode) }

    @Test
    fun probe() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        timber.log.Timber.plant(timber.log.Timber.DebugTree())
        background { org.koin.java.KoinJavaComponent.get(AccountManager::class.java).currentUser().blockingFirst() }
        val paywall = launch(PayWallActivity::class.java, payWall(PayWallInflaterMode.BUILD_PAY_WALL_FROM_HIGH_SCHOOL_CONTENT)).get()
        println("TEXTS " + texts(paywall) + " finishing=" + paywall.isFinishing)
        Thread.sleep(3000)
        repeat(100) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); Thread.sleep(100); if (paywall.isFinishing) println("FINISHED at $it") }
        println("TEXTS2 " + texts(paywall) + " finishing=" + paywall.isFinishing)
    }
}
