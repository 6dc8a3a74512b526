/*
 * Stand-in for the maker's grdroid library (not published): downloads JSON with the shared
 * HttpClient, by GET, or by POST when a body is set. With a parser, the body goes to the parser
 * and its entries to the listener; without one, the listener gets the JSON object under
 * "jsonResponse". A failed download gives success false and no entries.
 */
package com.tallevel.grdroid.net

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class JsonDownloader : Downloader() {
    private var parser: JsonParser? = null
    private var body: String? = null

    fun parser(p: JsonParser): JsonDownloader {
        parser = p
        return this
    }

    fun body(json: String): JsonDownloader {
        body = json
        return this
    }

    override fun download(url: String): Map<String, Any>? {
        val builder = Request.Builder().url(url)
        body?.let { builder.post(it.toRequestBody("application/json; charset=utf-8".toMediaType())) }
        HttpClient().client.newCall(builder.build()).execute().use { response ->
            val text = response.body?.string()
            if (!response.isSuccessful || text == null) return null
            val p = parser ?: return mapOf("jsonResponse" to JSONObject(text))
            return p.parse(text)
        }
    }
}
