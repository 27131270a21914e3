/*
 * Requests a TrueX bid over HTTP and keeps the latest usable bid in shared companion state for the
 * ad screen to consume. load builds the query URL on a background thread, fetches it through
 * AdSettings, and reports either a failure by network name or a map that is non-empty only when a
 * bid was parsed and stored. The companion's store, take and hasBid form a one-slot handoff: the
 * interstitial checks hasBid, and the activity takes the bid and clears it.
 */
package com.welvorio.adstack.trueX

import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import com.welvorio.adstack.AdSettings
import com.welvorio.welvorio.AppConfig
import com.welvorio.adstack.format.AdController
import com.welvorio.adstack.format.AdResponseListener
import okhttp3.Request
import org.json.JSONArray
import org.koin.java.KoinJavaComponent

/**
 * Loads a True X ad, returns the ad as a map of SE network id to a List of templates
 */
class TrueXAdLoader(private val context: Context, private var callback: AdResponseListener?) : AdController {
    /**
     * Query template whose brace tokens are filled by buildRequestUrl; device country and carrier
     * are sent empty.
     */
    private val requestUrl = KoinJavaComponent.get(AppConfig::class.java).truexBidUrl + "?user.uid={user_uid}&placement.key={placement_key}&partner_config_hash={partner_config_hash}&response.max_activities=1&app.name={app_name}&app.keywords={app_keywords}&app.version={app_version}&adspace.width={adspace_width}&adspace.height={adspace_height}&device.did={device_did}&device.dpid={device_dpid}&device.ip={device_ip}&device.country=&device.carrier=&device.ua={device_ua}&device.make={device_make}&device.model={device_model}&device.os={device_os}&device.osv={device_osv}&device.loc={device_loc}&ad.mraid=0"
    private val networkName = "TrueX"

    override fun load() {
        AsyncTask.execute {
            val url = buildRequestUrl()

            val request = Request.Builder()
                    .apply { url(url) }
                    .build()

            // callback is read when the reply arrives, so a destroy before then drops the result;
            // a null body is parsed as empty text, which yields no bid.
            AdSettings.fetchUrlAsync(request) { error, body ->
                if (error != null) {
                    callback?.onFailure(networkName)
                } else {
                    callback?.onSuccess(buildAdMap(body ?: ""))
                }
            }
        }
    }

    /**
     * Only detaches the callback; a bid already stored stays available.
     */
    override fun destroy() {
        callback = null
    }

    /* get the fields we want from the trueX json */
    private fun parseBid(json: String): SETrueXBid? {
        // Only the first array element is used, and only when it has window_url; malformed JSON or
        // a missing width or height is caught and yields null.
        try {
            val ads = JSONArray(json)

            if (ads.length() != 0) {
                val bidJson = ads.getJSONObject(0)

                if (bidJson.has("window_url")) {
                    return SETrueXBid(bidJson)
                }
            }
        } catch (e: Exception) {
        }

        return null
    }

    private fun buildAdMap(json: String): Map<String, List<String>> {
        val bid = parseBid(json)

        if (bid != null) {
            // Storing here replaces any earlier unconsumed bid.
            store(bid)

            return mapOf(Pair("se_welvorio_truex", listOf("6000")))
        }

        return emptyMap()
    }

    private fun buildRequestUrl(): String {
        // When a location is known it is sent as "first, second"; otherwise device.loc is left
        // empty.
        val location = AdSettings.getLocationInfo().second
        val locationString = if (location != null) {
            "${location.first}, ${location.second}"
        } else {
            ""
        }

        // Only the app name, keywords and model are URI-encoded; the other values are inserted as
        // given.
        return requestUrl.replace("{user_uid}", AdSettings.getAdvertisingId(context))
                .replace("{placement_key}", "YOUR_TRUEX_PLACEMENT_KEY")
                .replace("{partner_config_hash}", "YOUR_TRUEX_PARTNER_CONFIG_HASH")
                .replace("{app_name}", Uri.encode(AdSettings.appName))
                .replace("{app_keywords}", Uri.encode(AdSettings.appDescription))
                .replace("{app_version}", AdSettings.appVersion)
                .replace("{adspace_width}", AdSettings.screenSize.first.toString())
                .replace("{adspace_height}", AdSettings.screenSize.second.toString())
                .replace("{device_did}", "")
                .replace("{device_dpid}", AdSettings.getAdvertisingId(context))
                .replace("{device_ip}", AdSettings.storedIpAddress)
                .replace("{device_ua}", AdSettings.storedUserAgent)
                .replace("{device_make}", AdSettings.getManufacturer())
                .replace("{device_model}", Uri.encode(AdSettings.getModel()))
                .replace("{device_os}", AdSettings.platform)
                .replace("{device_osv}", AdSettings.getSdkVersion())
                .replace("{device_loc}", locationString)
    }

    companion object {
        /**
         * Single slot shared by every loader instance, so a newer stored bid replaces an older
         * one.
         */
        private var currentBid: SETrueXBid? = null
        // sets the latest bid
        fun store(bid: SETrueXBid) {
            currentBid = bid
        }

        // returns the bid, resetting the current bid to null
        fun take(): SETrueXBid? {
            val result = currentBid
            currentBid = null

            return result
        }

        fun hasBid(): Boolean {
            return currentBid != null
        }
    }
}
