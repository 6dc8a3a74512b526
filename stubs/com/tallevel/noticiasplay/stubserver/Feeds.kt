/*
 * Part of the news server stand-in (see NewsServer.kt): the answers computed from the sections,
 * articles, config values and menus of the data folder: config, sections and category menus,
 * menus, section feeds (the format ArticuloParser reads), single articles, rankings and the
 * Cxense-like widget list.
 */
package com.tallevel.noticiasplay.stubserver

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

internal object Feeds {
    private val DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

    /** The article's date in seconds (UTC), 0 when it has none. */
    fun time(a: JsonObject): Long =
        a.str("fecha")?.let { LocalDateTime.parse(it, DATE).toEpochSecond(ZoneOffset.UTC) } ?: 0

    fun idfp(a: JsonObject) = "fp" + a.int("id")

    /** The article's address on the paper's web site (the manifest's web links), e.g. https://news.example/notas/1004. */
    fun urlCanonica(a: JsonObject) = "https://news.example/notas/" + a.int("id")

    /** The article a link names by its path, whatever its host and query: "/notas/1004", "https://news.example/notas/1004?x=1". */
    fun linked(d: NewsData, url: String?): JsonObject? =
        d.articles.firstOrNull { url?.replace(Regex("^\\w+://[^/]*"), "")?.substringBefore('?') == "/notas/" + it.int("id") }

    fun feedUrl(base: String, sectionId: Int) = base + "feeds/seccion_" + sectionId + ".json"

    /** Config values: the data's ones, every URL key pointing back at this server, the covers' ids. */
    fun config(d: NewsData, base: String): JsonObject {
        val v = LinkedHashMap<String, JsonElement>()
        d.config.forEach { (k, e) -> v[k] = JsonPrimitive(if (e is JsonPrimitive) e.content else e.toString()) }
        val urls = mapOf(
            "url_ws_articulos" to "ws/articulos/", "url_ws_liga_universal" to "ws/ligauniversal/",
            "url_ws_comentarios" to "ws/comentarios/", "url_ws_reg_comentarios" to "ws/comentarios/",
            "url_ws_busquedas_v2" to "ws/busquedas/v2", "url_lmv" to "ws/lomasvisto.json",
            "url_ultimas" to "ws/ultimas.json", "url_api_cxense" to "ws/cxense/widget/[WIDGET_ID]",
            "url_sug_fotos_sociales" to "ws/fotossociales.json", "menu_url" to "menu/menu_android.json",
            "url_privacidad" to "paginas/privacidad", "url_reglamento" to "paginas/reglamento",
            "url_avisos_icon" to "paginas/avisos", "url_playlist_icon" to "paginas/playlist",
            "url_infostats3" to "stats/infostats3", "url_personalize_put_evento" to "stats/personalize/evento",
            "url_personalize_get_recomendacion" to "stats/personalize/recomendacion",
            "url_ws_ads" to "stats/ads", "url_registro_compra" to "stats/registro_compra",
            "url_bloqueo_inapp" to "stats/bloqueo_inapp", "url_ws_impresa" to "ws/impresa/",
            "url_ws_encuestas" to "ws/encuestas.json", "url_ws_encuestas_respuestas" to "ws/encuestas/respuestas",
            "url_ws_radio" to "ws/radio.json"
        )
        urls.forEach { (k, p) -> v[k] = JsonPrimitive(base + p) }
        val first = { type: Int -> d.sections.firstOrNull { it.first == type }?.second?.int("id") ?: 0 }
        v["id_portada_tr"] = JsonPrimitive(first(1).toString())
        v["id_portada_play"] = JsonPrimitive(first(2).toString())
        v["val_id_portada_play"] = JsonPrimitive(first(2).toString())
        v["id_portada_para_ti"] = JsonPrimitive(first(4).toString())
        v["id_portada_opinion"] =
            JsonPrimitive((d.sections.firstOrNull { it.second.bool("opinion") }?.second?.int("id") ?: 0).toString())
        v["busquedas_lo_mas_visto"] = JsonPrimitive(
            jsonOf(mapOf("request_lo_mas_visto" to listOf(mapOf("widgetId" to "lmv", "url" to base + "ws/lomasvisto.json", "tipo" to 10)))).toString()
        )
        Extras.latestIssue(d)?.let { v["val_ei_fecha_edicion"] = JsonPrimitive(it.str("fecha") ?: "") }
        return JsonObject(mapOf("configs" to JsonObject(v)))
    }

