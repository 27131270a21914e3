/*
 * Logs request and response headers at debug level through Timber around each call, passing both
 * on unchanged.
 */
package com.welvorio.welvorio.api

import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber

class LoggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The header is removed only from a copy made with newBuilder, so the sent request still
        // carries Authorization; Set-Cookie is dropped from the response log the same way.
        Timber.d("[WELVORIO APP] RxOk LoggerInterceptor request-headers ${request.headers.newBuilder().removeAll("Authorization").build()} ")

        val response = chain.proceed(request)
        Timber.d("[WELVORIO APP] RxOk LoggerInterceptor  response-headers ${response.headers.newBuilder().removeAll("Set-Cookie").build()}")

        return response
    }
}
