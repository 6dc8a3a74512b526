/*
 * Stand-in for the maker's grdroid library (not published): XML and JSON downloads over the shared
 * HttpClient. downloadXML runs on a background thread, feeds the response to the given SAX
 * handler and reports onXMLReady on the main thread. Parameters, when given, are sent as a form
 * POST (name=value&...); otherwise the request is a GET.
 */
package com.tallevel.grdroid.conexion

import android.content.ContentValues
import android.os.Handler
import android.os.Looper
import android.util.Xml
import com.tallevel.grdroid.interfaces.DownloadListener
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.net.HttpClient
import okhttp3.FormBody
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import org.xml.sax.ContentHandler
import java.util.concurrent.Executors

object Net {
    private const val TAG = "Net"
    private val executor = Executors.newCachedThreadPool()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** Pairs of name and value; an odd last name is dropped and a null value is sent empty. */
    @JvmStatic
    fun buildContentValues(vararg nameValuePair: String?): ContentValues {
        val cv = ContentValues()
        var i = 0
        while (i < nameValuePair.size - 1) {
            cv.put(nameValuePair[i], nameValuePair[i + 1] ?: "")
            i += 2
        }
        return cv
    }

    @JvmStatic
    fun downloadXML(url: String, encoding: Xml.Encoding, handler: ContentHandler, listener: DownloadListener?): CancellableRequest =
        downloadXML(url, encoding, handler, null, null, listener)

    @JvmStatic
    fun downloadXML(
        url: String, encoding: Xml.Encoding, handler: ContentHandler, params: ContentValues?,
        userAgent: String?, listener: DownloadListener?
    ): CancellableRequest {
        val request = CancellableRequest()
        executor.execute {
            var success = false
            try {
                val call = HttpClient().client.newCall(buildRequest(url, params, userAgent))
                request.call = call
                if (!request.isCancelled) call.execute().use { response ->
                    val body = response.body
                    if (response.isSuccessful && body != null) {
                        // The JVM's SAX parser: android.util.Xml.parse needs native Expat, which Robolectric lacks.
                        javax.xml.parsers.SAXParserFactory.newInstance().apply { isNamespaceAware = true }.newSAXParser().xmlReader.run {
                            contentHandler = handler
                            parse(org.xml.sax.InputSource(body.byteStream()).also { it.encoding = encoding.name.replace('_', '-') })
                        }
                        success = true
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "downloadXML() $url: ${e.message}")
            }
            if (!request.isCancelled && listener != null) mainHandler.post {
                if (!request.isCancelled) listener.onXMLReady(success)
            }
        }
        return request
    }

    /**
     * Downloads url on the calling thread and copies the JSON reply into out; a reply that is an
     * array goes under "array". On failure out is left as it was.
     */
    @JvmStatic
    fun downloadSyncJSON(url: String?, params: ContentValues?, out: JSONObject) {
        if (url == null) return
        try {
            HttpClient().client.newCall(buildRequest(url, params, null)).execute().use { response ->
                val text = response.body?.string()?.trim()
                if (!response.isSuccessful || text.isNullOrEmpty()) return
                if (text.startsWith("[")) {
                    out.put("array", JSONArray(text))
                } else {
                    val json = JSONObject(text)
                    json.keys().forEach { out.put(it, json.get(it)) }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "downloadSyncJSON() $url: ${e.message}")
        }
    }

    private fun buildRequest(url: String, params: ContentValues?, userAgent: String?): Request {
        val builder = Request.Builder().url(url)
        if (userAgent != null) builder.header("User-Agent", userAgent)
        if (params != null && params.size() > 0) {
            val form = FormBody.Builder()
            for ((name, value) in params.valueSet()) form.add(name, value?.toString() ?: "")
            builder.post(form.build())
        }
        return builder.build()
    }
}
