/*
 * Holds process-wide ad targeting state in companion fields and exposes it, with device, consent
 * and app facts, for building ad requests. The IP address, config map, location and user agent are
 * written by updateIpAddress, setConfigMap, ensureLocation and loadUserAgent, and their getters
 * substitute defaults while they are unset. The consent getters read keys from the config map, so
 * they return their fallbacks until setConfigMap has stored a map. ensureLocation fills the
 * location asynchronously, so getLocationInfo reports no location until the fused provider's
 * callback has run.
 */
package com.welvorio.adstack

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.location.Location
import android.os.Build
import android.util.DisplayMetrics
import android.webkit.WebView
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber
import java.io.IOException
import kotlin.math.roundToInt

class AdSettings {
    companion object {
        @Volatile
        private var ipAddress: String? = null

        @Volatile
        private var configMap: Map<String, Any>? = null

        @Volatile
        private var location: Pair<Double, Double>? = null

        @Volatile
        private var userAgent: String = "okhttp/3.4.1"

        /**
         * Returns "1" once a location has been stored and an empty string before that;
         * getLocationInfo pairs this flag with the coordinates.
         */
        private val locationFlag: String
            get() {
                return if (location != null) "1" else ""
            }

        @SuppressLint("MissingPermission")
        private fun requestLastLocation(context: Context, callback: (Location?) -> Unit) {
            // Only the cached last known fix is read and no new fix is requested, so the callback
            // gets null both when the task fails and when the device has no fix; the
            // missing-permission lint is suppressed, so callers must already hold location
            // permission.
            LocationServices.getFusedLocationProviderClient(context).lastLocation
                .addOnCompleteListener { lastLocationTask: Task<Location> ->
                    if (lastLocationTask.isSuccessful && lastLocationTask.result != null) {
                        callback(lastLocationTask.result)
                    } else {
                        Timber.e("getLastLocation ${lastLocationTask.exception}")
                        callback(null)
                    }
                }
        }

        private val configMapValue: Map<String, Any>? get() = Companion.configMap

        /**
         * Returns an empty string until updateIpAddress stores a non-null address; passing null
         * resets it to empty.
         */
        val storedIpAddress: String
            get() {
                return ipAddress ?:""
            }

        fun updateIpAddress(address: String?) {
            ipAddress = address
            Timber.d("New IP $ipAddress")
        }

        val storedUserAgent: String get() = userAgent

        /**
         * Replaces the default user agent with the WebView's user agent string; if creating the
         * WebView throws, the exception is logged and the previous value stays.
         */
        fun loadUserAgent(context: Context) {
            try {
                val webView = WebView(context)
                val webSettings = webView.settings
                userAgent = webSettings.userAgentString
            } catch (exception: Exception) {
                Timber.e(exception)
            }
        }

        fun setConfigMap(configMap: Map<String, Any>?) {
            Companion.configMap = configMap
        }

        /**
         * Uses the system Resources, so values are whole-display sizes in dp: 1080x2340 px at
         * density 3 gives 360 by 756 (780 minus 24).
         */
        val screenSize: Pair<Float, Float> get() {
            val res = Resources.getSystem()
            val metrics: DisplayMetrics = res.displayMetrics
            val density = metrics.density
            val width = metrics.widthPixels.toFloat() / density.toFloat()
            val height = metrics.heightPixels.toFloat() / density.toFloat() - 24
            return width to height
        }

        /**
         * Scales the given aspect ratio to fit the screen: with a 400x700 dp screen and a 320x480
         * ad, 400/700 is about 0.57, which is not greater than 320/480 (about 0.67), so width is
         * kept and the result is 400 by 600.
         */
        fun computeAdSize(width: Float, height: Float): Pair<Float, Float> {
            val screenSize = screenSize
            val targetWidth = screenSize.first
            val targetHeight = screenSize.second
            return if (targetWidth / targetHeight > width / height) {
                Pair(targetHeight * width / height, targetHeight)
            } else {
                Pair(targetWidth, targetWidth * height / width)
            }
        }

        /**
         * Returns "" when the key is missing or maps to null; any other value is returned as it
         * is, with no type check.
         */
        fun getCcpaConsentString(): Any? {
            return if (configMapValue?.get("ccpa_consent_string") == null) "" else configMapValue?.get("ccpa_consent_string")
        }

        /**
         * True only when the stored value equals the string "1YYN" exactly; a missing key yields
         * "", which gives false.
         */
        fun isCcpaCompliant(): Boolean {
            return getCcpaConsentString() == "1YYN"
        }

        /**
         * Joins a shuffle of the numbers 0 until len, so len 4 could give "2031" and len 0 gives
         * ""; numbers of 10 and above add two characters each.
         */
        fun randomString(len: Int): String {
            val digits = (0 until len).shuffled()
            return digits.joinToString("").trim()
        }

        /**
         * Each call makes a new OkHttpClient and thread, and completion runs on that background
         * thread. The call is run through the Firebase Performance wrapper so it is traced. Status
         * 200..299 passes the body, which may be null; any other status passes a Throwable whose
         * message is the body or, if the body is null, the status code.
         */
        fun fetchUrlAsync(request: Request, completion: (Throwable?, String?) -> Unit) {
            val client = OkHttpClient()
            val thread = Thread {
                try {
                    val response = FirebasePerfOkHttpClient.execute(client.newCall(request))

                    // Read data from the network
                    val responseCode = response.code
                    val responseBody = response.body?.string()

                    if (responseCode in 200..299) {
                        // Callback
                        completion(null, responseBody)
                    } else {
                        completion(Throwable(responseBody ?: "Error status $responseCode"), null)
                    }
                } catch (e: IOException) {
                    completion(e.fillInStackTrace(), null)
                }
            }

            thread.start()
        }

        /**
         * A null id or any exception yields the fixed fallback string; that includes the exception
         * the library throws when called on the main thread.
         */
        fun getAdvertisingId(context: Context): String{
            return try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                adInfo.id ?: "UnknownAdvertiserId"
            } catch (e: java.lang.Exception) {
                "UnknownAdvertiserId"
            }
        }

