/*
 * Stand-in for the maker's grdroid library (not published): the app's shared OkHttp client. Every
 * request it sends carries the user agent set with setCustomUserAgent, when one is set.
 */
package com.tallevel.grdroid.net

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class HttpClient private constructor(val client: OkHttpClient) {

    companion object {
        @Volatile
        private var userAgent: String? = null

        private val shared: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    val ua = userAgent
                    val request = chain.request()
                    chain.proceed(
                        if (ua != null && request.header("User-Agent") == null)
                            request.newBuilder().header("User-Agent", ua).build()
                        else request
                    )
                }
                .build()
        }

        operator fun invoke(): HttpClient = HttpClient(shared)

        @JvmStatic
        fun setCustomUserAgent(ua: String) {
            userAgent = ua
        }
    }
}
