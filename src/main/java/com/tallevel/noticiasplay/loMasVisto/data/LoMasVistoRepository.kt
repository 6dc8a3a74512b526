/*
 * Downloads the most viewed and the latest notes. The addresses come from the app's config table:
 * url_lmv (most viewed) and url_ultimas (latest); a screen opened with a feed URL of its own (menu
 * item or launcher shortcut) reads that one instead.
 *
 * Both answers are a section feed, read with ArticuloParser, already in rank order:
 *   {"header": {name, description, urlCanonica, style},
 *    "infostats": {idMod, idFp, fechaPub},
 *    "ads": [],
 *    "articles": [{tipo, id, titulo, resumen, categoria, fechaPub, imagenUrl, urlCanonica, ...}]}
 * Each article becomes a LoMasVistoItem ranked by its place in "articles" (1 for the first).
 */
package com.tallevel.noticiasplay.loMasVisto.data

import android.content.Context
import com.tallevel.noticiasplay.articles.data.parser.ArticuloParser
import com.tallevel.noticiasplay.loMasVisto.model.LoMasVistoItem
import com.tallevel.noticiasplay.utilities.BaseRepository
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException

interface LoMasVistoRepository {
    suspend fun getLoMasVisto(feedUrl: String? = null): List<LoMasVistoItem>
    suspend fun getLoUltimo(feedUrl: String? = null): List<LoMasVistoItem>
}

class NetworkLoMasVistoRepository(private val context: Context) : BaseRepository(), LoMasVistoRepository {

    override suspend fun getLoMasVisto(feedUrl: String?): List<LoMasVistoItem> =
        getNotes(feedUrl ?: config(Config.URL_LMV))

    override suspend fun getLoUltimo(feedUrl: String?): List<LoMasVistoItem> =
        getNotes(feedUrl ?: config(URL_ULTIMAS))

    private suspend fun config(name: String): String =
        withContext(Dispatchers.IO) { Utils.getDataManager(context).getConfig(name) }

    /** Throws IOException when the list can't be had, so the caller shows its error state. */
    private suspend fun getNotes(url: String): List<LoMasVistoItem> {
        if (url.isEmpty()) throw IOException("No feed URL")
        val response = getString(url)
        val body = response.data
            ?: throw IOException("Feed not loaded: ${response.responseDescription} ${response.responseCode}")
        val articles = JSONObject(body).optJSONArray("articles") ?: return emptyList()
        return ArticuloParser.parseArticles(articles).mapIndexed { i, a ->
            LoMasVistoItem(
                rank = i + 1,
                id = a.id,
                titulo = a.titulo ?: "",
                resumen = a.resumen,
                categoria = a.categoria,
                imagenUrl = a.imagenUrl,
                articulo = a
            )
        }
    }

    companion object {
        const val URL_ULTIMAS = "url_ultimas"
    }
}
