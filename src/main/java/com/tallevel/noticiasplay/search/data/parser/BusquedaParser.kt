/*
 * Reads the search service's JSON reply into busqueda (a new one of type tipo when none is given):
 * page, page count, total, aggregates and the results, each built as the BusquedaResultados kind
 * that its tipoElementoCMS opens with. The download listener gets it under "busqueda".
 */
package com.tallevel.noticiasplay.search.data.parser

import com.tallevel.grdroid.media.MediaVideo
import com.tallevel.grdroid.net.JsonParser
import com.tallevel.noticiasplay.objects.IncludeRS
import com.tallevel.noticiasplay.search.data.Busqueda
import com.tallevel.noticiasplay.search.data.BusquedaAgregado
import com.tallevel.noticiasplay.search.data.BusquedaResultados
import com.tallevel.noticiasplay.search.data.BusquedaResultadosFotogaleria
import com.tallevel.noticiasplay.search.data.BusquedaResultadosImpreso
import com.tallevel.noticiasplay.search.data.BusquedaResultadosOpinion
import com.tallevel.noticiasplay.search.data.BusquedaResultadosTiempoReal
import com.tallevel.noticiasplay.search.data.BusquedaResultadosVideo
import org.json.JSONObject

/**
 * When busqueda is given, each parse adds its results to that object's list, so successive pages
 * add up in one Busqueda. tipo is used only to create a new Busqueda when busqueda is null.
 */
class BusquedaParser(private val tipo: Int, private val busqueda: Busqueda?) : JsonParser {

    /**
     * A body that is not JSON throws from the JSONObject constructor, and the exception goes to
     * the caller.
     */
    override fun parse(json: String): Map<String, Any> {
        val obj = JSONObject(json)
        // Page, page count and total below overwrite the values of the previous page.
        val b = busqueda ?: Busqueda(tipo)
        // optInt gives 0 for missing keys, so a reply with no "maximoDePaginas" reads as zero
        // pages.
        b.pagina = obj.optInt("pagina")
        b.maximoDePaginas = obj.optInt("maximoDePaginas")
        b.totalDeResultados = obj.optInt("totalDeResultados")
        // Aggregates are rebuilt on each parse. They replace the earlier list and are never merged
        // with it.
        val agregados = mutableListOf<BusquedaAgregado>()
        obj.optJSONArray("agregados")?.let { arr ->
            for (i in 0 until arr.length()) {
                // Entries that are not objects are skipped and do not stop the loop.
                val a = arr.optJSONObject(i) ?: continue
                agregados.add(
                    BusquedaAgregado(
                        a.optInt("tipo"), str(a, "id"), str(a, "nombre"), a.optInt("cantidad"),
                        if (a.has("fecha") && !a.isNull("fecha")) a.optDouble("fecha") else null
                    )
                )
            }
        }
        b.agregados = agregados
        // Results are added to the list, never swapped for it. A reply with no "resultados" array
        // leaves the list as it was.
        obj.optJSONArray("resultados")?.let { arr ->
            for (i in 0 until arr.length()) {
                arr.optJSONObject(i)?.let { b.resultados.add(parseResultado(it)) }
            }
        }
        return mapOf("busqueda" to b)
    }

