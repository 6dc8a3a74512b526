/*
 * Reads the JSON of a section feed, or of one article, into the app's objects.
 *
 * Section feed:
 *   {"header": {name, description, bkgUrl, logoUrl, headerUrl, urlCanonica, style, grVideo},
 *    "infostats": {idMod, idFp, fechaPub},
 *    "ads": [adConfig],
 *    "articles": [article]}
 * One article (the form given to the (context, articulo) constructor): {"article": article}
 *
 * article: {tipo, id, idProducto, libre, libreReg, titulo, tituloDetalle, resumen, categoria,
 *   fechaPub, fechaHora, autor, urlCanonica, cxSiteIndex, tipoFormato, imagenUrl, imagenUrlDetalle,
 *   infostatsIdfp, infostatsFechapub, it, tipowss, totalComentarios, totalFotogalerias,
 *   totalVideos, origen, grVideo, hub, ...} plus, by tipo:
 *   1 and 8: idPlaza, tipoElemento, ciudad, texto, mp3Url, mp3SharePath, tituloRiel,
 *            prime: [media], includes: [{index, html, dominio}], ads: [adConfig],
 *            relacionados: [rel], relacionados2: [rel], extras: {index, articles: [article]};
 *            8 also feedUrl, idEditorialista
 *   2: tipoVideo, providerIdVideo, videoUrl, discoverUrl      3: fotos: [foto]
 *   4: mp3Url      5: url, isPromo, addData, adBrowseOut, adShowAlways, adType,
 *                     arrNexusIndex: [String], aspectoAlto
 *   6: childs: [article], widgetId, cannonicalUrl      7: clickUrl
 *   9: headerUrl, logoUrl, name, description      100: height, color
 *   101, 106, 206, 207: widgetId, url, clickUrl, urlArticulo
 * hub: {contentType, pos, posA, posB, posC, posD, sizeA, sizeB, sizeC, sizeD, styleId, styleName,
 *   color, borderColor, textColor, compactSize: {width, height}, regularSize, bigSize}
 * grVideo: {idCanal, idPrograma, idCategoriaPrograma, feedUrl, nombre}
 * media: {mediaType: 8, imageUrl, pie, tipowss, it} or {mediaType: 2, idVideo, imageUrl, titulo,
 *   resumen, categoria, videoUrl, providerIdVideo, discoverUrl, tipoVideo, sharePath, grVideo}
 * foto: {imageUrl, pie, tipowss, it}
 * rel: {id, idProducto, titulo, resumen, categoria, imagenUrl, it, tipowss, urlNota, urlArticulo,
 *   horaPub, mp3Url, mp3SharePath, is3idfp, is3fechapub, totalComentarios}
 * adConfig: {posicion, index, url, adType, adBrowseOut, adShowAlways, arrTopPadding: [String],
 *   arrNexusIndex: [String]}
 * An element whose tipo has no class is skipped. Every article gets a hub, empty when absent.
 */
package com.tallevel.noticiasplay.articles.data.parser

import android.content.Context
import com.tallevel.grdroid.ads.AdConfig
import com.tallevel.grdroid.media.MediaVideo
import com.tallevel.grdroid.net.JsonParser
import com.tallevel.noticiasplay.articles.data.Anuncio
import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.articles.data.ArticuloAir
import com.tallevel.noticiasplay.articles.data.ArticuloAudio
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloExtras
import com.tallevel.noticiasplay.articles.data.ArticuloHeader
import com.tallevel.noticiasplay.articles.data.ArticuloOpinion
import com.tallevel.noticiasplay.articles.data.ArticuloPersonalize
import com.tallevel.noticiasplay.articles.data.ArticuloRel
import com.tallevel.noticiasplay.articles.data.ArticuloRiel
import com.tallevel.noticiasplay.articles.data.ArticuloVideo
import com.tallevel.noticiasplay.articles.data.ArticuloWeb
import com.tallevel.noticiasplay.articles.data.Galeria
import com.tallevel.noticiasplay.objects.Foto
import com.tallevel.noticiasplay.objects.GrVideo
import com.tallevel.noticiasplay.objects.Header
import com.tallevel.noticiasplay.objects.HubInfo
import com.tallevel.noticiasplay.objects.IncludeRS
import com.tallevel.noticiasplay.objects.Infostats3
import com.tallevel.noticiasplay.objects.MediaElement
import com.tallevel.noticiasplay.objects.VideoLight
import org.json.JSONArray
import org.json.JSONObject