    fun sections(d: NewsData, base: String): JsonObject = JsonObject(mapOf("categorias" to JsonArray(d.categories.map { c ->
        jsonOf(mapOf(
            "tipo" to c.int("tipo"), "id" to c.int("id"), "nombre" to c.str("nombre"), "feedUrl" to "",
            "secciones" to c.list("secciones").mapIndexed { i, s ->
                mapOf(
                    "id" to s.int("id"), "uid" to s.int("id"), "nombre" to s.str("nombre"),
                    "descripcion" to s.str("descripcion"), "feedUrl" to feedUrl(base, s.int("id")),
                    "posicion" to i, "txtColor" to s.str("color"), "libre" to 1, "buscador" to 1, "alertas" to if (s.bool("alertas")) 1 else 0,
                    "tipoPortada" to if (s.bool("opinion")) 2 else if (c.int("tipo") == 1) 10000 else 1, "urlCanonica" to base + "secciones/" + s.int("id")
                )
            }
        ))
    })))

    fun menus(d: NewsData, base: String): JsonObject = JsonObject(d.menus.mapValues { (_, v) ->
        if (v !is JsonArray) v else JsonArray(v.map { e ->
            if (e !is JsonObject) e else JsonObject(e.mapValues { (k, x) ->
                if (x is JsonPrimitive && x.isString && k in setOf("urlIcono", "iconografia", "url", "imagen"))
                    JsonPrimitive(absoluteUrl(base, x.content)) else x
            })
        })
    })

    /** The feed of a section: header, infostats, no ads, and its articles by date; null for an unknown section. */
    fun sectionFeed(d: NewsData, base: String, id: Int?): JsonObject? {
        val s = d.section(id) ?: return null
        val list = d.articlesOf(s.int("id"))
        return feed(d, base, s.str("nombre"), s.str("descripcion"), "sec" + s.int("id"), list, s["opinion"] != null)
    }

    fun ranking(d: NewsData, base: String, name: String, key: (JsonObject) -> Long): JsonObject =
        feed(d, base, name, name, "ranking", d.articles.sortedBy(key).take(5))

    private fun feed(d: NewsData, base: String, name: String?, desc: String?, mod: String, list: List<JsonObject>, opinionCover: Boolean = false) =
        JsonObject(mapOf(
            "header" to jsonOf(mapOf("name" to name, "description" to desc, "urlCanonica" to base + mod, "style" to "claro")),
            "infostats" to jsonOf(mapOf("idMod" to mod, "idFp" to mod, "fechaPub" to list.firstOrNull()?.str("fecha"))),
            "ads" to JsonArray(emptyList()),
            "articles" to JsonArray(list.mapIndexed { i, a -> article(d, base, a, i, opinionCover) })
        ))

