/*
 * Stand-in for the publisher's news web services (not available here): a small HTTP server on the
 * loopback interface, in plain JVM code, that keeps a few sections and articles (JSON files in
 * stubs/newsserver-data, with placeholder images and a short audio file made there) and computes
 * every answer from them in the formats the app's parsers read. Start it with
 * NewsServer(dataDir, port).start() (port 0 picks a free one) and point the app at baseUrl.
 *
 *   GET  app/config.json                      {"configs": {name: value}}: the data's values, every
 *                                             URL_* key pointing back here, id_portada_* computed
 *   GET  app/secciones.json                   {"categorias": [{tipo, id, nombre, feedUrl,
 *                                             secciones: [{id, uid, nombre, descripcion, feedUrl,
 *                                             posicion, txtColor, libre, buscador, alertas, tipoPortada}]}]}
 *   GET  app/menus.json                       {menu_derecho, redes_sociales, tutorial, mensajes, plecas}
 *   GET  feeds/seccion_{id}.json              section feed (ArticuloParser); _checksum.json: {"checksum": n}
 *   GET  ws/articulos/elemento/{app}?id=      {"article": article}; also elemento/{id}/{app} (a related
 *                                             note's share path, as the app stores it), elementocxense/{app}?cxense=
 *                                             (by infostats id) and videolocal/{id}/{app}
 *   GET  ws/ligauniversal/{app}?url=          {"article": article} whose urlCanonica has url's path (a web
 *                                             link's path and query, or a full URL on any host), else {}
 *   POST ws/busquedas/v2                      search, see Search.kt
 *   GET  ws/comentarios/TotalComentarios?…, Comentarios?…; POST ws/comentarios/InsertaComentarios2020
 *   GET  ws/lomasvisto.json, ws/ultimas.json  section feed format, by views / by date
 *   GET  ws/cxense/{widget}                   {"items": [{title, description, dominantimage, articleid,
 *                                             category0, publishtime}]} by views
 *   GET  ws/fotossociales.json                [{id, idProducto, titulo, resumen, categoria, fechaPub,
 *                                             imagenUrl, pie, it, tipowss}]: the galleries' photos
 *   GET  menu/menu_android.json               app menu {"grupos": [...]}
 *   GET  ws/impresa/edicion.json?fecha=, ws/impresa/secciones.json?fecha=, ws/impresa/paginas.json?seccion=
 *   GET  ws/encuestas.json; POST ws/encuestas/respuestas
 *   GET  ws/radio.json
 *   GET  paginas/{name}                       small HTML page; img/<file>, audio/<file>
 *   any  stats/<name>                           analytics hits: counted, 204
 */
package com.tallevel.noticiasplay.stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import java.util.zip.CRC32

class NewsServer(val dataDir: File = defaultDataDir(), private val port: Int = 0) {

    private var http: HttpServer? = null
    internal val data = NewsData(dataDir)
    internal val comments = Comments(data)
    internal val surveyAnswers = mutableListOf<Map<String, String>>()
    private val hits = mutableMapOf<String, Int>()

    /** Address of the server, ending in "/", e.g. "http://127.0.0.1:4321/". */
    val baseUrl: String
        get() = "http://" + InetAddress.getLoopbackAddress().hostAddress + ":" + http!!.address.port + "/"

