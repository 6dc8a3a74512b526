/*
 * Runs HTTP GET and POST calls as suspend functions and reports the result as an HttpResponse
 * tagged with a ResponseDescription instead of throwing. getString returns the raw body, get
 * decodes the body into a reified type, and post also serializes an optional request object to
 * JSON. Each method appends query parameters to the URL, applies optional headers and then the
 * User-Agent, and runs the call on a newly constructed HttpClient. It then maps the outcome to
 * SUCCESS, HTTP_ERROR, IO_ERROR or SERIALIZATION_ERROR.
 */
package com.tallevel.noticiasplay.utilities

import android.net.Uri
import com.tallevel.grdroid.net.HttpClient
import com.tallevel.grdroid.net.await
import kotlinx.serialization.SerializationException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.EMPTY_REQUEST
import java.io.IOException

abstract class BaseRepository() {

    /**
     * On IO and serialization errors both data and responseCode are null, and on HTTP errors only
     * data is null. On SUCCESS, data is still null when the response has no body.
     */
    data class HttpResponse<T>(
        val data: T?,
        val responseCode: Int?,
        val responseDescription: ResponseDescription
    ) {
        enum class ResponseDescription {
            SUCCESS,
            HTTP_ERROR,
            IO_ERROR,
            SERIALIZATION_ERROR
        }
    }


    suspend fun getString(
        url: String,
        queryParams: Map<String, String> = emptyMap(),
        headers: Map<String, String>? = null,
        userAgent: String? = null
    ): HttpResponse<String> {
        try {
            // Parameters are percent-encoded and appended after any query the url already has. For
            // example, a url ending in "?a=1" with queryParams {b: "x y"} ends in "?a=1&b=x%20y".
            val url = Uri.parse(url).buildUpon().also { builder ->
                queryParams.forEach { (key, value) ->
                    builder.appendQueryParameter(key, value)
                }
            }.build().toString()

            // headers() replaces every header set so far, so it has to run before the User-Agent
            // line. addHeader appends, so a User-Agent in the headers map is sent alongside this
            // one.
            val request = Request.Builder()
                .get()
                .url(url)
                .apply { headers?.also { headers(it.toHeaders()) } }
                .apply { userAgent?.also { addHeader("User-Agent", userAgent) } }
                .build()

            val response = HttpClient().client.newCall(request).await()

            // Any status outside 200–299 becomes HTTP_ERROR, which keeps the code and drops the
            // body.
            if (response.isSuccessful) {
                return HttpResponse(
                    response.body?.string(),
                    response.code,
                    HttpResponse.ResponseDescription.SUCCESS
                )
            } else {
                response.close()
                return HttpResponse(
                    null,
                    response.code,
                    HttpResponse.ResponseDescription.HTTP_ERROR
                )
            }

        } catch (exception: IOException) {
            // Only IOException is mapped here. Other exceptions, such as a malformed URL rejected
            // by Request.Builder, reach the caller.
            return HttpResponse(null, null, HttpResponse.ResponseDescription.IO_ERROR)

        }


    }

    /**
     * Follows the same flow as getString, but decodes the body into T with the default Json
     * configuration. T therefore needs a serializer, and unknown keys or mismatched types make
     * decoding fail.
     */
    suspend inline fun <reified T> get(
        url: String,
        queryParams: Map<String, String> = emptyMap(),
        headers: Map<String, String>? = null,
        userAgent: String? = null

    ): HttpResponse<T> {
        try {
            val url = Uri.parse(url).buildUpon().also { builder ->
                queryParams.forEach { (key, value) ->
                    builder.appendQueryParameter(key, value)
                }
            }.build().toString()

            val request = Request.Builder()
                .get()
                .url(url)
                .apply { headers?.also { headers(it.toHeaders()) } }
                .apply { userAgent?.also { addHeader("User-Agent", userAgent) } }
                .build()

            val response = HttpClient().client.newCall(request).await()

            if (response.isSuccessful) {
                // A decoding failure lands in the SERIALIZATION_ERROR branch, which drops the
                // status code even though the request succeeded.
                val data = response.body?.string()?.let { Json.decodeFromString<T>(it) }
                return HttpResponse(data, response.code, HttpResponse.ResponseDescription.SUCCESS)
            } else {
                response.close()
                return HttpResponse(
                    null,
                    response.code,
                    HttpResponse.ResponseDescription.HTTP_ERROR
                )

            }

        } catch (exception: IOException) {
            return HttpResponse(null, null, HttpResponse.ResponseDescription.IO_ERROR)

        } catch (exception: SerializationException) {
            return HttpResponse(null, null, HttpResponse.ResponseDescription.SERIALIZATION_ERROR)
        }
    }

    /**
     * Encodes requestBody to JSON and decodes the reply into O, both with the default Json. A
     * failure in either direction is reported as SERIALIZATION_ERROR.
     */
    suspend inline fun <reified I, reified O> post(
        url: String,
        queryParams: Map<String, String> = emptyMap(),
        requestBody: I?,
        headers: Map<String, String>? = null,
        userAgent: String? = null
    ): HttpResponse<O> {
        try {
            val url = Uri.parse(url).buildUpon().also { builder ->
                queryParams.forEach { (key, value) ->
                    builder.appendQueryParameter(key, value)
                }
            }.build().toString()

            val request = Request.Builder()
                .url(url)
                .apply { headers?.also { headers(it.toHeaders()) } }
                .apply { userAgent?.also { addHeader("User-Agent", userAgent) } }
                .apply {
                    if (requestBody != null) {
                        post(
                            Json.encodeToString<I>(requestBody).toRequestBody("application/json"
                                .toMediaType()))
                    } else {
                        // A null requestBody still sends a POST, with an empty body and no content
                        // type.
                        post(EMPTY_REQUEST)
                    }
                }
                .build()

            val response = HttpClient().client.newCall(request).await()

            if (response.isSuccessful) {
                val data = response.body?.string()?.let { Json.decodeFromString<O>(it) }
                return HttpResponse(data, response.code, HttpResponse.ResponseDescription.SUCCESS)
            } else {
                response.close()
                return HttpResponse(
                    null,
                    response.code,
                    HttpResponse.ResponseDescription.HTTP_ERROR
                )

            }

        } catch (exception: IOException) {
            return HttpResponse(null, null, HttpResponse.ResponseDescription.IO_ERROR)

        } catch (exception: SerializationException) {
            return HttpResponse(null, null, HttpResponse.ResponseDescription.SERIALIZATION_ERROR)
        }
    }

}
