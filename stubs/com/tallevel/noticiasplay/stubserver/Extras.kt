/*
 * Part of the news server stand-in (see NewsServer.kt): app menu, printed edition, surveys, radio,
 * social photos and small web pages, computed from extras.json of the data folder.
 *   menu/menu_android.json      {"grupos": [{nombre, expanded, elementos: [{contenido, icon, idicon, text, tipo}]}]}
 *   ws/impresa/edicion.json?fecha=yyyy-MM-dd   (latest issue without fecha)
 *       {idPublicacion, fecha, urlImgPortada, secciones: N, anteriores: [{fecha, urlImgPortada}]}
 *   ws/impresa/secciones.json?fecha=   {"secciones": [{idSeccion, idPublicacion, nombre, fechaPublicacion,
 *       urlImgPortada, libre, orden, paginas: N}]}
 *   ws/impresa/paginas.json?fecha=&seccion=   {"paginas": [{idPagina, idSeccion, numero, urlImagen, urlPdf,
 *       articulos: [{idArticulo, idPagina, titulo, resumen, texto, autor, urlImagen, tipowss}]}]}
 *   ws/encuestas.json           {"encuestas": [{id, pregunta, opciones: [{id, texto, votos}]}]}: votes are the
 *       data's plus the answers posted to ws/encuestas/respuestas (form or JSON: preguntaId, value)
 *   ws/radio.json               {"radio": {nombre, streamUrl, imagenUrl, programa}}: the programme on air now
 */
package com.tallevel.noticiasplay.stubserver

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.time.LocalTime

internal object Extras {

    fun appMenu(d: NewsData, base: String): JsonObject = JsonObject(mapOf("grupos" to JsonArray(
        d.extras.list("menu_app").map { g ->
            jsonOf(mapOf(
                "nombre" to g.str("nombre"), "expanded" to g.bool("expanded"),
                "elementos" to g.list("elementos").map { e ->
                    mapOf("contenido" to absoluteUrl(base, e.str("contenido")), "icon" to absoluteUrl(base, e.str("icon")),
                        "idicon" to e.str("idicon"), "text" to e.str("text"), "tipo" to e.str("tipo"))
                }
            ))
        }
    )))

    private fun issues(d: NewsData) = d.extras.list("impresa").sortedByDescending { it.str("fecha") }

    fun latestIssue(d: NewsData): JsonObject? = issues(d).firstOrNull()

    private fun img(base: String, name: String?) = base + "img/" + name + ".png"

    fun printed(d: NewsData, r: NewsServer.Request): JsonElement? {
        val all = issues(d)
        val issue = r.query["fecha"]?.let { f -> all.firstOrNull { it.str("fecha") == f } } ?: all.firstOrNull() ?: return null
        val fecha = issue.str("fecha")
        val sections = issue.list("secciones")
        return when (r.path.substringAfterLast('/')) {
            "edicion.json" -> jsonOf(mapOf(
                "idPublicacion" to 1, "fecha" to fecha, "urlImgPortada" to img(r.base, issue.str("portada")),
                "secciones" to sections.size,
                "anteriores" to all.drop(1).map { mapOf("fecha" to it.str("fecha"), "urlImgPortada" to img(r.base, it.str("portada"))) }
            ))
            "secciones.json" -> jsonOf(mapOf("secciones" to sections.mapIndexed { i, s ->
                mapOf("idSeccion" to s.str("id"), "idPublicacion" to 1, "nombre" to s.str("nombre"), "fechaPublicacion" to fecha,
                    "urlImgPortada" to img(r.base, s.list("paginas").firstOrNull()?.str("imagen")), "libre" to true,
                    "orden" to i, "paginas" to s.list("paginas").size)
            }))
            "paginas.json" -> {
                val s = sections.firstOrNull { it.str("id") == r.query["seccion"] } ?: return null
                jsonOf(mapOf("paginas" to s.list("paginas").map { p ->
                    val idPagina = s.str("id") + "-" + p.int("numero")
                    mapOf("idPagina" to idPagina, "idSeccion" to s.str("id"), "numero" to p.int("numero"),
                        "urlImagen" to img(r.base, p.str("imagen")), "urlPdf" to null,
                        "articulos" to p.list("articulos", JsonPrimitive::class).mapNotNull { d.article(it.content.toIntOrNull()) }.map { a ->
                            mapOf("idArticulo" to a.int("id").toString(), "idPagina" to idPagina, "titulo" to a.str("titulo"),
                                "resumen" to a.str("resumen"), "texto" to a.str("texto"), "autor" to a.str("autor"),
                                "urlImagen" to img(r.base, a.str("imagen")), "tipowss" to "1")
                        })
                }))
            }
            else -> null
        }
    }

    fun surveys(d: NewsData, answers: List<Map<String, String>>): JsonObject {
        val posted = synchronized(answers) { answers.toList() }
        return JsonObject(mapOf("encuestas" to JsonArray(d.extras.list("encuestas").map { e ->
            jsonOf(mapOf("id" to e.int("id"), "pregunta" to e.str("pregunta"), "opciones" to e.list("opciones").map { o ->
                mapOf("id" to o.int("id"), "texto" to o.str("texto"), "votos" to o.int("votos") + posted.count {
                    it["preguntaId"] == e.int("id").toString() && it["value"] == o.int("id").toString()
                })
            }))
        })))
    }

    fun radio(d: NewsData, base: String): JsonObject {
        val r = d.extras["radio"] as? JsonObject ?: JsonObject(emptyMap())
        val now = LocalTime.now()
        val onAir = r.list("programas").lastOrNull { LocalTime.parse(it.str("inicio")) <= now } ?: r.list("programas").lastOrNull()
        return jsonOf(mapOf("radio" to mapOf(
            "nombre" to r.str("nombre"), "streamUrl" to absoluteUrl(base, r.str("stream")),
            "imagenUrl" to img(base, r.str("imagen")), "programa" to onAir?.str("nombre")
        ))) as JsonObject
    }

    fun socialPhotos(d: NewsData, base: String): JsonArray = JsonArray(d.articles.filter { it.list("fotos").isNotEmpty() }.flatMap { a ->
        a.list("fotos").mapIndexed { i, f ->
            jsonOf(mapOf("id" to a.int("id") * 100 + i, "idProducto" to 1, "titulo" to a.str("titulo"), "resumen" to f.str("pie"),
                "categoria" to a.str("categoria"), "fechaPub" to a.str("fecha"), "imagenUrl" to img(base, f.str("imagen")),
                "pie" to f.str("pie"), "it" to "", "tipowss" to "1"))
        }
    })

    fun page(d: NewsData, name: String): String? {
        val p = (d.extras["paginas"] as? JsonObject)?.get(name) as? JsonObject ?: return null
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${p.str("titulo")}</title></head>" +
            "<body><h1>${p.str("titulo")}</h1><p>${p.str("texto")}</p></body></html>"
    }
}
