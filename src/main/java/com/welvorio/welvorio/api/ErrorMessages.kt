package com.welvorio.welvorio.api

/**
 * Maps an HTTP status code to the text shown to users. fetch calls it with the status when an
 * error response has no body, and with 1000 when the body is not JSON, which falls to the else
 * branch.
 */
fun messageForStatus(statusCode: Int): String =
            when (statusCode) {
                400 -> "Something is wrong with this particular request, please try again."
                429 -> "Too Many Requests"
                408 -> "Request Timeout"
                403 -> "You aren't authorized to execute such request, please try again."
                404 -> "Could not find any resources for this particular request, please try again."
                500, 503 -> "Welvorio Servers are currently experiencing difficulties, please try again later."
                502 -> "Welvorio Servers are being updated with the latest version of Welvorio, please try again later."
                else -> "Something wrong happened, please try again."
            }