        fun getGdprConsentString(): Any {
            return configMapValue?.get("gdpr_consent_string") as? String  ?: ""
        }

        /**
         * Parses the string as a number and rounds it, so "1" gives 1 and "0.6" gives 1; a
         * missing, non-string or non-numeric value gives -1.
         */
        fun getGdprApplies(): Any {
            return (configMapValue?.get("gdpr_applies_consent_string") as? String)?.toDoubleOrNull()?.roundToInt()
                ?: -1
        }

        fun getManufacturer(): String {
            return Build.MANUFACTURER
        }

        fun getModel(): String {
            return Build.MODEL
        }

        fun getSdkVersion(): String {
            return Build.VERSION.SDK_INT.toString()
        }

        /**
         * Does nothing once a location is stored. The lock covers only starting the request, and
         * the coordinates are written later in the callback. A null fix leaves location unset, so
         * a later call tries again.
         */
        fun ensureLocation(context: Context) {
            if (location == null) {
                synchronized(AdSettings::class) {
                    requestLastLocation(context) {
                        if (it != null)
                            this.location = Pair(it.latitude, it.longitude)
                    }
                }
            }
        }

        fun getLocationInfo():Pair<String, Pair<Double, Double>?>{
             val location = Companion.location
            Timber.d("Location: $location")
            return Pair(locationFlag,location)
        }

        /**
         * These app details are fixed values returned by getters; none of them is read from a
         * Context.
         */
        val appPackage : String
        get() {
            return "com.example.homeworkapp"
        }
        val website :String
        get() {
            return "homeworkapp.example"
        }
        val bundleId :String
        get() {
            return "com.example.homeworkapp"
        }

         val appName :String
        get() {
            return "Homework Help & Answers"
        }

        val appDescription :String
        get() {
            return "Answerbook - Homework Answers"
        }

        val appVersion :String
         get() {
             return "1.1"
         }

        val platform :String
         get() {
             return "Android"
         }
    }


}
