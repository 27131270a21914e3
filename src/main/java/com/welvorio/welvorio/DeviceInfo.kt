/*
 * Reads device facts from Build, the system display metrics, a throwaway WebView and the
 * advertising id service; the last two return null on any exception instead of throwing.
 */
package com.welvorio.welvorio

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.webkit.WebView
import com.google.android.gms.ads.identifier.AdvertisingIdClient

class DeviceInfo(private val context: Context) {

    fun getManufacturer(): String = Build.MANUFACTURER

    fun getModel(): String = Build.MODEL

    fun getScreenSize(): Pair<Float, Float> {
        val metrics = Resources.getSystem().displayMetrics
        val density = Resources.getSystem().displayMetrics.density

        val heightPadding = 24
        val widthDp = metrics.widthPixels / density
        // Pixels divided by density give dp, less 24 for height: 1080 by 2340 pixels at density 3
        // gives 360 by 756.
        val heightDp = (metrics.heightPixels / density) - heightPadding

        return Pair(
            widthDp,
            heightDp
        )
    }

    fun getSdkVersion(): String = Build.VERSION.SDK_INT.toString()

    fun getUserAgent(): String? {
       return try {
           WebView(context).settings.userAgentString
       } catch (exception: Exception) {
           null
       }
    }

    fun getAdvertisingId(): String? {
        return try {
            // This is a blocking call that throws on the main thread, so it must be called from a
            // background thread.
            AdvertisingIdClient.getAdvertisingIdInfo(context).id
        } catch (exception: Exception) {
            null
        }
    }
}