    fun start(): NewsServer {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "news-server").apply { isDaemon = true } }
        s.createContext("/") { ex -> handle(ex) }
        s.start()
        http = s
        return this
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    /** Analytics hits received, by path. */
    fun hits(path: String): Int = synchronized(hits) { hits[path] ?: 0 }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.rawPath.trimStart('/')
            val query = parseForm(ex.requestURI.rawQuery)
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val r = Request(ex.requestMethod, path, query, body, baseUrl)
            val answer = route(r)
            if (answer == null) send(ex, 404, "text/plain", "not found: $path".toByteArray())
            else send(ex, answer.code, answer.type, answer.bytes)
        } catch (e: Exception) {
            send(ex, 500, "text/plain", (e.toString()).toByteArray())
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        if (code == 204) {
            ex.sendResponseHeaders(204, -1)
            return
        }
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }

    internal fun route(r: Request): Answer? {
        val p = r.path
        val parts = p.split('/')
        return when {
            p == "app/config.json" -> json(Feeds.config(data, r.base))
            p == "app/secciones.json" -> json(Feeds.sections(data, r.base))
            p == "app/menus.json" -> json(Feeds.menus(data, r.base))
            p.startsWith("feeds/seccion_") && p.endsWith("_checksum.json") ->
                Feeds.sectionFeed(data, r.base, idIn(p))?.let { json(obj("checksum" to JsonPrimitive(checksum(it)))) }
            p.startsWith("feeds/seccion_") && p.endsWith(".json") ->
                Feeds.sectionFeed(data, r.base, idIn(p))?.let { json(it) }
            p.startsWith("ws/articulos/elemento/") ->
                data.article((r.query["id"] ?: parts.getOrNull(3))?.toIntOrNull())?.let { json(obj("article" to Feeds.article(data, r.base, it, 0))) }
            p.startsWith("ws/articulos/elementocxense/") ->
                data.articles.firstOrNull { Feeds.idfp(it) == r.query["cxense"] }
                    ?.let { json(obj("article" to Feeds.article(data, r.base, it, 0))) }
            p.startsWith("ws/articulos/videolocal/") ->
                data.article(parts.getOrNull(3)?.toIntOrNull())?.takeIf { it.int("tipo") == 2 }
                    ?.let { json(obj("article" to Feeds.article(data, r.base, it, 0))) }
            p.startsWith("ws/ligauniversal/") -> json(
                Feeds.linked(data, r.query["url"])?.let { obj("article" to Feeds.article(data, r.base, it, 0)) } ?: JsonObject(emptyMap())
            )
            p == "ws/busquedas/v2" && r.method == "POST" -> json(Search.answer(data, r.base, r.body))
            p.startsWith("ws/comentarios/") -> comments.answer(parts.last(), r)
            p == "ws/lomasvisto.json" -> json(Feeds.ranking(data, r.base, "Lo más visto") { -it.int("vistas").toLong() })
            p == "ws/ultimas.json" -> json(Feeds.ranking(data, r.base, "Lo último") { -Feeds.time(it) })
            p.startsWith("ws/cxense/") -> json(Feeds.cxense(data, r.base))
            p == "ws/fotossociales.json" -> json(Extras.socialPhotos(data, r.base))
            p == "menu/menu_android.json" -> json(Extras.appMenu(data, r.base))
            p.startsWith("ws/impresa/") -> Extras.printed(data, r)?.let { json(it) }
            p == "ws/encuestas.json" -> json(Extras.surveys(data, surveyAnswers))
            p == "ws/encuestas/respuestas" && r.method == "POST" -> {
                synchronized(surveyAnswers) { surveyAnswers.add(parseForm(r.body).ifEmpty { jsonForm(r.body) }) }
                json(obj("estatus" to JsonPrimitive(1), "respuestas" to JsonPrimitive(surveyAnswers.size)))
            }
            p == "ws/radio.json" -> json(Extras.radio(data, r.base))
            p.startsWith("paginas/") -> Extras.page(data, parts.last())?.let { Answer(200, "text/html; charset=utf-8", it.toByteArray()) }
            p.startsWith("stats/") -> {
                synchronized(hits) { hits[p] = (hits[p] ?: 0) + 1 }
                Answer(204, "text/plain", ByteArray(0))
            }
            p.startsWith("img/") || p.startsWith("audio/") -> file(p)
            else -> null
        }
    }

    private fun file(p: String): Answer? {
        val f = File(dataDir, p).canonicalFile
        if (!f.path.startsWith(dataDir.canonicalPath) || !f.isFile) return null
        val type = when (f.extension) {
            "png" -> "image/png"
            "wav" -> "audio/wav"
            else -> "application/octet-stream"
        }
        return Answer(200, type, f.readBytes())
    }

    private fun idIn(p: String): Int? = Regex("seccion_(\\d+)").find(p)?.groupValues?.get(1)?.toIntOrNull()

    internal class Request(val method: String, val path: String, val query: Map<String, String>, val body: String, val base: String)

    internal class Answer(val code: Int, val type: String, val bytes: ByteArray)

    companion object {
        /** Property naming the data folder; otherwise stubs/newsserver-data is looked up from the working directory up. */
        const val DATA_DIR_PROPERTY = "newsserver.data"

        fun defaultDataDir(): File {
            System.getProperty(DATA_DIR_PROPERTY)?.let { return File(it) }
            var dir: File? = File(System.getProperty("user.dir")).absoluteFile
            while (dir != null) {
                val f = File(dir, "stubs/newsserver-data")
                if (f.isDirectory) return f
                dir = dir.parentFile
            }
            return File("stubs/newsserver-data")
        }

        internal fun json(e: JsonElement) = Answer(200, "application/json; charset=utf-8", e.toString().toByteArray())

        internal fun obj(vararg pairs: Pair<String, JsonElement>) = JsonObject(mapOf(*pairs))

        internal fun checksum(e: JsonElement): Long = CRC32().apply { update(e.toString().toByteArray()) }.value

        internal fun parseForm(s: String?): Map<String, String> {
            if (s.isNullOrEmpty() || s.trimStart().startsWith("{")) return emptyMap()
            return s.split('&').filter { it.isNotEmpty() }.associate {
                val i = it.indexOf('=')
                if (i < 0) dec(it) to "" else dec(it.substring(0, i)) to dec(it.substring(i + 1))
            }
        }

        private fun jsonForm(s: String): Map<String, String> = try {
            Json.parseToJsonElement(s).jsonObject.mapValues { (_, v) -> if (v is JsonPrimitive) v.content else v.toString() }
        } catch (e: Exception) {
            emptyMap()
        }

        private fun dec(s: String) = URLDecoder.decode(s, "UTF-8")
    }
}

