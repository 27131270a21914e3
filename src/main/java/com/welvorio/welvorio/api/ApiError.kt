/*
 * Turns a server error payload or a plain message into a Throwable through toThrowable. The JSON
 * constructor needs an "error" object holding string title and message and an integer status_code,
 * or org.json throws. A null object leaves the default message, which the String constructor then
 * overwrites.
 */
package com.welvorio.welvorio.api

import org.json.JSONObject

data class ApiError(private val jsonObject: JSONObject?) {

    private val defaultMessage: String = "Something wrong happened, please try again."
    private val defaultTitle: String = "Error"
    private val defaultStatusCode: Int = 500

    private val title: String?
    private var message: String?
    private val statusCode: Int?

    init {
        val error = jsonObject?.getJSONObject("error")
        this.title = error?.getString("title")
        this.message = error?.getString("message") ?: defaultMessage
        this.statusCode = error?.getInt("status_code")
    }

    constructor(message: String) : this(null) {
        this.message = message
    }

    fun toThrowable() = Throwable(message)
}
