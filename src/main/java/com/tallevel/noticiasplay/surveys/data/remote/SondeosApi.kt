/*
 * The surveys web service. Its addresses come from the app's config table.
 *
 * url_ws_encuestas, GET: the open surveys with the votes counted so far
 *   {"encuestas": [{"id": 1, "pregunta": "…",
 *                   "opciones": [{"id": 1, "texto": "Sí", "votos": 12}, …]}]}
 * url_ws_encuestas_respuestas, POST, JSON body: one answer, the survey id and the chosen option id
 *   {"preguntaId": 1, "value": 2}
 *   reply {"estatus": 1, …}; estatus 1 means the answer was counted.
 */
package com.tallevel.noticiasplay.surveys.data.remote

import android.content.Context
import com.tallevel.noticiasplay.surveys.domain.model.Sondeo
import com.tallevel.noticiasplay.utilities.BaseRepository
import com.tallevel.noticiasplay.utilities.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import org.json.JSONObject
import java.io.IOException

class SondeosApi(private val context: Context) : BaseRepository() {

    suspend fun getSondeos(): List<Sondeo> {
        val response = getString(config(URL_WS_ENCUESTAS))
        val body = response.data
            ?: throw IOException("Surveys not loaded: ${response.responseDescription} ${response.responseCode}")
        val encuestas = JSONObject(body).optJSONArray("encuestas") ?: return emptyList()
        return (0 until encuestas.length()).map { i ->
            val e = encuestas.getJSONObject(i)
            val opciones = e.optJSONArray("opciones")
            Sondeo(
                id = e.getInt("id"),
                pregunta = e.optString("pregunta"),
                opciones = (0 until (opciones?.length() ?: 0)).map { j ->
                    val o = opciones!!.getJSONObject(j)
                    Sondeo.Opcion(o.getInt("id"), o.optString("texto"), o.optInt("votos"))
                }
            )
        }
    }

    suspend fun sendRespuesta(preguntaId: Int, value: Int): Boolean {
        val response = post<Map<String, Int>, JsonObject>(
            url = config(URL_WS_ENCUESTAS_RESPUESTAS),
            requestBody = mapOf("preguntaId" to preguntaId, "value" to value)
        )
        return response.data?.get("estatus")?.jsonPrimitive?.intOrNull == 1
    }

    private suspend fun config(name: String): String =
        withContext(Dispatchers.IO) { Utils.getDataManager(context).getConfig(name) }

    companion object {
        const val URL_WS_ENCUESTAS = "url_ws_encuestas"
        const val URL_WS_ENCUESTAS_RESPUESTAS = "url_ws_encuestas_respuestas"
    }
}