/**
 * Runs in one of two modes, chosen by which constructor ran. Given a single Articulo, it only
 * fills that article. Otherwise it fills the header, infostats3 and adConfigs it was given and
 * appends articles to lstArticulos. When one of those containers is null, the matching JSON part
 * is skipped, but articles always land in lstArticulos. No code in this class reads idPortada.
 */
class ArticuloParser(
    private val context: Context?,
    private val infostats3: Infostats3?,
    articles: List<ArticuloBase>?,
    private val header: Header?,
    private val adConfigs: MutableList<AdConfig>?,
    val idPortada: Int = 0
) : JsonParser {

    /**
     * Set only by the one-article constructor, after the primary constructor has run. parse checks
     * it first, so a non-null value turns off every feed-level step.
     */
    private var articulo: Articulo? = null

    /** The articles read; the list given to the constructor when it can be added to. */
    var lstArticulos: MutableList<ArticuloBase> =
        (articles as? MutableList<ArticuloBase>) ?: ArrayList(articles.orEmpty())
        /**
         * Callers can read the list but not replace it. parse appends to it, so repeated calls
         * accumulate: two feeds of 10 articles each leave 20 entries, plus any the constructor's
         * list already held.
         */
        private set

    /**
     * Passes null for every feed container, so lstArticulos starts as a new empty list and
     * idPortada is 0; the parser then reads only the {"article": ...} shape.
     */
    constructor(context: Context?, articulo: Articulo) : this(context, null, null, null, null) {
        this.articulo = articulo
    }

    /**
     * JSONObject throws JSONException on malformed or non-object text. The Boolean from the
     * two-argument parse is dropped, so a missing "article" in one-article mode shows up only as
     * an empty map.
     */
    override fun parse(json: String): Map<String, Any> {
        val result = HashMap<String, Any>()
        parse(JSONObject(json), result)
        return result
    }

    /**
     * Fills the containers from the JSON; with the one-article constructor it fills that article
     * and puts it in result under "article".
     */
    fun parse(json: JSONObject, result: MutableMap<String, Any>?): Boolean {
        // Copied into a local val so the null check smart-casts. This branch returns before any
        // feed-level key is looked at, so "header", "ads" and "articles" are ignored in this mode.
        val single = articulo
        if (single != null) {
            // Returns false, leaving the article and result untouched, when the wrapper key is
            // absent or not an object.
            val o = json.optJSONObject("article") ?: return false
            fillArticle(single, o)
            result?.put("article", single)
            return true
        }
        // Needs both the JSON object and the constructor's header; if either is missing, the
        // header keeps its previous values.
        json.optJSONObject("header")?.let { h -> header?.let { fillHeader(it, h) } }
        // Each of the three fields is overwritten, and a key that is absent or JSON null sets its
        // field to null, so an infostats object without fechaPub clears an earlier fechaPub.
        json.optJSONObject("infostats")?.let { i ->
            infostats3?.apply {
                idMod = i.optStringOrNull("idMod")
                idFp = i.optStringOrNull("idFp")
                fechaPub = i.optStringOrNull("fechaPub")
            }
        }
        // Appends, never replaces: the feed's ads follow whatever adConfigs already held. With
        // adConfigs null, the ?. call does not evaluate parseAdConfigs at all.
        json.optJSONArray("ads")?.let { arr -> adConfigs?.addAll(parseAdConfigs(arr)) }
        // parseArticles drops unknown tipos and non-object entries, so fewer articles can be added
        // than the JSON array holds.
        json.optJSONArray("articles")?.let { arr -> lstArticulos.addAll(parseArticles(arr)) }
        // Stores the whole accumulated list, which is the same object as lstArticulos, even when
        // this JSON had no "articles" key.
        result?.put("articles", lstArticulos)
        return true
    }

    /**
     * Every string field is assigned unconditionally, so a key missing from the JSON sets that
     * field to null instead of keeping the older value; only grVideo is left untouched when its
     * object is absent.
     */
    private fun fillHeader(h: Header, o: JSONObject) {
        h.name = o.optStringOrNull("name")
        h.description = o.optStringOrNull("description")
        h.bkgUrl = o.optStringOrNull("bkgUrl")
        h.logoUrl = o.optStringOrNull("logoUrl")
        h.headerUrl = o.optStringOrNull("headerUrl")
        h.urlCanonica = o.optStringOrNull("urlCanonica")
        h.style = o.optStringOrNull("style")
        o.optJSONObject("grVideo")?.let { h.grVideo = parseGrVideo(it) }
    }

    /**
     * Stateless helpers that need no parser instance. fillArticle and parseArticles call each
     * other to read nested rails and extras.
     */
    companion object {

        /**
         * Walks the array by index and skips non-object entries and those parseArticle returns
         * null for. For example, an object, then the string "x", then another object yield at most
         * two articles, in JSON order.
         */
        fun parseArticles(arr: JSONArray): MutableList<ArticuloBase> {
            val list = mutableListOf<ArticuloBase>()
            for (i in 0 until arr.length()) {
                arr.optJSONObject(i)?.let { o -> parseArticle(o)?.let { list.add(it) } }
            }
            return list
        }

        /** The article for the object's tipo, or null when the tipo has no class. */
        fun parseArticle(o: JSONObject): ArticuloBase? {
            // A missing or non-numeric tipo reaches createArticle as 0. When createArticle returns
            // null, none of the object's other keys are read.
            val a = ArticuloBase.createArticle(o.optInt("tipo")) ?: return null
            fillArticle(a, o)
            return a
        }

        /**
         * Fills in two passes: first the fields every ArticuloBase has, then the fields of its
         * runtime class. An absent key makes a string field null, a number 0 and a boolean false,
         * so a second call overwrites earlier values. Nested objects and arrays are replaced only
         * when they are present.
         */
        fun fillArticle(a: ArticuloBase, o: JSONObject) {
            a.id = o.optInt("id")
            a.idProducto = o.optInt("idProducto")
            a.libre = o.optInt("libre")
            a.libreReg = o.optInt("libreReg")
            a.titulo = o.optStringOrNull("titulo")
            a.tituloDetalle = o.optStringOrNull("tituloDetalle")
            a.resumen = o.optStringOrNull("resumen")
            a.categoria = o.optStringOrNull("categoria")
            a.fechaPub = o.optStringOrNull("fechaPub")
            a.fechaHora = o.optStringOrNull("fechaHora")
            a.autor = o.optStringOrNull("autor")
            a.urlCanonica = o.optStringOrNull("urlCanonica")
            a.cxSiteIndex = o.optInt("cxSiteIndex")
            a.tipoFormato = o.optStringOrNull("tipoFormato")
            a.imagenUrl = o.optStringOrNull("imagenUrl")
            a.imagenUrlDetalle = o.optStringOrNull("imagenUrlDetalle")
            a.infostatsIdfp = o.optStringOrNull("infostatsIdfp")
            a.infostatsFechapub = o.optStringOrNull("infostatsFechapub")
            a.it = o.optStringOrNull("it")
            a.tipowss = o.optStringOrNull("tipowss")
            // Kept as text; optString turns a JSON number 12 into "12".
            a.totalComentarios = o.optStringOrNull("totalComentarios")
            a.totalFotogalerias = o.optInt("totalFotogalerias")
            a.totalVideos = o.optInt("totalVideos")
            a.origen = o.optStringOrNull("origen")
            o.optJSONObject("grVideo")?.let { a.grVideo = parseGrVideo(it) }
            // Always assigned. With no "hub" key, parseHub returns a fresh HubInfo at its
            // defaults, so hubInfo is never null afterwards, and any hub a constructor set, such
            // as ArticuloHeader's styleId 10, is replaced.
            a.hubInfo = parseHub(o.optJSONObject("hub"))

            // Branches test the concrete class, and the first match wins. A class with no branch,
            // such as a plain ArticuloParcial, keeps only the common fields read above.
            when (a) {
                is Articulo -> {
                    // The Articulo and ArticuloOpinion branches read the same keys, and the
                    // opinion branch adds feedUrl and idEditorialista; keep both branches in step
                    // when a key is added.
                    a.idPlaza = o.optInt("idPlaza")
                    a.tipoElemento = o.optInt("tipoElemento")
                    a.ciudad = o.optStringOrNull("ciudad")
                    a.texto = o.optStringOrNull("texto")
                    a.mp3Url = o.optStringOrNull("mp3Url")
                    a.mp3SharePath = o.optStringOrNull("mp3SharePath")
                    a.tituloRiel = o.optStringOrNull("tituloRiel")
                    o.optJSONArray("prime")?.let { a.prime = parsePrime(it) }
                    o.optJSONArray("includes")?.let { a.lstIncludeRS = parseIncludes(it) }
                    o.optJSONArray("ads")?.let { a.lstAnuncios = parseAdConfigs(it) }
                    // Two independent related lists, read from "relacionados" and "relacionados2"
                    // by the same function.
                    o.optJSONArray("relacionados")?.let { a.articulosRelacionados = parseRelacionados(it) }
                    o.optJSONArray("relacionados2")?.let { a.articulosRelacionados2 = parseRelacionados(it) }
                    // Recurses: parseExtras calls parseArticles, which calls fillArticle again for
                    // each extra.
                    o.optJSONObject("extras")?.let { a.extras = parseExtras(it) }
                }
                is ArticuloOpinion -> {
                    a.idPlaza = o.optInt("idPlaza")
                    a.tipoElemento = o.optInt("tipoElemento")
                    a.ciudad = o.optStringOrNull("ciudad")
                    a.texto = o.optStringOrNull("texto")
                    a.mp3Url = o.optStringOrNull("mp3Url")
                    a.mp3SharePath = o.optStringOrNull("mp3SharePath")
                    a.tituloRiel = o.optStringOrNull("tituloRiel")
                    a.feedUrl = o.optStringOrNull("feedUrl")
                    a.idEditorialista = o.optStringOrNull("idEditorialista")
                    o.optJSONArray("prime")?.let { a.prime = parsePrime(it) }
                    o.optJSONArray("includes")?.let { a.lstIncludeRS = parseIncludes(it) }
                    o.optJSONArray("ads")?.let { a.lstAnuncios = parseAdConfigs(it) }
                    o.optJSONArray("relacionados")?.let { a.articulosRelacionados = parseRelacionados(it) }
                    o.optJSONArray("relacionados2")?.let { a.articulosRelacionados2 = parseRelacionados(it) }
                    o.optJSONObject("extras")?.let { a.extras = parseExtras(it) }
                }
                is ArticuloVideo -> {
                    a.tipoVideo = o.optInt("tipoVideo")
                    a.providerIdVideo = o.optStringOrNull("providerIdVideo")
                    a.videoUrl = o.optStringOrNull("videoUrl")
                    a.discoverUrl = o.optStringOrNull("discoverUrl")
                    // Built after the common pass, so id, titulo and imagenUrl already hold the
                    // JSON values; an id of 345 gives the MediaVideo id "345".
                    a.video = MediaVideo(a.id.toString(), a.videoUrl, a.titulo, a.imagenUrl)
                }
                is Galeria -> {
                    // Keeps one Foto per JSON slot. A non-object entry is read from an empty
                    // JSONObject and gives a Foto whose fields are all null, so photo positions
                    // match the array indices.
                    o.optJSONArray("fotos")?.let { arr ->
                        a.fotos = Array(arr.length()) { i -> parseFoto(arr.optJSONObject(i) ?: JSONObject()) }
                    }
                }
                is ArticuloAudio -> a.mp3Url = o.optStringOrNull("mp3Url")
                is Anuncio -> {
                    a.url = o.optStringOrNull("url")
                    a.isPromo = o.optBoolean("isPromo")
                    a.addData = o.optBoolean("addData")
                    a.adBrowseOut = o.optInt("adBrowseOut")
                    a.adShowAlways = o.optBoolean("adShowAlways")
                    a.adType = o.optInt("adType")
                    // Converted slot by slot as text, so a numeric index 3 becomes "3".
                    o.optJSONArray("arrNexusIndex")?.let { a.arrNexusIndex = toStringArray(it) }
                    a.aspectoAlto = o.optDouble("aspectoAlto", 0.0)
                }
                is ArticuloRiel -> {
                    // Children go through parseArticles, so a rail can hold any tipo, another rail
                    // included, and unknown children are dropped.
                    o.optJSONArray("childs")?.let { a.childs = parseArticles(it) }
                    a.widgetId = o.optStringOrNull("widgetId")
                    a.cannonicalUrl = o.optStringOrNull("cannonicalUrl")
                }
                is ArticuloWeb -> a.clickUrl = o.optStringOrNull("clickUrl")
                is ArticuloHeader -> {
                    // Unlike the ArticuloHeader(Header) constructor, which uses the background
                    // URL, this reads headerUrl from the article's own headerUrl key.
                    a.headerUrl = o.optStringOrNull("headerUrl")
                    a.logoUrl = o.optStringOrNull("logoUrl")
                    a.name = o.optStringOrNull("name")
                    a.description = o.optStringOrNull("description")
                }
                is ArticuloAir -> {
                    // color is read with optInt, so it must arrive as a number or numeric text;
                    // any other value gives 0.
                    a.height = o.optInt("height")
                    a.color = o.optInt("color")
                }
                is ArticuloPersonalize -> {
                    // urlArticulo is the field inherited from ArticuloParcial; cxense is not read
                    // from the JSON.
                    a.widgetId = o.optStringOrNull("widgetId")
                    a.url = o.optStringOrNull("url")
                    a.clickUrl = o.optStringOrNull("clickUrl")
                    a.urlArticulo = o.optStringOrNull("urlArticulo")
                }
            }
        }

        /**
         * Given null, returns a new HubInfo untouched, which keeps fillArticle's hubInfo non-null.
         * Otherwise every scalar is overwritten, with 0 or null when its key is absent, while each
         * size is written only when its JSON object is present.
         */
        fun parseHub(o: JSONObject?): HubInfo {
            val h = HubInfo()
            if (o == null) return h
            h.contentType = o.optInt("contentType")
            h.pos = o.optInt("pos")
            h.posA = o.optInt("posA")
            h.posB = o.optInt("posB")
            h.posC = o.optInt("posC")
            h.posD = o.optInt("posD")
            h.sizeA = o.optInt("sizeA")
            h.sizeB = o.optInt("sizeB")
            h.sizeC = o.optInt("sizeC")
            h.sizeD = o.optInt("sizeD")
            h.styleId = o.optInt("styleId")
            h.styleName = o.optStringOrNull("styleName")
            h.color = o.optStringOrNull("color")
            h.borderColor = o.optStringOrNull("borderColor")
            h.textColor = o.optStringOrNull("textColor")
            // Writes into the HubInfo's existing size object instead of assigning a new one, so an
            // absent "compactSize" leaves that size as HubInfo created it.
            o.optJSONObject("compactSize")?.let { s ->
                h.compactSize.width = s.optInt("width")
                h.compactSize.height = s.optInt("height")
            }
            o.optJSONObject("regularSize")?.let { s ->
                h.regularSize.width = s.optInt("width")
                h.regularSize.height = s.optInt("height")
            }
            o.optJSONObject("bigSize")?.let { s ->
                h.bigSize.width = s.optInt("width")
                h.bigSize.height = s.optInt("height")
            }
            return h
        }

        /**
         * The constructor takes idPrograma, idCategoriaPrograma and feedUrl in that order; idCanal
         * and nombre are set afterwards.
         */
        fun parseGrVideo(o: JSONObject): GrVideo {
            return GrVideo(o.optInt("idPrograma"), o.optInt("idCategoriaPrograma"), o.optStringOrNull("feedUrl")).apply {
                idCanal = o.optInt("idCanal")
                nombre = o.optStringOrNull("nombre")
            }
        }

        /**
         * Serves both gallery photos and the prime entries whose mediaType creates a Foto; a field
         * absent from the object comes out null.
         */
        fun parseFoto(o: JSONObject): Foto {
            return Foto().apply {
                imageUrl = o.optStringOrNull("imageUrl")
                pie = o.optStringOrNull("pie")
                tipowss = o.optStringOrNull("tipowss")
                this.it = o.optStringOrNull("it")
            }
        }

        /**
         * MediaElement.create picks the element class from mediaType. A Foto result is thrown away
         * and replaced by parseFoto's, a VideoLight is filled in place, and any other element is
         * kept as created, with no JSON fields copied. Skipped non-object entries can shift
         * positions relative to the JSON array.
         */
        private fun parsePrime(arr: JSONArray): MutableList<MediaElement> {
            val list = mutableListOf<MediaElement>()
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                when (val m = MediaElement.create(o.optInt("mediaType"))) {
                    is Foto -> list.add(parseFoto(o))
                    is VideoLight -> {
                        m.idVideo = o.optInt("idVideo")
                        m.imageUrl = o.optStringOrNull("imageUrl")
                        m.titulo = o.optStringOrNull("titulo")
                        m.resumen = o.optStringOrNull("resumen")
                        m.categoria = o.optStringOrNull("categoria")
                        m.videoUrl = o.optStringOrNull("videoUrl")
                        m.providerIdVideo = o.optStringOrNull("providerIdVideo")
                        m.discoverUrl = o.optStringOrNull("discoverUrl")
                        m.tipoVideo = o.optInt("tipoVideo")
                        m.sharePath = o.optStringOrNull("sharePath")
                        o.optJSONObject("grVideo")?.let { m.grVideo = parseGrVideo(it) }
                        list.add(m)
                    }
                    else -> list.add(m)
                }
            }
            return list
        }

        private fun parseIncludes(arr: JSONArray): MutableList<IncludeRS> {
            val list = mutableListOf<IncludeRS>()
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                list.add(IncludeRS().apply {
                    index = o.optInt("index")
                    html = o.optStringOrNull("html")
                    dominio = o.optStringOrNull("dominio")
                })
            }
            return list
        }

        /**
         * Builds each ArticuloRel directly instead of through createArticle, so fillArticle never
         * runs for these entries and hubInfo is not set here.
         */
        private fun parseRelacionados(arr: JSONArray): Array<ArticuloRel> {
            val list = mutableListOf<ArticuloRel>()
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                list.add(ArticuloRel().apply {
                    id = o.optInt("id")
                    idProducto = o.optInt("idProducto")
                    titulo = o.optStringOrNull("titulo")
                    resumen = o.optStringOrNull("resumen")
                    categoria = o.optStringOrNull("categoria")
                    imagenUrl = o.optStringOrNull("imagenUrl")
                    this.it = o.optStringOrNull("it")
                    tipowss = o.optStringOrNull("tipowss")
                    urlNota = o.optStringOrNull("urlNota")
                    // Copied from urlNota, so urlCanonica is null whenever urlNota is; a
                    // "urlCanonica" key on a related entry is not read.
                    urlCanonica = urlNota
                    urlArticulo = o.optStringOrNull("urlArticulo")
                    horaPub = o.optStringOrNull("horaPub")
                    mp3Url = o.optStringOrNull("mp3Url")
                    mp3SharePath = o.optStringOrNull("mp3SharePath")
                    is3idfp = o.optStringOrNull("is3idfp")
                    is3fechapub = o.optStringOrNull("is3fechapub")
                    totalComentarios = o.optStringOrNull("totalComentarios")
                })
            }
            // Non-object entries were skipped, so this array can be shorter than the JSON one.
            return list.toTypedArray()
        }

        /**
         * lstExtras stays null, not empty, when "articles" is absent; position is not read from
         * the JSON.
         */
        private fun parseExtras(o: JSONObject): ArticuloExtras {
            return ArticuloExtras().apply {
                index = o.optInt("index")
                lstExtras = o.optJSONArray("articles")?.let { parseArticles(it) }
            }
        }

        /**
         * Serves both the feed-level "ads" array and each article's own "ads". Non-object entries
         * are skipped, and the two array fields stay unset when their keys are absent.
         */
        fun parseAdConfigs(arr: JSONArray): MutableList<AdConfig> {
            val list = mutableListOf<AdConfig>()
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                val ad = AdConfig()
                ad.posicion = o.optStringOrNull("posicion")
                ad.index = o.optInt("index")
                ad.url = o.optStringOrNull("url")
                ad.adType = o.optInt("adType")
                ad.adBrowseOut = o.optInt("adBrowseOut")
                ad.adShowAlways = o.optBoolean("adShowAlways")
                o.optJSONArray("arrTopPadding")?.let { ad.setArrTopPadding(toStringArray(it)) }
                o.optJSONArray("arrNexusIndex")?.let { ad.arrNexusIndex = toStringArray(it) }
                list.add(ad)
            }
            return list
        }

        /**
         * Unlike the list parsers, this keeps one element per slot, so indexes line up with the
         * JSON. Each value passes through optString, so [0, 4] becomes ["0", "4"].
         */
        private fun toStringArray(arr: JSONArray): Array<String> =
            Array(arr.length()) { i -> arr.optString(i) }

        /** The text under the key, or null when the key is absent or JSON null. */
        internal fun JSONObject.optStringOrNull(key: String): String? =
            if (has(key) && !isNull(key)) optString(key) else null
    }
}
