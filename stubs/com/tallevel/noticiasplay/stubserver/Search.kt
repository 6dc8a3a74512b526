/*
 * Part of the news server stand-in (see NewsServer.kt): the search web service. The POST body is the
 * app's search request: {texto, elemento, agregados: [{tipo, id, nombre}], fechaInicial, fechaFinal
 * (yyyy-MM-dd...), indiceDePagina (from 0), resultadosPorPagina, ordenamiento (1 date, 2 relevance),
 * tipoOrdenamiento (1 descending, 2 ascending), ...}. Every word of texto must appear in the title,
 * summary or text (case and accents ignored). The answer:
 *   {"pagina", "maximoDePaginas", "totalDeResultados",
 *    "resultados": [{tipoElementoBusqueda, tipoElementoCMS, tipowss, titulo, tituloDetalle, resumen,
 *        seccion, fechaPublicacion (the article's date text), urlCanonica, cxSiteIndex, libre, libreReg, idSistema,
 *        luceneId, idProducto, infostatsFechapub, infostatsIdfp, resourceURL, urlImagen, texto,
 *        autor, it, ciudad, origen, urlMedia, fotos: [{urlMedia, titulo, it, tipoWSS}], video: {...}}],
 *    "agregados": [{tipo: 2, id, nombre, cantidad} per section, {tipo: 1, id, nombre, cantidad} per
 *        product, {tipo: 9, fecha: oldest date in seconds}]}
 * elemento: 0 all, 2 real time, 3 and 4 galleries, 5 video, 7 opinion. tipoElementoCMS is the app's CMS code
 * (0xC real time, 0x64 video, 0x9 photos, 0xCB opinion); tipowss is "nota/<id>", the app takes the id after the '/'.
 */
package com.tallevel.noticiasplay.stubserver

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import java.text.Normalizer
import java.time.LocalDate
import java.time.ZoneOffset

internal object Search {
    private val ELEMENTO_TIPOS = mapOf(2 to setOf(1), 3 to setOf(3), 4 to setOf(3), 5 to setOf(2), 7 to setOf(8))

    private fun norm(s: String?) =
        Normalizer.normalize(s ?: "", Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase()

    private fun day(s: String?, end: Boolean): Long? = try {
        val d = LocalDate.parse(s!!.take(10))
        (if (end) d.plusDays(1) else d).atStartOfDay().toEpochSecond(ZoneOffset.UTC)
    } catch (e: Exception) {
        null
    }

    fun answer(d: NewsData, base: String, body: String): JsonObject {
        val q = try { Json.parseToJsonElement(body).jsonObject } catch (e: Exception) { JsonObject(emptyMap()) }
        val words = norm(q.str("texto")).split(Regex("\\s+")).filter { it.isNotEmpty() }
        val tipos = ELEMENTO_TIPOS[q.int("elemento")]
        val from = day(q.str("fechaInicial"), false)
        val to = day(q.str("fechaFinal"), true)
        val filters = q.list("agregados")
        val sectionIds = filters.filter { it.str("tipo") == "Seccion" }.map { it.int("id") }.toSet()
        val categories = filters.filter { it.str("tipo") == "CategoriaGenerica" }.mapNotNull { it.str("nombre") }.toSet()

        fun score(a: JsonObject): Int {
            val text = norm(a.str("titulo") + " " + a.str("resumen") + " " + a.str("texto"))
            return words.sumOf { w -> Regex(Regex.escape(w)).findAll(text).count() }
        }
        fun sections(a: JsonObject) = a.list("secciones", JsonPrimitive::class).mapNotNull { it.content.toIntOrNull() }

        val matched = d.articles.filter { a ->
            words.all { w -> norm(a.str("titulo") + " " + a.str("resumen") + " " + a.str("texto")).contains(w) } &&
                (tipos == null || a.int("tipo") in tipos) &&
                (from == null || Feeds.time(a) >= from) && (to == null || Feeds.time(a) < to)
        }
        val filtered = matched.filter { a ->
            (sectionIds.isEmpty() || sections(a).any { it in sectionIds }) &&
                (categories.isEmpty() || a.str("categoria") in categories ||
                    sections(a).any { d.section(it)?.str("nombre") in categories })
        }
        var sorted = if (q.int("ordenamiento") == 2) filtered.sortedBy { score(it) } else filtered.sortedBy { Feeds.time(it) }
        if (q.int("tipoOrdenamiento") != 2) sorted = sorted.reversed()

        val size = q.int("resultadosPorPagina").takeIf { it > 0 } ?: 20
        val page = q.int("indiceDePagina").coerceAtLeast(0)
        val pages = (sorted.size + size - 1) / size
        val results = sorted.drop(page * size).take(size).map { result(d, base, it) }

        val aggregates = mutableListOf<Any>()
        matched.flatMap { sections(it) }.groupingBy { it }.eachCount().forEach { (id, n) ->
            aggregates.add(mapOf("tipo" to 2, "id" to id, "nombre" to d.section(id)?.str("nombre"), "cantidad" to n))
        }
        if (matched.isNotEmpty()) {
            aggregates.add(mapOf("tipo" to 1, "id" to 1, "nombre" to "Tiempo real", "cantidad" to matched.size))
            aggregates.add(mapOf("tipo" to 9, "fecha" to matched.minOf { Feeds.time(it) }.toDouble()))
        }
        return jsonOf(mapOf(
            "pagina" to page, "maximoDePaginas" to pages, "totalDeResultados" to sorted.size,
            "resultados" to results, "agregados" to aggregates
        )) as JsonObject
    }

    private fun result(d: NewsData, base: String, a: JsonObject): Map<String, Any?> {
        val tipo = a.int("tipo")
        val img = base + "img/" + a.str("imagen") + ".png"
        val first = a.list("secciones", JsonPrimitive::class).firstOrNull()?.content?.toIntOrNull()
        return mapOf(
            "tipoElementoBusqueda" to when (tipo) { 8 -> 7; 3 -> 4; 2 -> 5; else -> 2 },
            "tipoElementoCMS" to when (tipo) { 2 -> 0x64; 3 -> 0x9; 8 -> 0xCB; else -> 0xC }, "tipowss" to "nota/" + a.int("id"), "titulo" to a.str("titulo"), "tituloDetalle" to a.str("titulo"),
            "resumen" to a.str("resumen"), "seccion" to d.section(first)?.str("nombre"),
            "fechaPublicacion" to a.str("fecha"), "urlCanonica" to Feeds.urlCanonica(a), "cxSiteIndex" to 0,
            "libre" to true, "libreReg" to 0, "idSistema" to a.int("id"), "luceneId" to "n" + a.int("id"),
            "idProducto" to 1, "infostatsFechapub" to a.str("fecha")?.take(10)?.replace("-", ""),
            "infostatsIdfp" to Feeds.idfp(a), "resourceURL" to "elemento/[ID_APP]?id=" + a.int("id"),
            "urlImagen" to img, "texto" to a.str("texto"), "autor" to a.str("autor"), "it" to "",
            "ciudad" to a.str("ciudad"), "origen" to a.str("autor"),
            "urlMedia" to if (a.bool("audio")) base + "audio/nota.wav" else null,
            "fotos" to a.list("fotos").map {
                mapOf("urlMedia" to base + "img/" + it.str("imagen") + ".png", "titulo" to it.str("pie"), "it" to "", "tipoWSS" to "1")
            },
            "video" to if (tipo == 2) mapOf("titulo" to a.str("titulo"), "videoUrl" to absoluteUrl(base, a.str("video")), "imagen" to img) else null
        )
    }
}