/** The data folder read once: sections, articles, config values, menus and the extra files. */
internal class NewsData(val dir: File) {
    private fun read(name: String): JsonObject {
        val f = File(dir, name)
        return if (f.isFile) Json.parseToJsonElement(f.readText()).jsonObject else JsonObject(emptyMap())
    }

    val categories: List<JsonObject> = read("secciones.json").list("categorias")
    val articles: List<JsonObject> = read("articulos.json").list("articulos")
    val config: JsonObject = read("config.json")["values"] as? JsonObject ?: JsonObject(emptyMap())
    val menus: JsonObject = read("menus.json")
    val extras: JsonObject = read("extras.json")

    /** Comments by article: the data's ones, then the ones posted while the server runs. */
    val comments: MutableList<JsonObject> = extras.list("comentarios").toMutableList()

    /** Every section with the type of its category. */
    val sections: List<Pair<Int, JsonObject>> = categories.flatMap { c -> c.list("secciones").map { c.int("tipo") to it } }

    fun section(id: Int?): JsonObject? = sections.firstOrNull { it.second.int("id") == id }?.second

    fun article(id: Int?): JsonObject? = articles.firstOrNull { it.int("id") == id }

    fun articlesOf(sectionId: Int): List<JsonObject> =
        articles.filter { a -> a.list("secciones", JsonPrimitive::class).any { it.content == sectionId.toString() } }
            .sortedByDescending { Feeds.time(it) }
}

internal fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content

internal fun JsonObject.int(key: String): Int = str(key)?.toIntOrNull() ?: 0

internal fun JsonObject.bool(key: String): Boolean = str(key) == "true"

internal fun JsonObject.list(key: String): List<JsonObject> =
    (this[key] as? JsonArray)?.mapNotNull { it as? JsonObject } ?: emptyList()

@Suppress("UNCHECKED_CAST")
internal fun <T : JsonElement> JsonObject.list(key: String, type: kotlin.reflect.KClass<T>): List<T> =
    (this[key] as? JsonArray)?.filter { type.isInstance(it) }?.map { it as T } ?: emptyList()

internal fun jsonOf(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to jsonOf(it.value) })
    is Iterable<*> -> JsonArray(v.map { jsonOf(it) })
    else -> JsonPrimitive(v.toString())
}

/** Turns a path of the data ("img/rojo.png", "paginas/sitio") into an address on this server; a class name stays. */
internal fun absoluteUrl(base: String, v: String?): String? =
    if (v == null || v.isEmpty() || v.contains("://") || !v.contains('/')) v else base + v