    /**
     * Builds the subclass with its own fields first, then fills the shared fields on it, so every
     * kind gets them the same way.
     */
    private fun parseResultado(o: JSONObject): BusquedaResultados {
        val cms = o.optInt("tipoElementoCMS")
        // Examples: tipoElementoCMS 0x84 gives TiempoReal. 0xC with tipoElementoBusqueda 1 gives
        // Impreso, and 0xC with tipoElementoBusqueda 2 gives TiempoReal. 0x64 gives Video. 5 gives
        // the plain base class.
        val r = when (cms) {
            TIPO_CMS_PROMO, TIPO_CMS_GRAFICO -> tiempoReal(o)
            TIPO_CMS_TIEMPO_REAL ->
                if (o.optInt("tipoElementoBusqueda") == TIPO_IMPRESO) BusquedaResultadosImpreso().apply {
                    urlImagen = str(o, "urlImagen")
                    texto = str(o, "texto")
                    autor = str(o, "autor")
                    it = str(o, "it")
                } else tiempoReal(o)

            TIPO_CMS_CARTON, TIPO_CMS_FOTO, TIPO_CMS_FOTOS,
            TIPO_CMS_FOTOCROP -> BusquedaResultadosFotogaleria().apply {
                urlImagen = str(o, "urlImagen")
                val arr = o.optJSONArray("fotos")
                // When "fotos" is absent the range is 0 until 0 and empty, so arr!! is never
                // reached.
                fotos = (0 until (arr?.length() ?: 0)).mapNotNull { arr!!.optJSONObject(it) }.map { f ->
                    BusquedaResultadosFotogaleria.FotoBusqueda().apply {
                        urlMedia = str(f, "urlMedia")
                        titulo = str(f, "titulo")
                        it = str(f, "it")
                        tipoWSS = str(f, "tipoWSS")
                    }
                }
            }

            TIPO_CMS_OPINION -> BusquedaResultadosOpinion().apply {
                texto = str(o, "texto")
                autor = str(o, "autor")
                origen = str(o, "origen")
                urlImagen = str(o, "urlImagen")
            }

            TIPO_CMS_VIDEOS -> BusquedaResultadosVideo().apply {
                urlImagen = str(o, "urlImagen")
                // video stays null when "video" is missing or is not an object.
                video = o.optJSONObject("video")?.let { v ->
                    MediaVideo(str(v, "id"), str(v, "videoUrl"), str(v, "titulo"), str(v, "imagen"), str(v, "youtubeId"))
                }
            }

            else -> BusquedaResultados()
        }
        r.tipowss = str(o, "tipowss")
        r.tituloDetalle = str(o, "tituloDetalle")
        r.titulo = str(o, "titulo")
        r.resumen = str(o, "resumen")
        r.seccion = str(o, "seccion")
        r.fechaPublicacion = str(o, "fechaPublicacion")
        r.urlCanonica = str(o, "urlCanonica")
        r.cxSiteIndex = o.optInt("cxSiteIndex")
        r.isLibre = o.optBoolean("libre")
        r.libreReg = o.optInt("libreReg")
        r.idSistema = str(o, "idSistema")
        r.luceneId = str(o, "luceneId")
        // Stores the value already read for the switch, so the subclass and this field always
        // agree.
        r.tipoElementoCMS = cms
        r.tipoElementoBusqueda = o.optInt("tipoElementoBusqueda")
        r.idProducto = o.optInt("idProducto")
        r.infostatsFechapub = str(o, "infostatsFechapub")
        r.infostatsIdfp = str(o, "infostatsIdfp")
        r.resourceURL = str(o, "resourceURL")
        return r
    }

    /**
     * Shared by the promo, grafico and non-printed tiempo real branches. includeRS is null when
     * the array is absent, and each entry takes only html and dominio.
     */
    private fun tiempoReal(o: JSONObject) = BusquedaResultadosTiempoReal().apply {
        urlImagen = str(o, "urlImagen")
        texto = str(o, "texto")
        autor = str(o, "autor")
        it = str(o, "it")
        ciudad = str(o, "ciudad")
        urlMedia = str(o, "urlMedia")
        includeRS = o.optJSONArray("includeRS")?.let { arr ->
            (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.map { rs ->
                IncludeRS().apply {
                    html = str(rs, "html")
                    dominio = str(rs, "dominio")
                }
            }
        }
    }

    /** The text of key, or null when it is absent or JSON null. */
    private fun str(o: JSONObject, key: String): String? = if (o.isNull(key)) null else o.optString(key)

    /** tipoElementoCMS values, as SearchFragment's TIPO_CMS_ constants, and its TIPO_IMPRESO. */
    private companion object {
        // Compared with tipoElementoBusqueda, not with tipoElementoCMS like the other constants.
        const val TIPO_IMPRESO = 1
        const val TIPO_CMS_FOTO = 0x8
        const val TIPO_CMS_FOTOS = 0x9
        const val TIPO_CMS_VIDEOS = 0x64
        const val TIPO_CMS_PROMO = 0x84
        const val TIPO_CMS_TIEMPO_REAL = 0xC
        const val TIPO_CMS_CARTON = 0x90
        const val TIPO_CMS_OPINION = 0xCB
        const val TIPO_CMS_FOTOCROP = 0xC8
        const val TIPO_CMS_GRAFICO = 0xCA
    }
}
