/*
 * Part of the news server stand-in (see NewsServer.kt): the comments web service, in XML.
 *   GET TotalComentarios?plaza=&idelemento=&idproducto=&tipoelemento=&elementosXpag=0
 *     <TotalComentarios><totalComentarios>N</totalComentarios><areaHabilitada>true</areaHabilitada></TotalComentarios>
 *   GET Comentarios?idelemento=&pagina=1&elementosXpag=10   (newest first, one page)
 *     <Comentarios><totalComentarios>N</totalComentarios>
 *       <Comentario><consecutivo/><comentario/><nombre/><localidad/><fecha/><tipoWSS/></Comentario>...</Comentarios>
 *   POST InsertaComentarios2020 (form: nombre, email, localidad, comentario, idelemento, ...)
 *     <ComentarioAgregado><estatus>1</estatus><vetado>0</vetado><palabrotas>0</palabrotas></ComentarioAgregado>
 *     estatus 0 with palabrotas 1 when the text holds a word of the data's "palabrotas" list; a
 *     stored comment is listed and counted afterwards.
 */
package com.tallevel.noticiasplay.stubserver

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

internal class Comments(private val d: NewsData) {

    fun answer(op: String, r: NewsServer.Request): NewsServer.Answer? {
        val id = (r.query["idelemento"] ?: r.query["idarticulo"])?.toIntOrNull()
        return when (op) {
            "TotalComentarios" -> xml(
                "<TotalComentarios><totalComentarios>${count(d, id ?: 0)}</totalComentarios>" +
                    "<areaHabilitada>${d.article(id) != null}</areaHabilitada></TotalComentarios>"
            )
            "Comentarios" -> {
                val size = r.query["elementosXpag"]?.toIntOrNull()?.takeIf { it > 0 } ?: 10
                val page = (r.query["pagina"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
                val list = of(id ?: 0).reversed().drop((page - 1) * size).take(size)
                xml("<Comentarios><totalComentarios>${count(d, id ?: 0)}</totalComentarios>" + list.joinToString("") { c ->
                    "<Comentario>" + listOf("consecutivo", "comentario", "nombre", "localidad", "fecha").joinToString("") {
                        "<$it>" + esc(c.str(it)) + "</$it>"
                    } + "<tipoWSS>1</tipoWSS></Comentario>"
                } + "</Comentarios>")
            }
            "InsertaComentarios2020" -> {
                val f = NewsServer.parseForm(r.body)
                val target = f["idelemento"]?.toIntOrNull()
                val text = f["comentario"].orEmpty()
                val bad = d.extras.list("palabrotas", JsonPrimitive::class).any { text.lowercase().contains(it.content) }
                val ok = d.article(target) != null && text.isNotBlank() && !bad
                if (ok) synchronized(d.comments) {
                    d.comments.add(jsonOf(mapOf(
                        "idelemento" to target, "consecutivo" to d.comments.size + 1, "comentario" to text,
                        "nombre" to f["nombre"], "localidad" to f["localidad"],
                        "fecha" to LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
                    )) as JsonObject)
                }
                xml("<ComentarioAgregado><estatus>${if (ok) 1 else 0}</estatus><vetado>0</vetado>" +
                    "<palabrotas>${if (bad) 1 else 0}</palabrotas></ComentarioAgregado>")
            }
            else -> null
        }
    }

    private fun of(id: Int) = synchronized(d.comments) { d.comments.filter { it.int("idelemento") == id } }

    private fun xml(s: String) =
        NewsServer.Answer(200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>$s").toByteArray())

    private fun esc(s: String?) = (s ?: "").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    companion object {
        fun count(d: NewsData, id: Int) = synchronized(d.comments) { d.comments.count { it.int("idelemento") == id } }
    }
}
