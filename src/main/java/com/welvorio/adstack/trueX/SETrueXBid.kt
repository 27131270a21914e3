package com.welvorio.adstack.trueX

import org.json.JSONObject

/**
 * A TrueX Ad bid associated to a response.
 * SE currently supports a single bid or no bid per response.
 * A bid parsed from a response.
 *
 * @param width The width from the `window_width` property
 * @param height The height from the `window_height` property
 */
data class SETrueXBid(val width: Float, val height: Float, val rawJson: String) {
    constructor(json: JSONObject) : this(json.getInt("window_width").toFloat(), json.getInt("window_height").toFloat(), json.toString(4))
}