    /** One article in the app's format; pos places it on the cover (0 is the main one); the opinion cover draws columns as 134. */
    fun article(d: NewsData, base: String, a: JsonObject, pos: Int, opinionCover: Boolean = false): JsonObject {
        val id = a.int("id")
        val tipo = a.int("tipo")
        val fecha = a.str("fecha") ?: ""
        val m = LinkedHashMap<String, Any?>()
        m["tipo"] = tipo
        m["id"] = id
        m["idProducto"] = 1
        m["libre"] = 1
        m["titulo"] = a.str("titulo")
        m["tituloDetalle"] = a.str("titulo")
        m["resumen"] = a.str("resumen")
        m["categoria"] = a.str("categoria")
        m["fechaPub"] = fecha
        m["fechaHora"] = fecha.substringAfter(' ')
        m["autor"] = a.str("autor")
        m["urlCanonica"] = urlCanonica(a)
        m["imagenUrl"] = base + "img/" + a.str("imagen") + ".png"
        m["imagenUrlDetalle"] = m["imagenUrl"]
        m["infostatsIdfp"] = idfp(a)
        m["infostatsFechapub"] = fecha.take(10).replace("-", "")
        m["it"] = ""
        m["tipowss"] = "1"
        m["totalComentarios"] = Comments.count(d, id).toString()
        val style = if (tipo == 8) (if (opinionCover) 134 else 130) else if (pos == 0) 100 else 120
        val size = if (pos == 0) 6 else 1
        m["hub"] = mapOf(
            "contentType" to tipo, "pos" to pos, "posA" to pos, "posB" to pos, "posC" to pos, "posD" to pos,
            "sizeA" to size, "sizeB" to size, "sizeC" to size, "sizeD" to size, "styleId" to style,
            "styleName" to if (style == 100) "principal" else if (style == 130) "opinion" else "secundaria"
        )
        when (tipo) {
            1, 8 -> {
                m["idPlaza"] = 1
                m["tipoElemento"] = 1
                m["ciudad"] = a.str("ciudad")
                m["texto"] = a.str("texto")
                if (a.bool("audio")) m["mp3Url"] = base + "audio/nota.wav"
                val first = a.list("secciones", JsonPrimitive::class).firstOrNull()?.content?.toIntOrNull() ?: 0
                m["relacionados"] = d.articlesOf(first).filter { it.int("id") != id }.take(2).map { rel(d, base, it) }
                if (tipo == 8) {
                    m["feedUrl"] = feedUrl(base, first)
                    m["idEditorialista"] = a.str("autor")
                }
            }
            2 -> {
                m["tipoVideo"] = 1
                m["providerIdVideo"] = ""
                m["videoUrl"] = absoluteUrl(base, a.str("video"))
                m["discoverUrl"] = urlCanonica(a)
            }
            3 -> m["fotos"] = a.list("fotos").map {
                mapOf("imageUrl" to base + "img/" + it.str("imagen") + ".png", "pie" to it.str("pie"), "tipowss" to "1", "it" to "")
            }
            4 -> m["mp3Url"] = base + "audio/nota.wav"
        }
        return jsonOf(m) as JsonObject
    }

    private fun rel(d: NewsData, base: String, a: JsonObject) = mapOf(
        "id" to a.int("id"), "idProducto" to 1, "titulo" to a.str("titulo"), "resumen" to a.str("resumen"),
        "categoria" to a.str("categoria"), "imagenUrl" to base + "img/" + a.str("imagen") + ".png",
        "urlNota" to urlCanonica(a), "urlArticulo" to "elemento/[ID_APP]?id=" + a.int("id"), "tipowss" to "elemento/" + a.int("id"),
        "horaPub" to a.str("fecha")?.substringAfter(' '), "is3idfp" to idfp(a),
        "is3fechapub" to a.str("fecha")?.take(10)?.replace("-", ""), "totalComentarios" to Comments.count(d, a.int("id")).toString(),
        "mp3Url" to if (a.bool("audio")) base + "audio/nota.wav" else null
    )

    /** Most viewed articles as a Cxense widget answer. */
    fun cxense(d: NewsData, base: String): JsonObject = JsonObject(mapOf("items" to JsonArray(
        d.articles.sortedByDescending { it.int("vistas") }.take(5).map { a ->
            jsonOf(mapOf(
                "title" to a.str("titulo"), "description" to a.str("resumen"),
                "dominantimage" to base + "img/" + a.str("imagen") + ".png", "articleid" to idfp(a),
                "category0" to a.str("categoria"), "publishtime" to time(a).toString()
            ))
        }
    )))
}
