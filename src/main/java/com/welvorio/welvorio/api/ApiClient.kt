/*
 * Runs HTTP calls through a single OkHttp client built in init with a disk cache in the app cache
 * directory, the header-logging interceptor and 30-second connect, read and write timeouts.
 * Callers build a Request with RequestFactory.build, adding the authorizationHeader pair when
 * needed, and pass it to fetch. fetch emits the body on a 2xx status and otherwise errors with a
 * Throwable whose message comes from ApiError or messageForStatus.
 */
package com.welvorio.welvorio.api

import android.content.Context
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.welvorio.welvorio.json.isValidJson
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import timber.log.Timber

class ApiClient(
    context: Context,
    cacheSizeMb: Int = 10
) {
    private val successRange = 200 until 300
    private val serverErrorRange = 500 until 505
    private val httpClient: OkHttpClient

    init {

        val builder = OkHttpClient.Builder()
        val cache = Cache(context.cacheDir, cacheSizeBytes(cacheSizeMb))


        Timber.d("[WELVORIO APP] RxOk CACHE DIRECTORY LOCATION: ${context.cacheDir}")

        builder.cache(cache)
        builder.addInterceptor(LoggingInterceptor())
        builder.connectTimeout(30L, TimeUnit.SECONDS)
        builder.readTimeout(30L, TimeUnit.SECONDS)
        builder.writeTimeout(30L, TimeUnit.SECONDS)
        httpClient = builder.build()
    }

    /**
     * Converts megabytes to bytes, so the default 10 gives 10 * 1024 * 1024 = 10485760.
     */
    private fun cacheSizeBytes(sizeInMb: Int): Long = (sizeInMb * 1024 * 1024).toLong()

    /**
     * Nothing runs until subscription: defer repeats the call for each subscriber, and subscribeOn
     * puts the blocking execute on the io scheduler. On a non-2xx status an empty body gives the
     * messageForStatus text for that code. An error object holding title, message and status_code
     * gives its message, any other JSON object gives its own JSON text, and a non-JSON body gives
     * the generic text.
     */
    fun fetch(request: Request): Observable<String> =
        Observable.defer<String> {
            try {
                val response = FirebasePerfOkHttpClient.execute(httpClient.newCall(request))
                val statusCode = response.code
                val json = response.body?.string()
                when {
                    successRange.contains(statusCode) -> Observable.just(json)
                    json.isNullOrEmpty() -> Observable.error(ApiError(messageForStatus(statusCode)).toThrowable())
                    json.isValidJson() -> {

                        val jsonError = JSONObject(json)

                        if (jsonError.has("error")) {
                            Observable.error(ApiError(jsonError).toThrowable())
                        } else {
                            Observable.error(ApiError(jsonError.toString()).toThrowable())
                        }
                    }
                    else -> Observable.error(ApiError(messageForStatus(1000)).toThrowable())
                }
            } catch (e: IOException) {
                // Network failures are emitted as the original IOException, not wrapped in
                // ApiError.
                Observable.error(e)
            }

        }.subscribeOn(Schedulers.io())

    sealed class RequestFactory {
        companion object {

            fun build(
                url: String,
                headers: Map<String, String>? = null,
                body: String? = null,
                method: HttpMethod = HttpMethod.GET
            ): Request {
                val builder = Request.Builder()
                builder.url(url)

                if (headers != null) {
                    builder.headers(headers.toHeaders())
                }

                // A body is attached only when one is given; without one the builder keeps its
                // default GET whatever method is passed, and passing a body with GET throws
                // NotImplementedError.
                body?.let {
                    val body = it.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

                    when (method) {
                        HttpMethod.POST -> builder.post(body)
                        HttpMethod.GET -> throw NotImplementedError()
                        HttpMethod.DELETE -> builder.delete(body)
                        HttpMethod.PUT -> builder.put(body)
                        HttpMethod.PATCH -> builder.patch(body)
                    }
                }
                return builder.build()
            }

            fun authorizationHeader(token: String): Pair<String, String> = Pair("Authorization", token)

            enum class HttpMethod {
                PUT, POST, PATCH, GET, DELETE
            }
        }
    }
}
