/*
 * Stand-in for the maker's grdroid library (not published): the recommendations service.
 * getRecomendacion asks urlGetRecomendacion (GET, parameters widgetId, idGrupo, plaza, origen,
 * grid) for a widget's items; the reply is JSON {"items":[{"articleid","title","recommendationId",
 * "hitClick","hitClickMethod"}],"hitImpression","hitImpressionMethod"}. putEvento posts the read
 * event of an article (JSON idfp, rid, grid, idGrupo, plaza, appVersion, osVersion) to
 * urlPutEvento after the given delay.
 */
package com.tallevel.grdroid.widgets_personalize

import android.content.Context
import android.net.Uri
import com.tallevel.grdroid.grid.GRID
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.net.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * getRecomendacion queries on its own IO scope and hands onResult, on the main thread, the parsed
 * reply or null on any failure; idfp, rid and grid join the query only when present, and parse
 * skips non-object items, turns missing texts into null and missing methods into "get". putEvento
 * sends nothing when urlPutEvento is blank; otherwise the send runs in the caller's scope after
 * the delay, so cancelling job or scope first stops it, and onSent follows only a successful
 * reply.
 */
class PersonalizeApi(
    context: Context?,
    private val urlPutEvento: String,
    private val urlGetRecomendacion: String,
    private val plazaDesc: String,
    private val idGrupo: String,
    private val appVersion: String,
    private val osVersion: String
) {
    private val appContext = context?.applicationContext

    /** The reply of getRecomendacion. */
    class Recomendacion(
        val items: List<Item>?,
        val hitImpression: String?,
        val hitImpressionMethod: String
    )

    /** shallSend tells whether the event is being sent; job is the pending send. */
    class PutEventoResult(val shallSend: Boolean, val job: Job?)

    fun getRecomendacion(
        widgetId: String, idfp: String?, rid: String?, origen: String,
        onResult: (Recomendacion?) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val result = try {
                val url = Uri.parse(urlGetRecomendacion).buildUpon()
                    .appendQueryParameter("widgetId", widgetId)
                    .appendQueryParameter("idGrupo", idGrupo)
                    .appendQueryParameter("plaza", plazaDesc)
                    .appendQueryParameter("origen", origen)
                    .apply { if (idfp != null) appendQueryParameter("idfp", idfp) }
                    .apply { if (rid != null) appendQueryParameter("rid", rid) }
                    .apply { appContext?.let { appendQueryParameter("grid", GRID.getStoredGRID(it)) } }
                    .build().toString()
                HttpClient().client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val text = response.body?.string()
                    if (response.isSuccessful && text != null) parse(JSONObject(text)) else null
                }
            } catch (e: Exception) {
                Log.e(TAG, "getRecomendacion() $widgetId: ${e.message}")
                null
            }
            withContext(Dispatchers.Main) { onResult(result) }
        }
    }

    private fun parse(json: JSONObject): Recomendacion {
        val arr = json.optJSONArray("items")
        val items = ArrayList<Item>()
        if (arr != null) for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            items.add(
                Item(
                    o.optString("articleid"),
                    o.optString("title").ifEmpty { null },
                    o.optString("recommendationId").ifEmpty { null },
                    o.optString("hitClick").ifEmpty { null },
                    o.optString("hitClickMethod").ifEmpty { "get" }
                )
            )
        }
        return Recomendacion(
            items,
            json.optString("hitImpression").ifEmpty { null },
            json.optString("hitImpressionMethod").ifEmpty { "get" }
        )
    }

    fun putEvento(idfp: String, rid: String?, delay: Long, scope: CoroutineScope, onSent: () -> Unit): PutEventoResult? {
        if (urlPutEvento.isBlank()) return PutEventoResult(false, null)
        val job = scope.launch {
            delay(delay)
            val sent = withContext(Dispatchers.IO) {
                try {
                    val body = JSONObject()
                        .put("idfp", idfp)
                        .put("rid", rid ?: "")
                        .put("grid", appContext?.let { GRID.getStoredGRID(it) } ?: "")
                        .put("idGrupo", idGrupo)
                        .put("plaza", plazaDesc)
                        .put("appVersion", appVersion)
                        .put("osVersion", osVersion)
                        .toString()
                    val request = Request.Builder().url(urlPutEvento)
                        .post(body.toRequestBody("application/json; charset=utf-8".toMediaType())).build()
                    HttpClient().client.newCall(request).execute().use { it.isSuccessful }
                } catch (e: Exception) {
                    Log.e(TAG, "putEvento() $idfp: ${e.message}")
                    false
                }
            }
            if (sent) onSent()
        }
        return PutEventoResult(true, job)
    }

    private companion object {
        const val TAG = "PersonalizeApi"
    }
}
