/*
 * Maps the app's news, section, category, ad and media objects to and from the SQLite database
 * passed in at construction, and keeps no other state. Writes go through private builders that
 * turn objects into ContentValues, and reads go through private build methods that turn one cursor
 * row back into an object, so the column names in each pair must stay in step. Articles live in
 * Noticias and are tied to sections through NoticiasSeccion rows that carry layout data. Side
 * tables hold prime media, embeds, ads, related notes, photos, videos and rail children, keyed by
 * news id and product id. Refreshing a section deletes its old articles before the new list is
 * saved. Many reads fall back to empty lists, blank objects or null instead of throwing.
 */
package com.tallevel.noticiasplay.database.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteFullException
import android.database.sqlite.SQLiteQueryBuilder
import android.util.SparseIntArray
import com.tallevel.grdroid.ads.AdConfig
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.articles.data.Anuncio
import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.articles.data.ArticuloAudio
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloHeader
import com.tallevel.noticiasplay.articles.data.ArticuloOpinion
import com.tallevel.noticiasplay.articles.data.ArticuloPersonalize
import com.tallevel.noticiasplay.articles.data.ArticuloRel
import com.tallevel.noticiasplay.articles.data.ArticuloRiel
import com.tallevel.noticiasplay.articles.data.ArticuloVideo
import com.tallevel.noticiasplay.articles.data.ArticuloWeb
import com.tallevel.noticiasplay.articles.data.Galeria
import com.tallevel.noticiasplay.database.tables.PrimeTable
import com.tallevel.noticiasplay.objects.CategoriaSeccion
import com.tallevel.noticiasplay.objects.Foto
import com.tallevel.noticiasplay.objects.GrVideo
import com.tallevel.noticiasplay.objects.Header
import com.tallevel.noticiasplay.objects.HubInfo
import com.tallevel.noticiasplay.objects.IncludeRS
import com.tallevel.noticiasplay.objects.MediaElement
import com.tallevel.noticiasplay.objects.Seccion
import com.tallevel.noticiasplay.objects.SeccionLite
import com.tallevel.noticiasplay.objects.VideoLight
import com.tallevel.noticiasplay.utilities.Utils
import com.tallevel.noticiasplay.widget.domain.WidgetArticle

/**
 * Every method works synchronously on db. Some open their own transactions: saveArticles,
 * saveSecciones, deleteSections, deleteRiel, saveCategoriasSeccion and saveAdConfig. deleteRiel's
 * transaction nests inside any transaction the caller already holds.
 */
class NoticiasDAO(private val db: SQLiteDatabase) {

    companion object {
        val TAG: String = NoticiasDAO::class.java.simpleName

        /**
         * Projection used by getSeccionesAlertas. It must contain every column that
         * buildSeccionesAlertas reads, because getColumnIndexOrThrow throws
         * IllegalArgumentException for a column that is absent from the cursor.
         */
        private val COLS_SECCION_ALERTA = arrayOf(
            "Id",
            "Nombre",
            "Tipop"
        )

        /**
         * Projection used by getSeccionLite. These twelve names are exactly the columns
         * buildSeccionLite reads. Adding a field to that builder means adding its column here and
         * to the matching column lists in getListSeccionesLite and getSeccionesLiteByCateg.
         */
        private val COLS_SECCION_LITE = arrayOf(
            "Id",
            "Nombre",
            "Descripcion",
            "UrlFeed",
            "BkgUrl",
            "HeaderUrl",
            "Tipop",
            "urlc",
            "TxtColor",
            "PreviewUrl",
            "ca",
            "TipoPortada"
        )
        /**
         * Text form of a true flag. It is the selection argument for the Buscador and alertas
         * filters, and buildArticle compares the adShowAlways column, read as a string, against
         * it.
         */
        private const val TRUE = "1"
        /**
         * Delimiter for array fields flattened into one text column, such as ad paddings and nexus
         * indexes. Readers split on the same character, so an element that itself contains a comma
         * comes back as two elements.
         */
        private const val SEPARATOR = ","
        /**
         * Compared with the result of insertWithOnConflict, which returns -1 when the row could
         * not be inserted.
         */
        private const val ERROR = -1
    }

    /**
     * Turns one joined row into the matching ArticuloBase subclass. createArticle picks the class
     * from the tipo column and may return null; in that case nothing is read and callers skip the
     * row. The cursor must expose every column read here, or getColumnIndexOrThrow throws. Several
     * subclasses trigger extra queries on the same db while the caller's cursor stays open. An
     * ArticuloRiel re-enters this method for each child through getArticulosRiel.
     */
    private fun buildArticle(c: Cursor): ArticuloBase? {

        val tipoArticulo = c.getInt(c.getColumnIndexOrThrow("tipo"))
        val art: ArticuloBase? = ArticuloBase.createArticle(tipoArticulo)

        art?.apply {
            this.id = c.getInt(c.getColumnIndexOrThrow("id"))
            this.idProducto = c.getInt(c.getColumnIndexOrThrow("idproducto"))
            this.tipo = c.getInt(c.getColumnIndexOrThrow("tipo"))
            this.libre = c.getInt(c.getColumnIndexOrThrow("libre"))
            this.titulo = c.getString(c.getColumnIndexOrThrow("titulo"))
            this.resumen = c.getString(c.getColumnIndexOrThrow("resumen"))
            this.categoria = c.getString(c.getColumnIndexOrThrow("categoria"))
            this.fechaPub = c.getString(c.getColumnIndexOrThrow("fechaPub"))
            this.urlCanonica = c.getString(c.getColumnIndexOrThrow("urlc"))
            this.cxSiteIndex = c.getInt(c.getColumnIndexOrThrow("siteIndex"))
            this.tipoFormato = c.getString(c.getColumnIndexOrThrow("tipoFormato"))
            this.imagenUrl = c.getString(c.getColumnIndexOrThrow("imagen"))
            this.infostatsIdfp = c.getString(c.getColumnIndexOrThrow("is3idfp"))
            this.infostatsFechapub = c.getString(c.getColumnIndexOrThrow("is3fechapub"))
            this.it = c.getString(c.getColumnIndexOrThrow("it"))
            this.tipowss = c.getString(c.getColumnIndexOrThrow("sharePath"))
            this.totalComentarios = c.getString(c.getColumnIndexOrThrow("totalComentarios"))
            this.totalFotogalerias = c.getInt(c.getColumnIndexOrThrow("totalFotogalerias"))
            this.totalVideos = c.getInt(c.getColumnIndexOrThrow("totalVideos"))

            val grVideo = GrVideo()
            grVideo.feedUrl = c.getString(c.getColumnIndexOrThrow("feedUrl"))
            grVideo.idPrograma = c.getInt(c.getColumnIndexOrThrow("idPrograma"))
            grVideo.idCategoriaPrograma =
                c.getInt(c.getColumnIndexOrThrow("idCatPrograma"))

            // The GrVideo is filled from the row first and attached only when it has both a
            // non-empty feed URL and a positive program id. For example, a feed URL with
            // idPrograma 0 leaves the article's grVideo unassigned, and getArticleContent then
            // writes none of these three columns on the next save.
            if (!Utilities.isNullorEmpty(grVideo.feedUrl) && grVideo.idPrograma > 0) {
                this.grVideo = grVideo
            }

            // A Kotlin when runs only the first branch whose type test matches. The order of these
            // branches therefore decides which fields an object receives when it passes more than
            // one test.
            when (this) {
                is Articulo -> {

                    this.idPlaza = c.getInt(c.getColumnIndexOrThrow("idplaza"))
                    this.tipoElemento =
                        c.getInt(c.getColumnIndexOrThrow("tipoelemento"))
                    this.tituloDetalle =
                        c.getString(c.getColumnIndexOrThrow("tituloNota"))
                    this.autor = c.getString(c.getColumnIndexOrThrow("autor"))
                    this.ciudad = c.getString(c.getColumnIndexOrThrow("ciudad"))
                    this.fechaHora =
                        c.getString(c.getColumnIndexOrThrow("fechaHora"))
                    this.texto =
                        c.getString(c.getColumnIndexOrThrow("contenido"))
                    this.mp3Url = c.getString(c.getColumnIndexOrThrow("mp3"))
                    this.mp3SharePath =
                        c.getString(c.getColumnIndexOrThrow("mp3Tipowss"))
                    // Each of these calls loads a side table keyed by the article's id and product
                    // id, so it finds only what saveArticleData wrote for the same pair. getPrime
                    // returns an empty list when there is nothing, while the other three return
                    // null.
                    this.prime = getPrime(this.id, this.idProducto)
                    this.lstIncludeRS = getLstIncludeRs(this.id, this.idProducto)
                    this.lstAnuncios = getArticleAds(this.id, this.idProducto)
                    this.articulosRelacionadosList = getRelacionados(this.id, this.idProducto)
                }
                is ArticuloVideo -> {
                    // Video details come from the Videos row whose idVideo equals this article's
                    // id, and getVideo yields null when there is no such row. The infostats values
                    // already read from the article row are passed in because buildVideo copies
                    // them instead of reading them from Videos.
                    this.fill(getVideo(this.id, this.idProducto, infostatsIdfp, infostatsFechapub))
                }
                is Galeria -> {
                    // Gallery photos come back in their saved Position order, under the same
                    // article id and product id that savePhotos used.
                    this.fotos = getPhotos(this.id, this.idProducto)
                }
                is ArticuloAudio -> {
                    this.mp3Url = c.getString(c.getColumnIndexOrThrow("mp3"))
                }
                is Anuncio -> {
                    this.url = c.getString(c.getColumnIndexOrThrow("url"))
                    // isPromo and addData are true only for a stored 1, and adShowAlways is
                    // compared as text with TRUE. getArticleContent writes all three as 1 or 0, so
                    // a save followed by a read keeps their values.
                    this.isPromo =
                        1 == c.getInt(c.getColumnIndexOrThrow("isOas"))
                    this.adBrowseOut =
                        c.getInt(c.getColumnIndexOrThrow("adBrowseOut"))
                    this.adShowAlways =
                        c.getString(c.getColumnIndexOrThrow("adShowAlways")) == TRUE
                    this.adType = c.getInt(c.getColumnIndexOrThrow("adType"))
                    // The nexus indexes are stored as one comma-joined string in which a null
                    // element was written as the text null. Splitting restores those as real
                    // nulls: for example, 3,null,5 becomes [3, null, 5]. An empty stored value
                    // gives a one-element array holding an empty string.
                    val arrNexusIndex =
                        c.getString(c.getColumnIndexOrThrow("arrNexusIndex"))
                    this.arrNexusIndex =
                        arrNexusIndex.split(SEPARATOR).map { if (it == "null") null else it }.toTypedArray()
                    this.aspectoAlto =
                        c.getDouble(c.getColumnIndexOrThrow("aspectoAlto"))
                    this.addData =
                        c.getInt(c.getColumnIndexOrThrow("addData")) == 1
                }
                is ArticuloWeb -> {
                    this.clickUrl = c.getString(c.getColumnIndexOrThrow("url"))
                }
                is ArticuloRiel -> {
                    // Children come from the Rieles table joined to Noticias, in position order.
                    // The widget id in contenido is read only when the rail has no children. This
                    // matches getArticleContent, which writes contenido for a rail only when its
                    // widgetId is non-empty.
                    this.childs = getArticulosRiel(this.id)
                    if (Utilities.isNullorEmptyList(this.childs)) {
                        this.widgetId =
                            c.getString(c.getColumnIndexOrThrow("contenido"))
                    }
                    this.cannonicalUrl =
                        c.getString(c.getColumnIndexOrThrow("urlc"))
                }
                is ArticuloOpinion -> {
                    this.idPlaza = c.getInt(c.getColumnIndexOrThrow("idplaza"))
                    this.tipoElemento =
                        c.getInt(c.getColumnIndexOrThrow("tipoelemento"))
                    this.autor = c.getString(c.getColumnIndexOrThrow("autor"))
                    this.ciudad = c.getString(c.getColumnIndexOrThrow("ciudad"))
                    this.fechaHora =
                        c.getString(c.getColumnIndexOrThrow("fechaHora"))
                    this.texto =
                        c.getString(c.getColumnIndexOrThrow("contenido"))
                    this.mp3Url = c.getString(c.getColumnIndexOrThrow("mp3"))
                    this.mp3SharePath =
                        c.getString(c.getColumnIndexOrThrow("mp3Tipowss"))
                    this.feedUrl = c.getString(c.getColumnIndexOrThrow("url"))
                    this.origen = c.getString(c.getColumnIndexOrThrow("origen"))
                    this.prime = getPrime(this.id, this.idProducto)
                    this.lstAnuncios = getArticleAds(this.id, this.idProducto)
                    // Opinion pieces keep their related notes as an array, so the list from
                    // getRelacionados is converted, and a null list stays null.
                    this.articulosRelacionados =
                        getRelacionados(this.id, this.idProducto)?.toTypedArray()
                    this.tituloDetalle =
                        c.getString(c.getColumnIndexOrThrow("tituloNota"))
                    this.idEditorialista =
                        c.getString(c.getColumnIndexOrThrow("idEditorialista"))
                }
                is ArticuloHeader -> {
                    this.headerUrl =
                        c.getString(c.getColumnIndexOrThrow("imagen"))
                    this.logoUrl = c.getString(c.getColumnIndexOrThrow("url"))
                }
                is ArticuloPersonalize -> {
                    this.widgetId =
                        c.getString(c.getColumnIndexOrThrow("contenido"))
                }
            }
        }
        return art

    }

    /**
     * Reads one ImpresaFoto row. The cursor must include the four columns that getPhotos projects,
     * which mirror what getPhotoContent writes.
     */
    private fun buildPhoto(c: Cursor): Foto {
        val p = Foto()

        p.imageUrl = c.getString(c.getColumnIndexOrThrow("UrlImgGdePrev"))
        p.pie = c.getString(c.getColumnIndexOrThrow("Pie"))
        p.tipowss = c.getString(c.getColumnIndexOrThrow("tipowss"))
        p.it = c.getString(c.getColumnIndexOrThrow("it"))

        return p
    }

    /**
     * Rebuilds a VideoLight from a Videos row written by getVideoContent. The two infostats values
     * come from the caller instead of from this row.
     */
    private fun buildVideo(c: Cursor, is3idfp: String?, is3fecha: String?): VideoLight? {
        val v = VideoLight()
        v.imageUrl = c.getString(c.getColumnIndexOrThrow("imgUrl"))
        v.idVideo = c.getInt(c.getColumnIndexOrThrow("idVideo"))
        v.tipoVideo = c.getInt(c.getColumnIndexOrThrow("tipoVideo"))
        v.titulo = c.getString(c.getColumnIndexOrThrow("titulo"))
        v.resumen = c.getString(c.getColumnIndexOrThrow("resumen"))
        v.sharePath = c.getString(c.getColumnIndexOrThrow("tipowss"))
        v.providerIdVideo =
            c.getString(c.getColumnIndexOrThrow("ProvideridVideo"))
        v.videoUrl = c.getString(c.getColumnIndexOrThrow("videoUrl"))
        v.discoverUrl =
            c.getString(c.getColumnIndexOrThrow("discoverUrl"))
        v.infostatsIdfp = is3idfp
        v.infostatsFechapub = is3fecha
        v.it = c.getString(c.getColumnIndexOrThrow("it"))
        v.urlCanonica = c.getString(c.getColumnIndexOrThrow("urlc"))
        v.cxSiteIndex = c.getInt(c.getColumnIndexOrThrow("siteIndex"))

        // Unlike buildArticle, this method always attaches a GrVideo. Its numeric ids are read as
        // text and converted by Utilities.coarseInt with 0 as the second argument. They come from
        // columns that getVideoContent writes only when the saved video had a GrVideo.
        val grVideo = GrVideo()
        grVideo.idCanal = Utilities.coarseInt(
            c.getString(
                c.getColumnIndexOrThrow(
                    "idCanal"
                )
            ), 0
        )
        grVideo.idPrograma = Utilities.coarseInt(
            c.getString(
                c.getColumnIndexOrThrow("idPrograma")
            ), 0
        )
        grVideo.idCategoriaPrograma = Utilities.coarseInt(
            c.getString(
                c.getColumnIndexOrThrow("idCatPrograma")
            ), 0
        )
        grVideo.feedUrl =
            c.getString(c.getColumnIndexOrThrow("feedUrl"))
        grVideo.nombre = c.getString(c.getColumnIndexOrThrow("nombre"))

        v.grVideo = grVideo

        return v
    }

    /**
     * Rebuilds one PrimeTable row written by getPrimeContent. MediaElement.create picks the object
     * from MediaType, and the branch then tests the created element's mediaType. The casts to Foto
     * and VideoLight rely on create returning those classes for 8 and 2. Any other type is logged
     * and returned holding only what create set.
     */
    private fun buildMediaElement(c: Cursor): MediaElement {

        val typeMedia = c.getInt(c.getColumnIndexOrThrow("MediaType"))
        val mediaElement: MediaElement = MediaElement.create(typeMedia)
        when (mediaElement.mediaType) {
            // Foto
            8 -> {
                val photo = mediaElement as Foto
                photo.tipowss = c.getString(c.getColumnIndexOrThrow("SharePath"))
                photo.imageUrl = c.getString(c.getColumnIndexOrThrow("ImagenUrl"))
                photo.pie = c.getString(c.getColumnIndexOrThrow("Pie"))
            }
            // Video
            2 -> {
                val video = mediaElement as VideoLight
                video.infostatsIdfp = c.getString(c.getColumnIndexOrThrow("Is3idfp"))
                video.infostatsFechapub = c.getString(c.getColumnIndexOrThrow("Is3fechapub"))
                video.idVideo = c.getInt(c.getColumnIndexOrThrow("Id"))
                video.imageUrl =
                    c.getString(c.getColumnIndexOrThrow("ImagenUrl"))
                video.titulo = c.getString(c.getColumnIndexOrThrow("Titulo"))
                video.resumen = c.getString(c.getColumnIndexOrThrow("Resumen"))
                video.videoUrl = c.getString(c.getColumnIndexOrThrow("VideoUrl"))
                video.providerIdVideo =
                    c.getString(c.getColumnIndexOrThrow("ProviderIdVideo"))
                video.discoverUrl =
                    c.getString(c.getColumnIndexOrThrow("DiscoverUrl"))
                video.tipoVideo = c.getInt(c.getColumnIndexOrThrow("TipoVideo"))
                video.sharePath = c.getString(c.getColumnIndexOrThrow("SharePath"))

                val idCategoriaPrograma =
                    c.getInt(c.getColumnIndexOrThrow("idCatPrograma"))
                val idPrograma = c.getInt(c.getColumnIndexOrThrow("idPrograma"))
                val feedUrl = c.getString(c.getColumnIndexOrThrow("feedUrl"))

                // A GrVideo is attached when any one of program category id, program id or feed
                // URL is present, a looser test than the one in buildArticle. For example,
                // idPrograma 0, idCatPrograma 4 and no feed URL still produce a GrVideo.
                if (idCategoriaPrograma != 0 || idPrograma != 0 || !Utilities.isNullorEmpty(
                        feedUrl
                    )
                ) {
                    video.grVideo = GrVideo(idPrograma, idCategoriaPrograma, feedUrl)
                }
            }
            else -> Log.e(TAG, "buildMediaElement(): unknown mediaType: " + mediaElement.mediaType)
        }

        return mediaElement

    }

    /**
     * Maps every Seccion column, and is used with unprojected queries, so each name here must
     * exist in the table. Visible and Libre are true only when stored as exactly 1, so any other
     * value, 2 included, reads as false. getSectionContent writes Visible from a Boolean, which
     * the database holds as 1 or 0.
     */
    private fun buildSection(c: Cursor): Seccion {
        val s = Seccion()
        s.id = c.getInt(c.getColumnIndexOrThrow("Id"))
        s.tipoPortada = c.getInt(c.getColumnIndexOrThrow("TipoPortada"))
        s.idCateg = c.getString(c.getColumnIndexOrThrow("IdCateg"))
        s.infostatsIdfp = c.getString(c.getColumnIndexOrThrow("Is3idfp"))
        s.infostatsFechapub =
            c.getString(c.getColumnIndexOrThrow("Is3FechaPub"))
        s.nombre = c.getString(c.getColumnIndexOrThrow("Nombre"))
        s.feedUrl = c.getString(c.getColumnIndexOrThrow("UrlFeed"))
        s.timestamp = c.getLong(c.getColumnIndexOrThrow("Timestamp"))
        s.grcIdSubc = c.getInt(c.getColumnIndexOrThrow("GrcIdSubc"))
        s.idOpinion = c.getInt(c.getColumnIndexOrThrow("IdOpinion"))
        s.visible = c.getInt(c.getColumnIndexOrThrow("Visible")) == 1
        s.buscador = c.getInt(c.getColumnIndexOrThrow("Buscador"))
        s.nombreEi = c.getString(c.getColumnIndexOrThrow("NombreEI"))
        s.setLibre(c.getInt(c.getColumnIndexOrThrow("Libre")) == 1)
        s.posicion = c.getInt(c.getColumnIndexOrThrow("Posicion"))
        s.checkSum = c.getString(c.getColumnIndexOrThrow("Checksum"))
        s.checksumIndividual =
            c.getString(c.getColumnIndexOrThrow("ChecksumIndividual"))
        s.media = c.getInt(c.getColumnIndexOrThrow("Media"))
        s.txtColor = c.getString(c.getColumnIndexOrThrow("TxtColor"))
        s.idGrupo = c.getInt(c.getColumnIndexOrThrow("IdGrupo"))
        s.bkgUrl = c.getString(c.getColumnIndexOrThrow("BkgUrl"))
        s.description = c.getString(c.getColumnIndexOrThrow("Descripcion"))
        s.headerUrl = c.getString(c.getColumnIndexOrThrow("HeaderUrl"))
        s.logoUrl = c.getString(c.getColumnIndexOrThrow("LogoUrl"))
        s.urlCanonica = c.getString(c.getColumnIndexOrThrow("urlc"))
        s.iS3IdMod = c.getString(c.getColumnIndexOrThrow("is3idmod"))
        s.previewUrl = c.getString(c.getColumnIndexOrThrow("PreviewUrl"))
        s.style = c.getString(c.getColumnIndexOrThrow("estilo"))

        return s
    }

    /**
     * Needs the twelve columns listed in COLS_SECCION_LITE. TipoPortada is read as nullable text
     * with an explicit null check, so an unset value stays null instead of passing through
     * getString.
     */
    private fun buildSeccionLite(c: Cursor): SeccionLite {
        val s = SeccionLite()
        s.id = c.getInt(c.getColumnIndexOrThrow("Id"))
        s.name = c.getString(c.getColumnIndexOrThrow("Nombre"))
        s.description = c.getString(c.getColumnIndexOrThrow("Descripcion"))
        s.feedUrl = c.getString(c.getColumnIndexOrThrow("UrlFeed"))
        s.headerBkgUrl = c.getString(c.getColumnIndexOrThrow("BkgUrl"))
        s.headerIconUrl = c.getString(c.getColumnIndexOrThrow("HeaderUrl"))
        s.urlCanonica = c.getString(c.getColumnIndexOrThrow("urlc"))
        s.tipop = c.getInt(c.getColumnIndexOrThrow("Tipop"))
        s.textColor = c.getString(c.getColumnIndexOrThrow("TxtColor"))
        s.thumbnail = c.getString(c.getColumnIndexOrThrow("PreviewUrl"))
        s.ca = c.getInt(c.getColumnIndexOrThrow("ca"))

        val tipoPortadaColumn =
            c.getColumnIndexOrThrow("TipoPortada")
        s.tipo = if (c.isNull(tipoPortadaColumn)) null
            else c.getString(tipoPortadaColumn)
        return s
    }

    /**
     * Reads only the three columns of COLS_SECCION_ALERTA. The other SeccionLite fields keep
     * whatever a new instance holds.
     */
    private fun buildSeccionesAlertas(c: Cursor): SeccionLite {
        val s = SeccionLite()
        s.id = c.getInt(c.getColumnIndexOrThrow("Id"))
        s.name = c.getString(c.getColumnIndexOrThrow("Nombre"))
        s.tipop = c.getInt(c.getColumnIndexOrThrow("Tipop"))
        return s
    }

    /**
     * Fills only the name, the infostats values, the module id and the canonical URL, matching the
     * five-column projection in getSeccionInfostats.
     */
    private fun buildSectionInfostats(c: Cursor): Seccion {
        val s = Seccion()
        s.nombre = c.getString(c.getColumnIndexOrThrow("Nombre"))
        s.infostatsIdfp = c.getString(c.getColumnIndexOrThrow("Is3idfp"))
        s.infostatsFechapub =
            c.getString(c.getColumnIndexOrThrow("Is3FechaPub"))
        s.iS3IdMod = c.getString(c.getColumnIndexOrThrow("is3idmod"))
        s.urlCanonica = c.getString(c.getColumnIndexOrThrow("urlc"))
        return s
    }

    /**
     * Maps a CategoriaSeccion row. The stored Orden column is used only for sorting and is not
     * read back into the object.
     */
    private fun buildCategoriaSeccion(c: Cursor): CategoriaSeccion {
        val s = CategoriaSeccion()
        s.idComp = c.getInt(c.getColumnIndexOrThrow("idCompound"))
        s.nombre = c.getString(c.getColumnIndexOrThrow("name"))
        s.feedUrl = c.getString(c.getColumnIndexOrThrow("feedUrl"))
        return s
    }

    /**
     * Maps the projection of getAudios. Note the column-to-field pairing: contenido goes to
     * resumen and mp3Tipowss goes to tipowss. buildArticle instead reads sharePath into tipowss.
     */
    private fun buildAudio(c: Cursor): ArticuloAudio {
        val a = ArticuloAudio()
        a.id = c.getInt(c.getColumnIndexOrThrow("id"))
        a.categoria = c.getString(c.getColumnIndexOrThrow("categoria"))
        a.titulo = c.getString(c.getColumnIndexOrThrow("titulo"))
        a.autor = c.getString(c.getColumnIndexOrThrow("autor"))
        a.resumen = c.getString(c.getColumnIndexOrThrow("contenido"))
        a.imagenUrl = c.getString(c.getColumnIndexOrThrow("imagen"))
        a.mp3Url = c.getString(c.getColumnIndexOrThrow("mp3"))
        a.tipowss = c.getString(c.getColumnIndexOrThrow("mp3Tipowss"))
        a.infostatsIdfp = c.getString(c.getColumnIndexOrThrow("is3idfp"))
        a.infostatsFechapub =
            c.getString(c.getColumnIndexOrThrow("is3fechapub"))
        a.urlCanonica = c.getString(c.getColumnIndexOrThrow("urlc"))
        a.cxSiteIndex = c.getInt(c.getColumnIndexOrThrow("siteIndex"))

        return a
    }

    /**
     * Reads the layout columns of a NoticiasSeccion row from joined article queries, and the fixed
     * columns must exist. Each of the six custom size columns is read only when it is present and
     * non-null. Otherwise the size values stay as the new HubInfo set them.
     */
    private fun buildHubInfo(c: Cursor): HubInfo {
        val info = HubInfo()
        info.contentType = c.getInt(c.getColumnIndexOrThrow("contentType"))
        info.pos = c.getInt(c.getColumnIndexOrThrow("posDefault"))
        info.posA = c.getInt(c.getColumnIndexOrThrow("posA"))
        info.posB = c.getInt(c.getColumnIndexOrThrow("posB"))
        info.posC = c.getInt(c.getColumnIndexOrThrow("posC"))
        info.posD = c.getInt(c.getColumnIndexOrThrow("posD"))
        info.sizeA = c.getInt(c.getColumnIndexOrThrow("sizeA"))
        info.sizeB = c.getInt(c.getColumnIndexOrThrow("sizeB"))
        info.sizeC = c.getInt(c.getColumnIndexOrThrow("sizeC"))
        info.sizeD = c.getInt(c.getColumnIndexOrThrow("sizeD"))
        info.styleId = c.getInt(c.getColumnIndexOrThrow("styleId"))
        info.styleName = c.getString(c.getColumnIndexOrThrow("styleName"))
        info.color = c.getString(c.getColumnIndexOrThrow("color"))
        info.borderColor = c.getString(c.getColumnIndexOrThrow("borderColor"))
        info.textColor = c.getString(c.getColumnIndexOrThrow("textColor"))

        // Las dimensiones personalizadas son opcionales en el cursor
        val smallWidth = c.getColumnIndex("csizeSmallWidth")
        val smallHeight = c.getColumnIndex("csizeSmallHeight")
        val regularWidth = c.getColumnIndex("csizeRegularWidth")
        val regularHeight = c.getColumnIndex("csizeRegularHeight")
        val bigWidth = c.getColumnIndex("csizeBigWidth")
        val bigHeight = c.getColumnIndex("csizeBigHeight")
        if (smallWidth != -1 && !c.isNull(smallWidth)) {
            info.compactSize.width = c.getInt(smallWidth)
        }
        if (smallHeight != -1 && !c.isNull(smallHeight)) {
            info.compactSize.height = c.getInt(smallHeight)
        }
        if (regularWidth != -1 && !c.isNull(regularWidth)) {
            info.regularSize.width = c.getInt(regularWidth)
        }
        if (regularHeight != -1 && !c.isNull(regularHeight)) {
            info.regularSize.height = c.getInt(regularHeight)
        }
        if (bigWidth != -1 && !c.isNull(bigWidth)) {
            info.bigSize.width = c.getInt(bigWidth)
        }
        if (bigHeight != -1 && !c.isNull(bigHeight)) {
            info.bigSize.height = c.getInt(bigHeight)
        }
        return info
    }

    /**
     * Builds an ImpresaFoto row. position is the photo's index in the gallery array, and getPhotos
     * sorts on it to restore that order.
     */
    private fun getPhotoContent(p: Foto, idGaleria: Int, idProducto: Int, position: Int):
            ContentValues {
        val values = ContentValues()
        values.put("IdGaleria", idGaleria)
        values.put("IdProducto", idProducto)
        values.put("Position", position)
        values.put("UrlImgGdePrev", p.imageUrl)
        values.put("Pie", p.pie)
        values.put("tipowss", p.tipowss)
        values.put("it", p.it)
        return values
    }

    /**
     * Builds the NoticiasSeccion link row that places an article in a section with its layout.
     * buildHubInfo reads these columns back. The custom sizes are always written here, even though
     * buildHubInfo treats them as optional.
     */
    private fun getHubContent(
        hubInfo: HubInfo,
        idSeccion: Int,
        idArt: Int,
        idProducto: Int
    ): ContentValues {
        val values = ContentValues()
        values.put("sectionId", idSeccion)
        values.put("newsId", idArt)
        values.put("productId", idProducto)
        values.put("contentType", hubInfo.contentType)
        values.put("posDefault", hubInfo.pos)
        values.put("posA", hubInfo.posA)
        values.put("posB", hubInfo.posB)
        values.put("posC", hubInfo.posC)
        values.put("posD", hubInfo.posD)
        values.put("sizeA", hubInfo.sizeA)
        values.put("sizeB", hubInfo.sizeB)
        values.put("sizeC", hubInfo.sizeC)
        values.put("sizeD", hubInfo.sizeD)
        values.put("styleId", hubInfo.styleId)
        values.put("styleName", hubInfo.styleName)
        values.put("color", hubInfo.color)
        values.put("borderColor", hubInfo.borderColor)
        values.put("textColor", hubInfo.textColor)
        values.put("csizeSmallWidth", hubInfo.compactSize.width)
        values.put("csizeSmallHeight", hubInfo.compactSize.height)
        values.put("csizeRegularWidth", hubInfo.regularSize.width)
        values.put("csizeRegularHeight", hubInfo.regularSize.height)
        values.put("csizeBigWidth", hubInfo.bigSize.width)
        values.put("csizeBigHeight", hubInfo.bigSize.height)
        return values
    }

    /**
     * Builds a Videos row whose idVideo is the article id, the same key that getVideo and
     * deleteArticles use. The GrVideo columns are left out when the video has no GrVideo, so those
     * columns stay unset in the new row.
     */
    private fun getVideoContent(v: ArticuloVideo, idProducto: Int): ContentValues {
        val c = ContentValues()
        c.put("libre", v.libre)
        c.put("idVideo", v.id)
        c.put("idProducto", idProducto)
        c.put("tipoVideo", v.tipoVideo)
        c.put("titulo", v.titulo)
        c.put("resumen", v.resumen)
        c.put("tipowss", v.tipowss)
        c.put("ProvideridVideo", v.providerIdVideo)
        c.put("videoUrl", v.videoUrl)
        c.put("imgUrl", v.imagenUrl)
        c.put("discoverUrl", v.discoverUrl)
        c.put("it", v.it)
        c.put("urlc", v.urlCanonica)

        val video: GrVideo? = v.grVideo
        if (video != null) {
            c.put("idCanal", video.idCanal)
            c.put("idPrograma", video.idPrograma)
            c.put("idCatPrograma", video.idCategoriaPrograma)
            c.put("feedUrl", video.feedUrl)
            c.put("nombre", video.nombre)
        }

        return c
    }

    /**
     * Builds the values used both to update an existing Seccion row by Uid and to insert a new
     * one. The infostats values, canonical URL, module id and timestamp are added only when set,
     * so an update keeps the stored values when the incoming section lacks them. For example, a
     * timestamp of 0 leaves the saved one in place. LogoUrl, estilo and ChecksumIndividual are
     * absent here, so saving a section keeps what addHeaderValuesSeccion and
     * updateChecksumIndividual wrote.
     */
    private fun getSectionContent(seccion: Seccion): ContentValues {
        val values = ContentValues()

        values.put("Id", seccion.id)
        values.put("TipoPortada", seccion.tipoPortada)
        values.put("Uid", seccion.uid)
        values.put("IdCateg", seccion.idCateg)
        if (!Utilities.isNullorEmpty(seccion.infostatsIdfp)) {
            values.put("Is3idfp", seccion.infostatsIdfp)
        }
        if (!Utilities.isNullorEmpty(seccion.infostatsFechapub)) {
            values.put("Is3FechaPub", seccion.infostatsFechapub)
        }
        values.put("Nombre", seccion.nombre)
        values.put("UrlFeed", seccion.feedUrl)
        values.put("GrcIdSubc", seccion.grcIdSubc)
        values.put("IdOpinion", seccion.idOpinion)
        values.put("Visible", seccion.visible)
        values.put("Buscador", seccion.buscador)
        values.put("NombreEI", seccion.nombreEi)
        values.put("Libre", seccion.getlibre())
        values.put("Posicion", seccion.posicion)
        values.put("Checksum", seccion.checkSum)
        values.put("Media", seccion.media)
        values.put("TxtColor", seccion.txtColor)
        values.put("IdGrupo", seccion.idGrupo)
        if (seccion.timestamp > 0) {
            values.put("Timestamp", seccion.timestamp)
        }
        values.put("BkgUrl", seccion.bkgUrl)
        values.put("Descripcion", seccion.description)
        values.put("HeaderUrl", seccion.headerUrl)
        if (!Utilities.isNullorEmpty(seccion.urlCanonica)) {
            values.put("urlc", seccion.urlCanonica)
        }
        if (!Utilities.isNullorEmpty(seccion.iS3IdMod)) {
            values.put("is3idmod", seccion.iS3IdMod)
        }
        values.put("Tipop", seccion.tipoP)
        values.put("alertas", seccion.alertas)
        values.put("PreviewUrl", seccion.previewUrl)
        values.put("ca", seccion.ca)

        return values
    }

    /**
     * Flattens an AdConfig into an adConfigNoticias row. For a null config, the returned
     * ContentValues is empty. Both arrays are joined with SEPARATOR: for example, [10, 20, 30]
     * becomes 10,20,30. A null or empty array becomes the empty string, which buildAdConfig turns
     * back into an empty array.
     */
    private fun getAdConfigContent(adConfig: AdConfig?, idSeccion: String): ContentValues {
        val values = ContentValues()
        adConfig?.let {
            values.put("IdSeccion", idSeccion)
            values.put("Posicion", adConfig.posicion)
            values.put("adType", adConfig.adType)
            values.put("adBrowseOut", adConfig.adBrowseOut)
            values.put("adShowAlways", adConfig.adShowAlways)

            var concatenation: StringBuilder? = StringBuilder("")
            adConfig.arrTopPadding?.let { arr ->
                concatenation?.let { sb ->
                    if (arr.isNotEmpty()) {
                        sb.append(arr[0])
                        val len = arr.size
                        for (i in 1 until len) {
                            sb.append(SEPARATOR).append(arr[i])
                        }
                    }
                }
            }
            values.put("ArrTopPadding", concatenation.toString())

            // A fresh builder keeps the nexus indexes from being appended after the padding values
            // written just above.
            concatenation = StringBuilder("")
            adConfig.arrNexusIndex?.let { arr ->
                concatenation?.let { sb ->
                    if (arr.isNotEmpty()) {
                        sb.append(arr[0])
                        val len = arr.size
                        for (i in 1 until len) {
                            sb.append(SEPARATOR).append(arr[i])
                        }
                    }
                }
            }
            values.put("ArrNexusIndex", concatenation.toString())
        }

        return values
    }

    /**
     * Reverses getAdConfigContent. Splitting on the separator and dropping trailing empty pieces
     * maps an empty column to an empty array instead of an array holding one empty string. For
     * example, 10,20 gives [10, 20] and an empty value gives []. Empty pieces in the middle are
     * kept, so 10,,20 gives three elements.
     */
    private fun buildAdConfig(c: Cursor): AdConfig {
        val adConfig = AdConfig()
        adConfig.posicion = c.getString(c.getColumnIndexOrThrow("Posicion"))
        adConfig.adType = c.getInt(c.getColumnIndexOrThrow("adType"))
        adConfig.adBrowseOut = c.getInt(c.getColumnIndexOrThrow("adBrowseOut"))
        // getAdConfigContent stores adShowAlways from a Boolean, which the database holds as 1 or
        // 0. Any non-zero value therefore reads as true.
        adConfig.adShowAlways =
            c.getInt(c.getColumnIndexOrThrow("adShowAlways")) != 0

        val arrTopPadding =
            c.getString(c.getColumnIndexOrThrow("ArrTopPadding"))
        val splitResTop = arrTopPadding.split(SEPARATOR.toRegex())
        adConfig.setArrTopPadding(splitResTop.dropLastWhile { it.isEmpty() }.toTypedArray())

        val arrNexusIndex = c.getString(
            c.getColumnIndexOrThrow(
                "ArrNexusIndex"
            )
        )
        val splitResNexus = arrNexusIndex.split(SEPARATOR.toRegex())
        adConfig.arrNexusIndex = splitResNexus.dropLastWhile { it.isEmpty() }.toTypedArray()

        return adConfig
    }

    /**
     * Actualiza la tabla de elementos multimedia principales.
     */
    fun upgradePrime() {
        // Delegates to PrimeTable.upgrade on this DAO's database, passing 0 for both version
        // arguments.
        PrimeTable.upgrade(db, 0, 0)
    }

    /**
     * Inserts each media element of an article's prime list one at a time, with no transaction of
     * its own. A failed element is skipped and reported only through the warning, so the article
     * keeps whichever elements did save.
     */
    private fun savePrime(
        lstMediaElement: List<MediaElement>?,
        idArticle: Int,
        idProducto: Int
    ) {
        if (Utils.isNullorEmptyList(lstMediaElement)) return
        var success = 0
        lstMediaElement?.forEach { if (savePrimeElement(it, idArticle, idProducto)) success++ }
        if (success < lstMediaElement?.size ?: 0) Log.w(
            TAG,
            "savePrime(): Not all elements were saved"
        )
    }

    /**
     * Returns false when building or inserting throws, for example a ClassCastException when
     * mediaType doesn't match the object's class. It also returns false when insert reports -1.
     */
    private fun savePrimeElement(p: MediaElement, idArticle: Int, idProducto: Int): Boolean {
        val status: Long
        try {
            val values = getPrimeContent(p, idArticle, idProducto)
            status = db.insert("PrimeTable", null, values)
        } catch (e: Exception) {
            Log.e(TAG, "savePrimeElement(): " + e.message)
            return false
        }
        return status > 0
    }

    /**
     * Writes the key columns for every element, and the type-specific columns only for photos (8)
     * and videos (2). It uses the same column names that buildMediaElement expects. Any other type
     * stores only MediaType, NewsId and ProductId.
     */
    private fun getPrimeContent(m: MediaElement, idArticle: Int, idProducto: Int): ContentValues {
        val values = ContentValues()
        values.put("MediaType", m.mediaType)
        values.put("NewsId", idArticle)
        values.put("ProductId", idProducto)

        when (m.mediaType) {
            // Foto
            8 -> {
                val photo = m as Foto
                values.put("ImagenUrl", photo.imageUrl)
                values.put("Pie", photo.pie)
                values.put("SharePath", photo.tipowss)
            }
            // Video
            2 -> {
                val video = m as VideoLight
                values.put("Is3idfp", video.infostatsIdfp)
                values.put("Is3fechapub", video.infostatsFechapub)
                values.put("Id", video.idVideo)
                values.put("ImagenUrl", video.imageUrl)
                values.put("Titulo", video.titulo)
                values.put("Categoria", video.categoria)
                values.put("Resumen", video.resumen)
                values.put("VideoUrl", video.videoUrl)
                values.put("ProviderIdVideo", video.providerIdVideo)
                values.put("DiscoverUrl", video.discoverUrl)
                values.put("TipoVideo", video.tipoVideo)
                values.put("SharePath", video.sharePath)

                // GrVideo columns are written only when a GrVideo is present. buildMediaElement
                // recreates one on reading if any of the three values is non-empty.
                val grVideo = video.grVideo
                if (grVideo != null) {
                    values.put(
                        "idCatPrograma",
                        grVideo.idCategoriaPrograma
                    )
                    values.put("idPrograma", grVideo.idPrograma)
                    values.put("feedUrl", grVideo.feedUrl)
                }
            }
        }
        return values
    }

    /**
     * @param idArticulo id del articulo
     * @return los elementos [MediaElement] asociados al artículo [idArticulo]
     *
     * @see PrimeTable
     */
    fun getPrime(idArticulo: Int, idProducto: Int): MutableList<MediaElement>? {
        // The returned list is never null. Its order is whatever the query returns, since no ORDER
        // BY is given. Only IllegalStateException is caught, so other errors reach the caller
        // after the cursor is closed. One example is the IllegalArgumentException from a column
        // missing in buildMediaElement.
        val list = mutableListOf<MediaElement>()
        var objCursor: Cursor? = null
        try {
            objCursor = db.query(
                "PrimeTable", null,
                "NewsId = ? AND ProductId = ?",
                arrayOf(idArticulo.toString(), idProducto.toString()), null, null, null
            )
            while (objCursor.moveToNext()) {
                list.add(buildMediaElement(objCursor))
            }
        } catch (e: IllegalStateException) {
            Log.e(TAG, "getPrime(): " + e.message)
        } finally {
            objCursor?.close()
        }
        return list
    }

    /**
     * Writes one ArticleAdsTable row per ad with CONFLICT_REPLACE, so a row that clashes with an
     * existing one under the table's constraints replaces it. A failed insert is logged and the
     * loop continues. A null nexus array is stored as NULL, which getArticleAds reads back as no
     * array.
     */
    private fun saveAds(ads: List<AdConfig>, newsId: Int, productId: Int) {
        for (ad in ads) {
            val values = ContentValues()
            values.put("NewsId", newsId)
            values.put("ProductId", productId)
            values.put("ItemIndex", ad.index)
            values.put("Url", ad.url)
            values.put("ArrNexusIndex", ad.arrNexusIndex?.joinToString(SEPARATOR))
            values.put("AdType", ad.adType)
            values.put("AdBrowseOut", ad.adBrowseOut)

            if (db.insertWithOnConflict(
                    "ArticleAdsTable", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE
                ) == ERROR.toLong()
            ) {
                Log.w(TAG, "saveAds() : not saved for newsId: $newsId")
            }
        }
    }

    /**
     * Follows the same pattern as saveAds, for IncludeRsTable. Null or empty input returns at
     * once. Each embed is written with CONFLICT_REPLACE, and a -1 result is only logged.
     */
    private fun saveIncludeRs(lstIncludeRs: List<IncludeRS>?, newsId: Int, productId: Int) {
        if (Utils.isNullorEmptyList(lstIncludeRs)) return
        lstIncludeRs?.forEach {
            val values = ContentValues()
            values.put("NewsId", newsId)
            values.put("ProductId", productId)
            values.put("ItemIndex", it.index)
            values.put("Html", it.html)
            values.put("Dominio", it.dominio)
            if (db.insertWithOnConflict(
                    "IncludeRsTable", null, values, SQLiteDatabase.CONFLICT_REPLACE
                ) == ERROR.toLong()
            ) Log.w(TAG, "saveIncludeRs() : not saved for newsId: $newsId")
        }
    }

    /**
     * Writes related notes under ParentId, with is2 stored in IsRel2; saveArticleData always
     * passes 0. insertOrThrow makes a failing row throw. The catch handles each note separately,
     * so the remaining notes are still saved.
     */
    private fun saveRelated(lst: List<ArticuloRel>?, newsId: Int, productId: Int, is2: Int) {
        if (Utils.isNullorEmptyList(lst)) return
        lst?.forEach {
            val values = ContentValues()
            values.put("ParentId", newsId)
            values.put("Id", it.id)
            values.put("Url", it.urlNota)
            values.put("Hour", it.horaPub)
            values.put("Mp3Url", it.mp3Url)
            values.put("Mp3SharePath", it.mp3SharePath)
            values.put("Is3Idfp", it.is3idfp)
            values.put("Is3FechaPub", it.is3fechapub)
            values.put("SharePath", it.tipowss)
            values.put("Title", it.titulo)
            values.put("Summary", it.resumen)
            values.put("Category", it.categoria)
            values.put("UrlImage", it.imagenUrl)
            values.put("It", it.it)
            values.put("Comments", it.totalComentarios)
            values.put("IsRel2", is2)
            values.put("ProductId", productId)
            try {
                db.insertOrThrow("RelacionadosTable", null, values)
            } catch (e: Exception) {
                android.util.Log.w(TAG, "saveRelated() articulo rel ${it.id} : exception: ${e.message}")
            }
        }
    }

    /**
     * @param idArticle id del articulo.
     * @param idProducto id del producto
     * @return Los anuncios [AdConfig] del artículo, o `null` si no tiene
     */
    private fun getArticleAds(idArticle: Int, idProducto: Int): List<AdConfig>? {
        // The list is created only when the first row arrives. An article without ads therefore
        // yields null instead of an empty list, and buildArticle stores that null directly.
        var list: MutableList<AdConfig>? = null
        var objCursor: Cursor? = null
        try {
            objCursor = db.query(
                "ArticleAdsTable",
                arrayOf(
                    "ItemIndex",
                    "Url",
                    "ArrNexusIndex",
                    "AdType",
                    "AdBrowseOut"
                ),
                "NewsId = ?  AND ProductId = ? ",
                arrayOf(idArticle.toString(), idProducto.toString()),
                null, null, null
            )
            while (objCursor.moveToNext()) {
                if (list == null) list = ArrayList()
                val adConfig = AdConfig()
                adConfig.index =
                    objCursor.getInt(objCursor.getColumnIndexOrThrow("ItemIndex"))
                adConfig.url =
                    objCursor.getString(objCursor.getColumnIndexOrThrow("Url"))
                val nexusIndex: String? =
                    objCursor.getString(objCursor.getColumnIndexOrThrow("ArrNexusIndex"))

                // A NULL column leaves arrNexusIndex untouched. Otherwise split keeps every piece,
                // so an empty string gives one empty element; buildAdConfig trims those instead.
                if (nexusIndex != null) {
                    adConfig.arrNexusIndex = nexusIndex.split(",").toTypedArray()
                }
                adConfig.adType =
                    objCursor.getInt(objCursor.getColumnIndexOrThrow("AdType"))
                adConfig.adBrowseOut =
                    objCursor.getInt(objCursor.getColumnIndexOrThrow("AdBrowseOut"))
                list.add(adConfig)
            }
        } catch (e: IllegalStateException) {
            Log.e(TAG, "getArticleAds(): " + e.message)
        } finally {
            objCursor?.close()
        }
        return list
    }

    /**
     * Returns embeds in query order. It returns null when there are none, or when the query fails
     * before the first row.
     */
    private fun getLstIncludeRs(idArticle: Int, idProducto: Int): List<IncludeRS>? {
        var list: MutableList<IncludeRS>? = null
        var objCursor: Cursor? = null
        try {
            objCursor = db.query(
                "IncludeRsTable",
                arrayOf(
                    "ItemIndex",
                    "Html",
                    "Dominio"
                ),
                "NewsId = ?  AND ProductId = ? ",
                arrayOf(idArticle.toString(), idProducto.toString()), null, null, null
            )
            while (objCursor.moveToNext()) {
                if (list == null) list = ArrayList()
                val includeRS = IncludeRS()
                includeRS.index =
                    objCursor.getInt(objCursor.getColumnIndexOrThrow("ItemIndex"))
                includeRS.html =
                    objCursor.getString(objCursor.getColumnIndexOrThrow("Html"))
                if ((objCursor.getColumnIndex("Dominio") > -1)) {
                    includeRS.dominio =
                        objCursor.getString(objCursor.getColumnIndexOrThrow("Dominio"))
                }
                list.add(includeRS)
            }
        } catch (e: IllegalStateException) {
            Log.e(TAG, "getLstIncludeRs(): " + e.message)
        } finally {
            objCursor?.close()
        }
        // list?.isEmpty() != false is true both when list is null and when it is empty, so callers
        // see null in either case.
        if (list?.isEmpty() != false) {
            list = null
        }
        return list
    }

    /**
     * Loads the related notes for a parent article and product. As in getLstIncludeRs, having no
     * rows gives null. ParentId and IsRel2 are projected but are not copied into the result; Url
     * is the note's canonical URL.
     */
    private fun getRelacionados(idArticle: Int, idProducto: Int): List<ArticuloRel>? {
        var list: MutableList<ArticuloRel>? = null
        var objCursor: Cursor? = null
        try {
            objCursor = db.query(
                "RelacionadosTable", arrayOf(
                    "Id",
                    "ParentId",
                    "IsRel2",
                    "Is3Idfp",
                    "Is3FechaPub",
                    "SharePath",
                    "Title",
                    "Summary",
                    "Category",
                    "It",
                    "UrlImage",
                    "Comments",
                    "Url",
                    "Mp3Url",
                    "Hour",
                    "Mp3SharePath",
                    "ProductId"
                ),
                "ParentId = ?  AND ProductId = ? ",
                arrayOf(idArticle.toString(), idProducto.toString()), null, null, null
            )
            while (objCursor.moveToNext()) {
                if (list == null) list = ArrayList()
                val relacionado = ArticuloRel()
                relacionado.id =
                    objCursor.getInt(objCursor.getColumnIndexOrThrow("Id"))
                relacionado.is3idfp =
                    objCursor.getString(
                        objCursor.getColumnIndexOrThrow(
                            "Is3Idfp"
                        )
                    )
                relacionado.is3fechapub =
                    objCursor.getString(
                        objCursor.getColumnIndexOrThrow(
                            "Is3FechaPub"
                        )
                    )
                relacionado.tipowss =
                    objCursor.getString(objCursor.getColumnIndexOrThrow("SharePath"))
                relacionado.titulo =
                    objCursor.getString(objCursor.getColumnIndexOrThrow("Title"))
                relacionado.resumen =
                    objCursor.getString(objCursor.getColumnIndexOrThrow("Summary"))
                relacionado.categoria =
                    objCursor.getString(objCursor.getColumnIndexOrThrow("Category"))
                relacionado.imagenUrl =
                    objCursor.getString(objCursor.getColumnIndexOrThrow("UrlImage"))
                relacionado.urlCanonica = objCursor.getString(objCursor.getColumnIndexOrThrow("Url"))
                // urlArticulo is derived from SharePath, the same column read into tipowss, with
                // the literal suffix appended.
                relacionado.urlArticulo =
                    objCursor.getString(objCursor.getColumnIndexOrThrow("SharePath")) + "/[ID_APP]"
                relacionado.mp3Url =
                    objCursor.getString(objCursor.getColumnIndexOrThrow("Mp3Url"))
                relacionado.horaPub =
                    objCursor.getString(objCursor.getColumnIndexOrThrow("Hour"))
                relacionado.mp3SharePath =
                    objCursor.getString(objCursor.getColumnIndexOrThrow("Mp3SharePath"))
                relacionado.totalComentarios =
                    objCursor.getString(objCursor.getColumnIndexOrThrow("Comments"))
                relacionado.it =
                    objCursor.getString(objCursor.getColumnIndexOrThrow("It"))
                relacionado.idProducto =
                    objCursor.getInt(objCursor.getColumnIndexOrThrow("ProductId"))

                list.add(relacionado)
            }
        } catch (e: IllegalStateException) {
            Log.e(TAG, "getLstIncludeRs(): " + e.message)
        } finally {
            objCursor?.close()
        }
        if (list?.isEmpty() != false) {
            list = null
        }
        return list
    }


    /**
     * Inserts an article and its side-table rows only when Noticias has no row yet for its id and
     * product. An existing article is left as it is, child rows included, so newer content for an
     * id already stored is not written. Returns true for any non-null article that passes the
     * check without an exception, whether or not it inserted. Returns false for null or on error.
     */
    private fun saveArticleData(a: ArticuloBase?): Boolean {

        try {
            if (a != null) {

                // The existence check matches on both id and product, so the same id under another
                // product is saved as a separate article.
                val objCursor = db.query(
                    "Noticias", arrayOf("id"),
                    "id = ? AND idproducto = ?",
                    arrayOf(a.id.toString(), a.idProducto.toString()), null, null, null
                )
                try {
                if (!objCursor.moveToNext()) {
                    db.insert("Noticias", null, getArticleContent(a))

                    // Which side tables get written depends on the concrete type. ArticuloRiel
                    // children are written by saveArticle, not here.
                    when (a) {
                        is Articulo -> {
                            // Each list is saved only when present. savePrime, saveIncludeRs and
                            // saveRelated also return early on an empty list, while saveAds simply
                            // loops over whatever it receives.
                            a.prime?.let { savePrime(it, a.id, a.idProducto) }
                            a.lstIncludeRS?.let { saveIncludeRs(it, a.id, a.idProducto) }
                            a.articulosRelacionadosList?.let { saveRelated(it, a.id, a.idProducto, 0) }
                            a.lstAnuncios?.let { saveAds(it, a.id, a.idProducto) }
                        }
                        is ArticuloVideo -> {
                            saveVideo(a, a.idProducto)
                        }
                        is Galeria -> {
                            savePhotos(a.fotos, a.id, a.idProducto)
                        }

                        is ArticuloOpinion -> {
                            a.prime?.let { savePrime(it, a.id, a.idProducto) }
                            a.articulosRelacionados?.let {
                                saveRelated(
                                    it.toList(),
                                    a.id, a.idProducto, 0
                                )
                            }
                            a.lstAnuncios?.let { saveAds(it, a.id, a.idProducto) }

                        }
                    }
                }
                } finally {
                    objCursor.close()
                }
                return true
            }
        } catch (e: Exception) {
            Log.e(TAG, "saveArticleData() idArt:" + a?.id + ", Error: " + e)
        }
        return false
    }

    /**
     * Builds the Rieles row that places a child at index under rielId, together with its style.
     * The child must have a hubInfo; otherwise !! throws NullPointerException, which the catch in
     * saveArticle turns into a false result.
     */
    private fun getRielContent(
        a: ArticuloBase,
        rielId: Int,
        index: Int
    ): ContentValues {

        return ContentValues().apply {
            put("rielId", rielId)
            put("newsId", a.id)
            put("productId", a.idProducto)
            put("position", index)
            put("styleId", a.hubInfo!!.styleId)
            put("styleBkgColor", a.hubInfo!!.color)
            put("styleTxtColor", a.hubInfo!!.textColor)
        }
    }

    /**
     * Builds the Noticias row: common columns for every type, GrVideo columns only when a GrVideo
     * is attached, then one subtype block. The when without a subject takes the first true
     * condition. An ArticuloRiel with an empty widgetId falls through to the later checks, and
     * unless it is also an ArticuloPersonalize it gets no extra columns.
     */
    private fun getArticleContent(a: ArticuloBase): ContentValues {

        return ContentValues().apply {
            put("id", a.id)
            put("idproducto", a.idProducto)
            put("tipo", a.tipo)
            put("libre", a.libre)
            put("titulo", a.titulo)
            put("resumen", a.resumen)
            put("categoria", a.categoria)
            put("fechaPub", a.fechaPub)
            put("urlc", a.urlCanonica)
            put("tipoFormato", a.tipoFormato)
            put("imagen", a.imagenUrl)
            put("is3idfp", a.infostatsIdfp)
            put("is3fechapub", a.infostatsFechapub)
            put("it", a.it)
            put("sharePath", a.tipowss)
            put("totalComentarios", a.totalComentarios)
            put("totalFotogalerias", a.totalFotogalerias)
            put("totalVideos", a.totalVideos)
            a.grVideo?.let { video ->
                put("feedUrl", video.feedUrl)
                put("idPrograma", video.idPrograma)
                put("idCatPrograma", video.idCategoriaPrograma)
            }

            when {

                a is Articulo -> {
                    put("idplaza", a.idPlaza)
                    put("tipoelemento", a.tipoElemento)
                    put("tituloNota", a.tituloDetalle)
                    put("autor", a.autor)
                    put("ciudad", a.ciudad)
                    put("fechaHora", a.fechaHora)
                    put("contenido", a.texto)
                    put("mp3", a.mp3Url)
                    put("mp3Tipowss", a.mp3SharePath)
                }
                a is ArticuloAudio -> {
                    put("mp3", a.mp3Url)
                }
                a is Anuncio -> {
                    put("url", a.url)
                    put("isOas", if (a.isPromo) 1 else 0)
                    put("addData", if (a.addData) 1 else 0)
                    put("adBrowseOut", a.adBrowseOut)
                    put("adShowAlways", if (a.adShowAlways) 1 else 0)
                    put("aspectoAlto", a.aspectoAlto)
                    // Null nexus entries are joined as the text null, which buildArticle turns
                    // back into null when reading.
                    put(
                        "arrNexusIndex",
                        a.arrNexusIndex.joinToString(",")
                    )
                    put("adType", a.adType)
                }
                a is ArticuloWeb -> {
                    put("url", a.clickUrl)
                }
                a is ArticuloOpinion -> {
                    put("idplaza", a.idPlaza)
                    put("tipoelemento", a.tipoElemento)
                    put("autor", a.autor)
                    put("ciudad", a.ciudad)
                    put("fechaHora", a.fechaHora)
                    put("contenido", a.texto)
                    put("mp3", a.mp3Url)
                    put("mp3Tipowss", a.mp3SharePath)
                    put("url", a.feedUrl)
                    put("tituloNota", a.tituloDetalle)
                    put("origen", a.origen)
                    put("idEditorialista", a.idEditorialista)
                }
                a is ArticuloHeader -> {
                    put("imagen", a.headerUrl)
                    put("url", a.logoUrl)
                }
                a is ArticuloRiel && !Utilities.isNullorEmpty(a.widgetId) -> {
                    put("urlc", a.cannonicalUrl)
                    put("contenido", a.widgetId)
                }
                a is ArticuloPersonalize -> {
                    put("contenido", a.widgetId)
                }
            }
        }
    }

    /**
     * Saves one article. When idSeccion is given, it first writes or replaces the article's
     * NoticiasSeccion link, which requires a non-null hubInfo. For a rail, each child gets a
     * Rieles row with its list index as position, plus its own Noticias data, but no section link.
     * Returns false only if something throws; a false from saveArticleData is ignored.
     */
    fun saveArticle(a: ArticuloBase, idSeccion: Int? = null): Boolean {

        try {

            if (idSeccion != null) {
                db.insertWithOnConflict(
                    "NoticiasSeccion", null,
                    getHubContent(a.hubInfo!!, idSeccion, a.id, a.idProducto),
                    SQLiteDatabase.CONFLICT_REPLACE
                )
            }

            saveArticleData(a)

            if (a is ArticuloRiel) {
                a.childs?.let { articles ->
                    if (!Utilities.isNullorEmptyList(articles)) {
                        articles.forEachIndexed { index, art ->
                            db.insertWithOnConflict(
                                "Rieles", null,
                                getRielContent(art, a.id, index), SQLiteDatabase.CONFLICT_REPLACE
                            )
                            // Each child goes through saveArticleData. A child already in Noticias
                            // keeps its stored data, while its Rieles row is still replaced.
                            saveArticleData(art)
                        }
                    }
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "saveArticle() Error:" + e.message)
            return false
        }
        return true
    }

    /**
     * Loads a rail's children through Rieles joined to Noticias on news id and product id, ordered
     * by position. Returns an empty list rather than null, which buildArticle then checks with
     * isNullorEmptyList.
     */
    private fun getArticulosRiel(idRiel: Int): MutableList<ArticuloBase>? {

        val lstRiel = mutableListOf<ArticuloBase>()
        var objCursor: Cursor? = null
        try {
            val queryBuilder = SQLiteQueryBuilder()
            queryBuilder.tables =
                "Rieles LEFT JOIN Noticias ON newsId = id AND productId = idproducto"

            // A null projection returns every column of both tables. buildArticle finds the
            // Noticias columns, and the loop below finds the Rieles ones.
            objCursor = queryBuilder.query(
                db,
                null, "rielId = ?",
                arrayOf(idRiel.toString()),
                null,
                null,
                "position"
            )
            while (objCursor.moveToNext()) {
                buildArticle(objCursor)?.let {
                    val hubInfo = HubInfo()

                    // These four fields mirror the Rieles columns that getRielContent writes.
                    // Every other HubInfo field keeps what new HubInfo() set.
                    hubInfo.pos =
                        objCursor.getInt(objCursor.getColumnIndexOrThrow("position"))
                    hubInfo.styleId =
                        objCursor.getInt(objCursor.getColumnIndexOrThrow("styleId"))
                    hubInfo.color =
                        objCursor.getString(objCursor.getColumnIndexOrThrow("styleBkgColor"))
                    hubInfo.textColor =
                        objCursor.getString(objCursor.getColumnIndexOrThrow("styleTxtColor"))

                    it.hubInfo = hubInfo
                    lstRiel.add(it)
                }
            }
        } catch (e: IllegalStateException) {
            Log.e(TAG, "getArticulosRiel() - Error:" + e.message)
        } finally {
            objCursor?.close()
        }
        return lstRiel
    }

    /**
     * Replaces a section's article list without a transaction. The list must be non-empty and the
     * section must exist; then deleteArticles clears the old rows and each article is saved in
     * list order. If a precondition fails nothing is written, yet the method still returns true.
     * It returns false only when IllegalStateException or SQLiteFullException reaches it.
     */
    fun saveArticlesNT(lstArticulos: List<ArticuloBase>, idSeccion: Int): Boolean {

        try {
            if (!Utilities.isNullorEmptyList(lstArticulos) && getSeccion(idSeccion) != null
                && deleteArticles(idSeccion)
            ) {
                var adCount = 0
                for (a in lstArticulos) {
                    // Ads get generated negative ids built from a minus sign, the section id, a 5
                    // and a two-digit counter. For example, the third ad in section 12 becomes
                    // -12503. A 100th ad adds a third digit, and text too long for an Int makes
                    // toInt throw NumberFormatException.
                    if (a is Anuncio) {
                        adCount++
                        a.id = ("-" + idSeccion + "5" + adCount.toString().padStart(2, '0')).toInt()
                    }
                    saveArticle(a, idSeccion)
                }
            } else {
                Log.e(TAG, "saveArticlesNT() Section $idSeccion cant be saved !")
            }
        } catch (e: IllegalStateException) {
            Log.e(TAG, "saveArticlesNT() Error:" + e.message)
            return false
        } catch (e: SQLiteFullException) {
            Log.e(TAG, "saveArticlesNT() database or disk is full!...")
            return false
        }

        return true
    }

    /**
     * Runs the same steps as saveArticlesNT inside one transaction, so the delete and all the
     * inserts commit together. The transaction is marked successful even when a precondition
     * fails. Only IllegalStateException is caught. Any other exception ends the transaction
     * unmarked, which rolls it back, and then propagates.
     */
    fun saveArticles(lstArticulos: List<ArticuloBase>, idSeccion: Int): Boolean {

        db.beginTransaction()
        try {
            if (!Utilities.isNullorEmptyList(lstArticulos) && getSeccion(idSeccion) != null
                && deleteArticles(idSeccion)
            ) {

                var adCount = 0
                for (a in lstArticulos) {
                    if (a is Anuncio) {
                        adCount++
                        a.id = ("-" + idSeccion + "5" + adCount.toString().padStart(2, '0')).toInt()
                    }
                    saveArticle(a, idSeccion)
                }
            }
            // deleteRiel opens nested transactions during deleteArticles. Under SQLiteDatabase's
            // nesting rules, an inner transaction ended without being marked successful makes this
            // outer one roll back as well.
            db.setTransactionSuccessful()
        } catch (e: IllegalStateException) {
            Log.e(TAG, "saveArticles() Error:" + e.message)
            return false
        } finally {
            db.endTransaction()
        }
        return true
    }

    /**
     * Returns 0 when the section doesn't exist or the query fails, so callers can't tell those
     * cases apart from a stored 0.
     */
    fun getSeccionTimestamp(idSeccion: Int): Long {
        var timestamp = 0L
        var objCursor: Cursor? = null
        try {
            objCursor = db.query(
                "Seccion", arrayOf("Timestamp"),
                "Id = ?", arrayOf(idSeccion.toString()), null, null,
                null
            )
            if (objCursor.moveToNext()) {
                timestamp = objCursor.getLong(0)
            }

        } catch (e: Exception) {
            Log.e(TAG, "getSeccionTimestamp(): " + e.message)
        } finally {
            objCursor?.close()
        }
        return timestamp
    }


    /**
     * Returns true only when exactly one row changed. Zero rows means the id is absent. An
     * SQLException is logged and reported as false, because affectedRows stays 0.
     */
    fun updateSeccionTimestamp(idSeccion: Int, timestamp: Long): Boolean {

        val values = ContentValues().apply { put("Timestamp", timestamp) }
        var affectedRows = 0

        try {
            affectedRows =
                db.update("Seccion", values, "Id = ?", arrayOf(idSeccion.toString()))

            when (affectedRows) {
                1 -> Log.i(TAG, "updateSeccionTimestamp() new timestamp: $timestamp, for idSeccion: $idSeccion")
                0 -> Log.e(TAG, "updateSeccionTimestamp() idSeccion not found")
                else -> Log.e(TAG, "updateSeccionTimestamp() more than 1 row has been affected")
            }

        } catch (e: SQLException) {
            Log.w(TAG, "SQLE updating timestamp ${e.message}")
        }

        return affectedRows == 1
    }

    /**
     * Upserts every section in one transaction: an update by Uid first, then an insert when no row
     * matched. Returns true once the loop finishes, even if some insert returned -1. An empty list
     * returns false without touching the table. After an IllegalStateException, the transaction
     * rolls back and the method returns the status of the last section handled before the error.
     */
    fun saveSecciones(lstSecciones: List<Seccion>): Boolean {
        var status = false
        if (!Utils.isNullorEmptyList(lstSecciones)) {

            try {
                db.beginTransaction()
                for (seccion in lstSecciones) {
                    val contentValue = getSectionContent(seccion)
                    val affectedRows = db.update(
                        "Seccion", contentValue,
                        "Uid = ?", arrayOf(seccion.uid.toString())
                    )

                    status = affectedRows > 0
                    if (!status) {
                        status = db.insert("Seccion", null, contentValue) > 0
                    }
                }
                db.setTransactionSuccessful()
                return true

            } catch (e: IllegalStateException) {
                Log.e(TAG, "saveSecciones(): Error: " + e.message)
                return status
            } finally {
                db.endTransaction()
            }
        }
        return status
    }

    /**
     * Uses the same update-then-insert by Uid for a single section, outside any transaction.
     * Returns true when either step affected a row.
     */
    fun saveSeccion(seccion: Seccion): Boolean {

        try {

            val contentValue = getSectionContent(seccion)
            val affectedRows = db.update(
                "Seccion", contentValue,
                "Uid = ?", arrayOf(seccion.uid.toString())
            )
            if (affectedRows <= 0) {
                val newRowID = db.insert("Seccion", null, contentValue)
                if (newRowID > 0) {
                    return true
                }
            } else {
                return true
            }

        } catch (e: IllegalStateException) {
            Log.w(TAG, "saveSection(): Error: " + e.message)
            return false
        }

        return false
    }

    /**
     * For each section, clears its articles through deleteArticles and then deletes its Seccion
     * row by Id, all in one transaction. Any exception rolls back the whole batch and returns
     * false. The Boolean returned by deleteArticles is not checked.
     */
    fun deleteSections(secciones: List<Seccion>): Boolean {
        db.beginTransaction()
        var status = false
        try {
            for (s in secciones) {
                deleteArticles(s.id)
                db.delete("Seccion", "Id = ?", arrayOf(s.id.toString()))
            }

            status = true
            db.setTransactionSuccessful()
        } catch (e: Exception) {

            Log.w(TAG, "Ex removing sections" + e.message)
            return status
        } finally {
            db.endTransaction()
        }
        return status
    }

    /**
     * Removes every article linked to the section from Noticias and all the side tables, then
     * removes the section's NoticiasSeccion links. Returns false on any exception. Deletions
     * already made stay in place unless a surrounding transaction rolls them back.
     */
    private fun deleteArticles(idSeccion: Int): Boolean {

        try {
            val selectionArgs = getArticleIds(idSeccion)
            val len = selectionArgs.size()
            for (i in 0 until len) {
                // Each pair becomes the two selection arguments, news id then product id, used by
                // every delete below. ImpresaFoto and Videos use the same pair, because galleries
                // and videos are stored under the article id.
                val ids = arrayOf(selectionArgs.keyAt(i).toString(), selectionArgs.valueAt(i).toString())

                if (isSafeToDelete(ids[0], ids[1])) {
                    // Every linked article is treated as a possible rail. deleteRiel removes the
                    // Rieles children listed under this id and does nothing when there are none.
                    deleteRiel(selectionArgs.keyAt(i))
                    db.delete("Noticias", "id = ? AND idproducto = ?", ids)
                    db.delete("ImpresaFoto", "IdGaleria = ? AND IdProducto = ?", ids)
                    db.delete("Videos", "idVideo = ? AND idProducto = ?", ids)
                    db.delete("PrimeTable", "NewsId = ? AND ProductId = ?", ids)
                    db.delete("IncludeRsTable", "NewsId = ? AND ProductId = ?", ids)
                    db.delete("ArticleAdsTable", "NewsId = ? AND ProductId = ?", ids)
                    db.delete("RelacionadosTable", "ParentId = ? AND ProductId = ?", ids)
                }
            }
            // The section's link rows are removed by sectionId after the per-article deletes. Rail
            // children never had a section link, so they go only through deleteRiel.
            db.delete("NoticiasSeccion", "sectionId = ?",
                arrayOf(idSeccion.toString()))

        } catch (e: Exception) {
            Log.w(TAG, "Ex deleting articles "+e.message)
            return false
        }
        return true
    }

    /**
     * Collects the section's linked articles as newsId to productId pairs in a SparseIntArray,
     * whose keys are unique. If one news id is linked with two products, put keeps only the last
     * product read. An error returns whatever was collected up to that point.
     */
    private fun getArticleIds(idSeccion: Int): SparseIntArray {

        val ids = SparseIntArray()
        try {

            val c = db.query(
                "NoticiasSeccion",
                arrayOf("newsId",
                        "productId"),
                "sectionId = ?",
                arrayOf(idSeccion.toString()),
                null, null, null
            )

            if (c.count > 0) {
                val indexNewsId = c.getColumnIndex("newsId")
                val indexProductId = c.getColumnIndex("productId")
                while (c.moveToNext()) {
                    ids.put(c.getInt(indexNewsId), c.getInt(indexProductId))
                }
            }
            c.close()

        } catch (e: Exception) {
            Log.w(TAG, "Ex getting article ids "+ e.message)
        }
        return ids
    }

    /**
     * Elimina un riel y sus respectivos articulos.
     */
    private fun deleteRiel(idRiel: Int) {
        // Finds the children listed under this rail id in Rieles. It deletes their article data
        // through deleteRielArticles and then the Rieles rows, inside its own transaction. Errors
        // are logged, not rethrown, and leave the transaction unmarked, so its work is rolled
        // back.
        db.beginTransaction()
        try {
            val c = db.query(
                "Rieles", null,
                "rielId = ?",
                arrayOf(idRiel.toString()), null, null, null
            )
            if (c.count > 0) {
                val ids = SparseIntArray()
                val indexNewsId = c.getColumnIndex("newsId")
                val indexProductId = c.getColumnIndex("productId")
                while (c.moveToNext()) {
                    ids.put(c.getInt(indexNewsId), c.getInt(indexProductId))
                }
                c.close()
                // The ids are gathered and the cursor closed first; the children's data is then
                // deleted before the Rieles rows that list them.
                deleteRielArticles(ids)
                db.delete(
                    "Rieles", "rielId = ?",
                    arrayOf(idRiel.toString())
                )
            } else {
                c.close()
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Log.w(TAG, "Ex deleting riel "+e.message)
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Deletes each child's Noticias row, photos, video, prime media and embeds by id and product.
     * Unlike deleteArticles, it leaves ArticleAdsTable and RelacionadosTable rows alone. An
     * exception stops the loop and is logged.
     */
    private fun deleteRielArticles(ids: SparseIntArray) {

        try {
            val len = ids.size()
            for (i in 0 until len) {
                val selectionArgs = arrayOf(ids.keyAt(i).toString(), ids.valueAt(i).toString())
                if (isSafeToDelete(selectionArgs[0], selectionArgs[1])) {
                    db.delete(
                        "Noticias",
                        "id = ? AND idproducto = ?",
                        selectionArgs
                    )
                    db.delete(
                        "ImpresaFoto",
                        "IdGaleria = ? AND IdProducto = ?",
                        selectionArgs
                    )
                    db.delete(
                        "Videos",
                        "idVideo = ? AND idProducto = ?",
                        selectionArgs
                    )
                    db.delete(
                        "PrimeTable",
                        "NewsId = ? AND ProductId = ?",
                        selectionArgs
                    )
                    db.delete(
                        "IncludeRsTable",
                        "NewsId = ? AND ProductId = ?",
                        selectionArgs
                    )
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Ex deleting articles from ids "+e.message)
        }
    }

    private fun isSafeToDelete(idNoticia: String, idProducto: String): Boolean {
        return true
    }

    /**
     * Writes the gallery's photos with each array index as Position. A null array saves nothing.
     * Failures trigger a single warning after all photos have been tried.
     */
    private fun savePhotos(fotos: Array<Foto>?, idGaleria: Int, idProducto: Int) {
        if (fotos == null) return
        var success = 0
        for (i in fotos.indices) {
            if (savePhoto(fotos[i], idGaleria, idProducto, i)) success++
        }

        if (success < fotos.size) Log.w(
            TAG,
            "savePhotos: Not all photos were saved"
        )
    }

    /**
     * Returns true only when insert returned a positive row id. An exception while building or
     * inserting is logged and reported as false.
     */
    private fun savePhoto(p: Foto, idGaleria: Int, idProducto: Int, position: Int): Boolean {
        val status: Long
        try {
            val c = getPhotoContent(p, idGaleria, idProducto, position)
            status = db.insert("ImpresaFoto", null, c)
        } catch (e: Exception) {
            Log.e(TAG, "savePhoto(): " + e.message)
            return false
        }
        return status > 0
    }

    /**
     * Inserts the row built by getVideoContent. saveArticleData ignores the Boolean returned here.
     */
    private fun saveVideo(v: ArticuloVideo, idProducto: Int): Boolean {
        val status: Long
        try {
            val c = getVideoContent(v, idProducto)
            status = db.insert("Videos", null, c)
        } catch (e: Exception) {
            Log.e(TAG, "saveVideo(): " + e.message)
            return false
        }
        return status >= 0
    }

    /**
     * Returns the video built from the first Videos row for the article id and product. Returns
     * null when no such row exists or an IllegalStateException occurs.
     */
    private fun getVideo(idArticulo: Int, idProducto: Int, infostatsIdfp: String?, infostatsFechapub: String?): VideoLight? {

        var video: VideoLight? = null
        var objCursor: Cursor? = null
        try {
            objCursor = db.query(
                "Videos", null,
                "idVideo = ? AND idProducto = ?",
                arrayOf(idArticulo.toString(), idProducto.toString()), null, null, null
            )
            if (objCursor.moveToNext()) {
                video = buildVideo(objCursor, infostatsIdfp, infostatsFechapub)
            }
        } catch (e: IllegalStateException) {
            Log.e(TAG, "getVideo() Error:" + e.message)
        } finally {
            objCursor?.close()
        }
        return video
    }

    /**
     * Returns the gallery's photos sorted by Position. Returns an empty array when none are found
     * or any exception occurs. The projection is exactly what buildPhoto reads.
     */
    private fun getPhotos(idArticle: Int, idProducto: Int): Array<Foto> {

        val list = mutableListOf<Foto>()
        var objCursor: Cursor? = null

        try {
            objCursor = db.query(
                "ImpresaFoto",
                arrayOf(
                    "UrlImgGdePrev", "Pie",
                    "tipowss", "it"
                ),
                "IdGaleria = ? AND IdProducto = ?",
                arrayOf(idArticle.toString(), idProducto.toString()), null, null,
                "Position"
            )
            while (objCursor.moveToNext()) {
                list.add(buildPhoto(objCursor))
            }

        } catch (e: Exception) {
            Log.e(TAG, "getPhotos(): " + e.message)
        } finally {
            objCursor?.close()
        }
        return list.toTypedArray()
    }

    /**
     * Replaces the whole CategoriaSeccion table inside one transaction: every row is deleted and
     * the new list inserted, so an SQLException leaves the old contents. An empty list returns
     * false and leaves the table as it was.
     */
    fun saveCategoriasSeccion(categorias: List<CategoriaSeccion>): Boolean {
        if (!Utils.isNullorEmptyList(categorias)) {

            db.beginTransaction()
            try {
                db.delete("CategoriaSeccion", null, null)
                for (s in categorias) {
                    db.insert("CategoriaSeccion", null, getCategoriaSeccionContent(s))
                }

                db.setTransactionSuccessful()
                return true

            } catch (e: SQLException) {
                Log.e(TAG, "saveCategoriasSeccion(): " + e.message)
                return false
            } finally {
                db.endTransaction()
            }

        }
        return false
    }

    /**
     * Orden is stored for the ORDER BY used by the category queries. idCompound holds the combined
     * value those queries filter with BETWEEN.
     */
    private fun getCategoriaSeccionContent(s: CategoriaSeccion): ContentValues {

        val c = ContentValues()
        c.put("idCompound", s.idComp)
        c.put("name", s.nombre)
        c.put("feedUrl", s.feedUrl)
        c.put("Orden", s.orden)

        return c
    }

    /**
     * @return `List` con todas las categorías almacenadas en la tabla CategoriaSeccion
     */
    fun getListCategoriaSeccion(): List<CategoriaSeccion> {

        // Reads every stored category with no ORDER BY, so the order is whatever SQLite returns.
        // The section lists of the entries are not filled.
        val list = mutableListOf<CategoriaSeccion>()
        var objCursor: Cursor? = null
        try {
            objCursor = db.query(
                "CategoriaSeccion", null,
                null, null, null, null,
                null
            )
            while (objCursor.moveToNext()) {
                list.add(buildCategoriaSeccion(objCursor))
            }
        } catch (e: Exception) {
            Log.e(TAG, "getListCategoriaSeccion(): " + e.message)
        } finally {
            objCursor?.close()
        }
        return list
    }

    /**
     * Returns the sections whose IdCateg equals the given key, ordered by group and then by
     * position. The category methods build the key as type, a dot and id, for example 1.3.
     */
    fun getListSecciones(idCateg: String): List<Seccion> {
        val list = mutableListOf<Seccion>()
        var objCursor: Cursor? = null
        try {
            objCursor = db.query(
                "Seccion", null,
                "IdCateg = ?", arrayOf(idCateg), null, null,
                "IdGrupo, Posicion"
            )
            while (objCursor.moveToNext()) {
                list.add(buildSection(objCursor))
            }
        } catch (e: Exception) {
            Log.e(TAG, "getListSecciones: " + e.message)
        } finally {
            objCursor?.close()
        }
        return list
    }

    /**
     * Runs the same query as getListSecciones, but drops the row whose Id, compared as text,
     * equals idPortada. For example, idPortada 7 removes the section with Id 7 and keeps the rest
     * in order.
     */
    fun getListSeccionesMenu(idCateg: String, idPortada: String): MutableList<Seccion> {
        val list = mutableListOf<Seccion>()
        var objCursor: Cursor? = null
        try {
            objCursor = db.query(
                "Seccion", null,
                "IdCateg = ?", arrayOf(idCateg), null, null,
                "IdGrupo, Posicion"
            )
            while (objCursor.moveToNext()) {
                if (objCursor.getString(objCursor.getColumnIndexOrThrow("Id")) != idPortada)
                    list.add(buildSection(objCursor))
            }
        } catch (e: Exception) {
            Log.e(TAG, "getListSecciones: " + e.message)
        } finally {
            objCursor?.close()
        }
        return list
    }

    /**
     * Lite counterpart of getListSeccionesMenu. It applies the same idPortada filter and the same
     * order, with the projection that buildSeccionLite needs.
     */
    private fun getListSeccionesLite(idCateg: String, idPortada: String): List<SeccionLite> {
        val list = mutableListOf<SeccionLite>()
        var objCursor: Cursor? = null
        try {
            val cols = arrayOf(
                "Id",
                "Nombre",
                "UrlFeed",
                "Descripcion",
                "BkgUrl",
                "HeaderUrl",
                "Tipop",
                "urlc",
                "TxtColor",
                "PreviewUrl",
                "ca",
                "TipoPortada"
            )
            objCursor = db.query(
                "Seccion", cols,
                "IdCateg = ?", arrayOf(idCateg), null, null,
                "IdGrupo, Posicion"
            )
            while (objCursor.moveToNext()) {
                if (objCursor.getString(objCursor.getColumnIndexOrThrow("Id")) != idPortada)
                    list.add(buildSeccionLite(objCursor))
            }
        } catch (e: Exception) {
            Log.e(TAG, "getListSeccionesLite(String idCateg, String idPortada):" + e.message)
        } finally {
            objCursor?.close()
        }
        return list
    }

    /**
     * @param type tipo de menu como se almacenó en la base
     * @param idPortada Id de la portada a omitir
     * @return `List` con las categorías del tipo dado y sus secciones
     */
    fun getListCategoriaSeccion(type: Int, idPortada: Int): List<CategoriaSeccion> {

        // Categories are selected by range in idCompound: from type*1000 up to (type+1)*1000-1, so
        // type 2 selects 2000 through 2999, sorted by Orden. Each category's sections are fetched
        // with a separate query while this cursor is still open.
        val list = mutableListOf<CategoriaSeccion>()
        var c: Cursor? = null
        try {
            c = db.query(
                "CategoriaSeccion", null,
                "idCompound BETWEEN ? AND ?",
                arrayOf((type * 1000).toString(), (((type + 1) * 1000) - 1).toString()),
                null, null, "Orden"
            )

            // Type 1 keeps every category and removes the cover section from each category's
            // section list. Types 2 and 4 skip any category whose id equals idPortada and keep all
            // sections of the rest. For any other type the cursor is never read, so the result is
            // empty.
            when (type) {
                1 -> {
                    while (c.moveToNext()) {
                        val category = buildCategoriaSeccion(c)
                        list.add(category)
                        category.lstSecciones =
                            getListSeccionesMenu(category.type.toString() + "." + category.id, idPortada.toString())
                    }
                }
                2, 4 -> {
                    while (c.moveToNext()) {
                        val category = buildCategoriaSeccion(c)
                        if (idPortada != category.id) {
                            list.add(category)
                            category.lstSecciones =
                                getListSecciones(category.type.toString() + "." + category.id)
                        }
                    }
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "getListCategoriaSeccion(): " + e.message)
        } finally {
            c?.close()
        }
        return list
    }

    /**
     * @param type tipo de menu como se almacenó en la base
     * @param idPortada Id de la portada a omitir
     * @return `List` con las categorías del tipo dado y sus secciones lite
     */
    fun getListCategoriaSeccionLite(type: Int, idPortada: Int): List<CategoriaSeccion> {
        // Lite version of getListCategoriaSeccion, with the same range rule and type handling. use
        // closes the cursor, and only SQLiteException is caught. Here every branch passes
        // idPortada down, so types 2 and 4 also drop the cover from inside the remaining
        // categories.
        val list = mutableListOf<CategoriaSeccion>()
        try {
            db.query(
                "CategoriaSeccion", null,
                "idCompound BETWEEN ? AND ?",
                arrayOf((type * 1000).toString(), (((type + 1) * 1000) - 1).toString()),
                null, null, "Orden"
            )
                    .use { c ->
                        val strId = idPortada.toString()

                        when (type) {
                            1 -> {
                                while (c.moveToNext()) {
                                    val category = buildCategoriaSeccion(c)
                                    list.add(category)
                                    category.lstSeccionesLite =
                                        getListSeccionesLite(category.type.toString() + "." + category.id, strId)
                                }
                            }
                            2, 4 -> {
                                while (c.moveToNext()) {
                                    val category = buildCategoriaSeccion(c)
                                    if (idPortada != category.id) {
                                        list.add(category)
                                        category.lstSeccionesLite =
                                            getListSeccionesLite(category.type.toString() + "." + category.id, strId)
                                    }
                                }
                            }
                            else -> Log.w(TAG, "Wrong category getting SeccionLite $idPortada")
                        }
                    }
        } catch (ex: SQLiteException) {
            Log.e(TAG, "getListCategoriaSeccionLite():" + ex.message)
        }

        return list
    }

    /**
     * @param type tipo de menu como se almacenó en la base
     * @return `List` con las categorías del tipo dado y sus secciones
     */
    fun getListCategoriaSeccion(type: Int): List<CategoriaSeccion> {

        // Uses the same range query with no cover filtering. Every category of the type is
        // returned with all of its sections.
        val list = mutableListOf<CategoriaSeccion>()
        var objCursor: Cursor? = null
        try {

            objCursor = db.query(
                "CategoriaSeccion", null,
                "idCompound BETWEEN ? AND ?",
                arrayOf((type * 1000).toString(), (((type + 1) * 1000) - 1).toString()),
                null, null, "Orden"
            )
            while (objCursor.moveToNext()) {
                buildCategoriaSeccion(objCursor).apply{
                    list.add(this)
                    this.lstSecciones = getListSecciones(this.type.toString() + "." + this.id)
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "getListCategoriaSeccion(): " + e.message)
        } finally {
            objCursor?.close()
        }
        return list
    }

    /**
     * @return Obtener articulos que pertenecen a la sección [idSeccion]
     */
    fun getArticulos(idSeccion: Int): List<ArticuloBase> {

        val articulos: MutableList<ArticuloBase> = ArrayList()
        var objCursor: Cursor? = null
        try {
            // The join matches on newsId = id only, so the product id plays no part. There is no
            // ORDER BY, and rows for which buildArticle returns null are skipped. Each article's
            // HubInfo comes from its own link row.
            val query =
                "SELECT * FROM NoticiasSeccion AS ns LEFT JOIN Noticias AS n  ON ns.newsId = n.id WHERE sectionId =  ?"

            objCursor = db.rawQuery(query, arrayOf(idSeccion.toString()))

            while (objCursor.moveToNext()) {
                buildArticle(objCursor)?.let{articulo ->
                    articulo.hubInfo = buildHubInfo(objCursor)
                    articulos.add(articulo)
                }

            }
        } catch (e: IllegalStateException) {
            Log.e(TAG, "getArticulos() - idSeccion:$idSeccion, Error:" + e.message)
        } finally {
            objCursor?.close()
        }
        return articulos
    }

    /**
     * @return Obtener hasta [maxElements] articulos que pertenecen a la sección [idSeccion]
     */
    fun getArticulos(idSeccion: Int, maxElements: Int): MutableList<ArticuloBase> {

        val articulos: MutableList<ArticuloBase> = ArrayList()
        var objCursor: Cursor? = null
        try {
            // tipo > 0 drops type 0 rows, and also link rows with no matching Noticias row, whose
            // NULL tipo fails the comparison. LIMIT counts rows before buildArticle runs, so a row
            // that yields no object still uses up one of the maxElements.
            val query =
                "SELECT * FROM NoticiasSeccion AS ns LEFT JOIN Noticias AS n  ON ns.newsId = n.id WHERE sectionId = ? AND tipo > 0 LIMIT ?"

            objCursor = db.rawQuery(query, arrayOf(idSeccion.toString(), maxElements.toString()))

            while (objCursor.moveToNext()) {
                buildArticle(objCursor)?.let{articulo ->
                    articulo.hubInfo = buildHubInfo(objCursor)
                    articulos.add(articulo)
                }

            }
        } catch (e: IllegalStateException) {
            Log.e(TAG, "getArticulos() : " + e.message)
        } finally {
            objCursor?.close()
        }
        return articulos
    }

    /**
     * @return Obtener la sección por id
     */
    fun getSeccion(idSeccion: Int): Seccion? {

        // Returns null when no Seccion row has this Id or the query fails. saveArticles and
        // saveArticlesNT use it as the existence check before deleting.
        var seccion: Seccion? = null
        var objCursor: Cursor? = null
        try {
            objCursor = db.query(
                "Seccion", null,
                "Id = ?", arrayOf(idSeccion.toString()),
                null, null, null
            )
            if (objCursor.moveToFirst()) seccion = buildSection(objCursor)
        } catch (e: Exception) {
            Log.e(TAG, "getSeccion(int $idSeccion): Ex: " + e.message)
        } finally {
            objCursor?.close()
        }
        return seccion
    }


    /**
     * @return Artículos de la portada interactiva
     */
    fun getPortadaInteractiva(): MutableList<ArticuloBase> {

        val articulos: MutableList<ArticuloBase> = ArrayList()
        var objCursor: Cursor? = null
        try {

            // The subquery m gathers news ids from two sources. The first is direct section links
            // with an id above the literal threshold and a non-null title, labelled with the
            // section name. The second is rail children, labelled with the section name, a dash
            // and the rail's title. The outer query keeps articles whose tipo is 7 or that have an
            // embed whose Html contains the literal pattern. It returns one row per article id,
            // newest is3fechapub first.
            val query = ("SELECT m.Nombre AS seccion, n.*, ns.* FROM" +
                    " (" +
                    "SELECT s.posicion, ns.newsId, s.nombre FROM NoticiasSeccion AS ns" +
                    " LEFT JOIN " + "Seccion AS s ON s.Id = ns.sectionId " +
                    "LEFT JOIN Noticias AS n ON n.id = ns.newsId " +
                    "WHERE ns.newsId > 5000 AND n.titulo NOT NULL " +
                    "UNION SELECT s.posicion, r.newsId, " +
                    "(SELECT (s.Nombre || " + "\"-\" || n.titulo) ) " +
                    "FROM Rieles AS r LEFT JOIN Noticias AS n ON n.id = r.rielId " +
                    "LEFT JOIN NoticiasSeccion AS ns ON ns.newsId = n.id " +
                    "LEFT JOIN Seccion AS s ON ns.sectionId = s.Id " +
                    "GROUP BY r.newsId" + ") AS m " +
                    "LEFT JOIN Noticias AS n ON m.newsId = n.id " +
                    "LEFT JOIN NoticiasSeccion AS ns ON n.id = ns.newsId " +
                    "LEFT JOIN IncludeRsTable AS inc ON n.Id = inc.NewsId " +
                    "WHERE n.tipo = '7' OR inc.Html LIKE '%.ex.co%' " +
                    "GROUP BY n.id " +
                    "ORDER BY n.is3fechapub DESC")
            objCursor = db.rawQuery(query, arrayOf())

            var counter = 0
            // At most 20 articles are returned. counter advances only when buildArticle yields an
            // object, so skipped rows don't use up the limit. All positions of an article are set
            // to its index, so the third kept article gets 2; each also gets size 1 and the fixed
            // style id.
            while (objCursor.moveToNext() && counter < 20) {

                buildArticle(objCursor)?.let{
                    it.hubInfo = buildHubInfo(objCursor)
                    // categoria is overwritten with the label from the subquery, which the query
                    // exposes as the seccion column.
                    it.categoria = objCursor.getString(objCursor.getColumnIndexOrThrow("seccion"))
                    it.hubInfo!!.setAllPos(counter)
                    it.hubInfo!!.setAllSizes(1)
                    it.hubInfo!!.styleId = 120
                    articulos.add(it)
                    counter++
                }
            }
        } catch (e: IllegalStateException) {
            Log.e(TAG, "getArticulos() - idSeccion: Interactiva, Error:" + e.message)
        } finally {
            objCursor?.close()
        }
        return articulos
    }

    /**
     * @return Obtener las secciones para infostats
     */
    fun getSeccionInfostats(idSeccion: Int): Seccion {

        // Never returns null. A missing section or a failed query gives a new blank Seccion, so
        // callers must check its fields rather than the reference.
        var seccion: Seccion? = null
        var objCursor: Cursor? = null
        try {
            objCursor = db.query(
                "Seccion",
                arrayOf(
                    "Nombre", "Is3idfp",
                    "Is3FechaPub", "is3idmod",
                    "urlc"
                ),
                "Id = ?", arrayOf(idSeccion.toString()),
                null, null, null
            )
            if (objCursor.moveToFirst()) seccion = buildSectionInfostats(objCursor)
        } catch (e: Exception) {
            Log.w(TAG, "getSeccionInfostats($idSeccion): Ex: " + e.message)
        } finally {
            objCursor?.close()
        }
        return seccion ?: Seccion()
    }

    /**
     * @return Obtener la sección por nombre
     */
    fun getSeccion(nombreSeccion: String): Seccion {

        // Looks the section up by Nombre and returns the first match. Unlike the Int overload, a
        // missing name yields a blank Seccion rather than null.
        var seccion = Seccion()
        var objCursor: Cursor? = null
        try {
            objCursor = db.query(
                "Seccion", null,
                "Nombre = ?", arrayOf(nombreSeccion),
                null, null, null
            )
            if (objCursor.moveToFirst()) seccion = buildSection(objCursor)
        } catch (e: Exception) {
            Log.e(TAG, "getSeccion(String nombreSeccion) : Ex: " + e.message)
        } finally {
            objCursor?.close()
        }
        return seccion
    }

    /**
     * @return Obtener el artículo por id
     */
    fun getArticulo(idArticle: Int): MutableList<ArticuloBase> {

        val articulos: MutableList<ArticuloBase> = ArrayList()
        var objCursor: Cursor? = null
        try {
            // Returns one entry per NoticiasSeccion link of the article, each with that link's
            // HubInfo. An article placed in two sections comes back twice, and an article with no
            // link row is not found at all.
            val query =
                "SELECT * FROM NoticiasSeccion AS ns LEFT JOIN Noticias AS n  ON ns.newsId = n.id WHERE id =  ?"

            objCursor = db.rawQuery(query, arrayOf(idArticle.toString()))

            while (objCursor.moveToNext()) {
                buildArticle(objCursor)?.let{articuloBase ->
                    articuloBase.hubInfo = buildHubInfo(objCursor)
                    articulos.add(articuloBase)
                }

            }
        } catch (e: IllegalStateException) {
            Log.e(TAG, "getArticulos() - idSeccion:$idArticle, Error:" + e.message)
        } finally {
            objCursor?.close()
        }
        return articulos
    }

    fun getArticuloSeccionById(idSeccion: Int, idArticulo: Int): Articulo? {

        // Starts from a new empty Articulo, so a missing row returns that blank object rather than
        // null; null comes back only when buildArticle yields nothing. The section id is bound as
        // a parameter, while the article id is appended to the SQL text. tipo = 1 limits the match
        // to that single type before the cast to Articulo.
        var articulo: Articulo? = Articulo()
        var objCursor: Cursor? = null
        try {
            val query =
                "SELECT * FROM NoticiasSeccion AS ns LEFT JOIN Noticias AS n  ON ns.newsId = n.id WHERE sectionId =  ? AND tipo =1 AND id = " + idArticulo

            objCursor = db.rawQuery(query, arrayOf(idSeccion.toString()))
            if (objCursor.moveToFirst()) {
                articulo = buildArticle(objCursor) as Articulo?
                articulo?.hubInfo = buildHubInfo(objCursor)
            }
        } catch (e: IllegalStateException) {
            Log.e(TAG, "getArticuloSeccionById() - idSeccion:$idSeccion, Error:" + e.message)
        } finally {
            objCursor?.close()
        }
        return articulo
    }

    /**
     * @return Artículos de la sección para el widget
     */
    fun getArtsSeccionWidget(idSeccion: Int): ArrayList<WidgetArticle> {

        // Builds light WidgetArticle entries for the listed types in posDefault order. It reads
        // the joined row directly without buildArticle, so no side tables are queried.
        var objCursor: Cursor? = null
        val lstArt: ArrayList<WidgetArticle> = ArrayList()
        try {
            val query =
                "SELECT * FROM NoticiasSeccion AS ns LEFT JOIN Noticias AS n  ON ns.newsId = n.id WHERE sectionId =  ? AND tipo IN(1,3,4,9,8) ORDER BY ns.posDefault"

            objCursor = db.rawQuery(query, arrayOf(idSeccion.toString()))

            while (objCursor.moveToNext()) {
                val tipo =
                    objCursor.getInt(objCursor.getColumnIndexOrThrow("tipo"))
                // For tipo 8, the widget text is the summary and the author is filled in. Every
                // other type uses the title and no author.
                val name: String?
                val autor: String?
                if (tipo == 8) {
                    name = objCursor.getString(objCursor.getColumnIndexOrThrow("resumen"))
                    autor = objCursor.getString(objCursor.getColumnIndexOrThrow("autor"))
                } else {
                    name = objCursor.getString(objCursor.getColumnIndexOrThrow("titulo"))
                    autor = null
                }
                lstArt.add(
                    WidgetArticle(
                        name,
                        objCursor.getInt(objCursor.getColumnIndexOrThrow("id")),
                        objCursor.getString(objCursor.getColumnIndexOrThrow("imagen")),
                        objCursor.getString(objCursor.getColumnIndexOrThrow("fechaPub")),
                        autor
                    )
                )
            }
        } catch (e: IllegalStateException) {
            Log.e(TAG, "getArtsSeccionWidget() - idSeccion:$idSeccion, Error:" + e.message)
        } finally {
            objCursor?.close()
        }
        return lstArt
    }

    fun getArtSeccionByIdWidget(idSeccion: Int, idArticulo: Int): ArticuloBase? {

        // Works like getArticuloSeccionById, but without the type filter or the cast, so any
        // article type in the section can be returned. A missing row still gives a blank Articulo.
        var articulo: ArticuloBase? = Articulo()
        var objCursor: Cursor? = null
        try {
            val query =
                "SELECT * FROM NoticiasSeccion AS ns LEFT JOIN Noticias AS n  ON ns.newsId = n.id WHERE sectionId =  ? AND id = " + idArticulo

            objCursor = db.rawQuery(query, arrayOf(idSeccion.toString()))

            if (objCursor.moveToFirst()) {
                articulo = buildArticle(objCursor)
                articulo?.apply{this.hubInfo = buildHubInfo(objCursor)}

            }
        } catch (e: IllegalStateException) {
            Log.e(TAG, "getArtSeccionByIdWidget() - idSeccion:$idSeccion, Error:" + e.message)
        } finally {
            objCursor?.close()
        }
        return articulo
    }

    /**
     * @return Obtener articulos de tipo 1 que pertenecen a la sección [idSeccion]
     */
    fun getArticulosSeccion(idSeccion: Int): MutableList<Articulo> {

        // Returns the section's tipo 1 articles with their HubInfo. Each built object is cast to
        // Articulo, and rows for which buildArticle returns null are skipped.
        val articulos: MutableList<Articulo> = ArrayList()
        var objCursor: Cursor? = null
        try {
            val query =
                "SELECT * FROM NoticiasSeccion AS ns LEFT JOIN Noticias AS n  ON ns.newsId = n.id WHERE sectionId =  ? AND tipo =1"

            objCursor = db.rawQuery(query, arrayOf(idSeccion.toString()))

            while (objCursor.moveToNext()) {
                val articulo: Articulo? = buildArticle(objCursor) as Articulo?
                if (articulo != null) {
                    articulo.hubInfo = buildHubInfo(objCursor)
                    articulos.add(articulo)
                }
            }
        } catch (e: IllegalStateException) {
            Log.e(TAG, "getArticulosSeccion() - idSeccion:$idSeccion, Error:" + e.message)
        } finally {
            objCursor?.close()
        }
        return articulos
    }


    /**
     * Returns a label for where a news item appears. When its section is the one stored under
     * id_portada_tr in Config, the label is the article's own categoria; otherwise it is the
     * section name. Only the first matching row counts when the article sits in several sections.
     * An id of 0 or no match gives the empty string.
     */
    fun getSectionByNewsId(idNews: Int): String? {

        var sectionName: String? = ""

        if (idNews == 0) return ""

        val query = ("SELECT " +
                "CASE" + "\n" +
                "\tWHEN ns.sectionId = " + "(SELECT value FROM Config WHERE name = \"id_portada_tr\") " +
                "THEN n.categoria" + "\n" +
                "\tELSE s.Nombre" + "\n" +
                "END as Section" + "\n" + "FROM Seccion s" + "\n" +
                "JOIN NoticiasSeccion ns ON ns.sectionId = s.Id" + "\n" +
                "JOIN Noticias n ON n.id = ns.newsId AND ns.newsId = ?")
        var objCursor: Cursor? = null
        try {
            objCursor = db.rawQuery(query, arrayOf(idNews.toString()))
            if (objCursor.moveToNext()) {
                sectionName = objCursor.getString(0)
            }
            objCursor.close()
        } catch (e: Exception) {
            Log.w(TAG, "getSectionByNewsId() seccionName:" + sectionName + "Error:" + e.message)
        } finally {
            objCursor?.close()
        }
        return sectionName
    }

    /**
     * @return Audios de la sección [idSeccion]
     */
    fun getAudios(idSeccion: Int): MutableList<ArticuloAudio> {

        // Lists the section's items that have an mp3 value, ordered by posDefault. The explicit
        // column list must match what buildAudio reads.
        val articulos: MutableList<ArticuloAudio> = ArrayList()
        var objCursor: Cursor? = null

        try {
            objCursor = db.rawQuery(
                "SELECT n.id, n.categoria, n.titulo, n.autor, n.contenido, n.imagen, n.mp3, n.mp3Tipowss, n.is3idfp, n.is3fechapub, n.urlc, n.siteIndex " +
                        "FROM Noticias n " +
                        "LEFT JOIN NoticiasSeccion s ON n.id = s.newsId " +
                        "WHERE s.sectionId = ? " +
                        "AND n.mp3 NOT NULL " +
                        "ORDER BY s.posDefault", arrayOf(idSeccion.toString())
            )
            while (objCursor.moveToNext()) {
                articulos.add(buildAudio(objCursor))
            }
        } catch (e: Exception) {
            Log.e(TAG, "getAudios()  idSeccion:$idSeccion" + "Error:" + e.message)
        } finally {
            objCursor?.close()
        }
        return articulos
    }

    /**
     * Returns all sections ordered by group and then by position, each fully mapped by
     * buildSection.
     */
    fun getSecciones(): List<Seccion> {
        val lista = mutableListOf<Seccion>()
        var objCurs: Cursor? = null
        try {
            objCurs = db.query(
                "Seccion", null, null, null,
                null, null, "IdGrupo, Posicion"
            )
            while (objCurs.moveToNext()) {
                lista.add(buildSection(objCurs))
            }
        } catch (e: Exception) {
            Log.e(TAG, "getSecciones(): " + e.message)
        } finally {
            objCurs?.close()
        }
        return lista
    }

    /**
     * Maps each section Id to its Checksum text. The ORDER BY does not carry into the HashMap,
     * which iterates in its own order.
     */
    fun getChecksumSecciones(): HashMap<Int, String> {
        val lista = hashMapOf<Int, String>()
        var objCurs: Cursor? = null
        try {
            objCurs = db.query(
                "Seccion", null, null, null,
                null, null, "IdGrupo, Posicion"
            )
            while (objCurs.moveToNext()) {
                lista[objCurs.getInt(objCurs.getColumnIndexOrThrow("Id"))] =
                    objCurs.getString(objCurs.getColumnIndexOrThrow("Checksum"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "getSecciones(): " + e.message)
        } finally {
            objCurs?.close()
        }
        return lista
    }

    /**
     * Returns the sections whose Buscador column equals 1, in group and position order.
     */
    fun getSeccionesBusqueda(): List<Seccion> {
        val lista = mutableListOf<Seccion>()
        var objCurs: Cursor? = null
        try {
            val selection = "Buscador=?"
            objCurs = db.query(
                "Seccion", null, selection,
                arrayOf(TRUE), null, null, "IdGrupo, Posicion"
            )
            while (objCurs.moveToNext()) {
                lista.add(buildSection(objCurs))
            }
        } catch (e: Exception) {
            Log.e(TAG, "getSeccionesBusqueda(): " + e.message)
        } finally {
            objCurs?.close()
        }
        return lista
    }

    /**
     * Returns the sections whose alertas column equals 1, read with the three-column projection
     * and no ORDER BY.
     */
    fun getSeccionesAlertas(): List<SeccionLite> {
        val lista = mutableListOf<SeccionLite>()
        var objCurs: Cursor? = null
        try {
            val selection = "alertas = ? "
            objCurs = db.query(
                "Seccion", COLS_SECCION_ALERTA,
                selection, arrayOf(TRUE), null,
                null, null
            )

            while (objCurs.moveToNext()) {
                lista.add(buildSeccionesAlertas(objCurs))
            }

        } catch (e: Exception) {
            Log.e(TAG, "getSeccionesAlertas(): " + e.message)
        } finally {
            objCurs?.close()
        }
        return lista
    }

    /**
     * Returns the section's ad configs, or whatever had been read before an SQLException. The list
     * is never null.
     */
    fun getAdConfigs(idSeccion: String): MutableList<AdConfig> {
        val adConfigs = mutableListOf<AdConfig>()
        return try {
            val objCurs = db.query(
                "adConfigNoticias", null, "IdSeccion = ?",
                arrayOf(idSeccion), null, null, null
            )

            while (objCurs.moveToNext()) {
                adConfigs.add(buildAdConfig(objCurs))
            }

            objCurs.close()
            adConfigs
        } catch (sqle: SQLException) {
            Log.e(TAG, "getAdConfigs() SQLE getting adConfigs by section" + sqle.message)
            adConfigs
        }
    }

    /**
     * Replaces a section's ad configs in one transaction, deleting the old rows before inserting
     * each new one. A null or empty list leaves the stored configs unchanged. The input is copied
     * first, so the loop works on a snapshot of the caller's list.
     */
    fun saveAdConfig(adconfigs: List<AdConfig>?, idSeccion: String) {
        if (adconfigs != null && adconfigs.isNotEmpty()) {
            val lstMigrados: List<AdConfig> = ArrayList(adconfigs)
            db.beginTransaction()
            try {
                db.delete(
                    "adConfigNoticias",
                    "IdSeccion = ?", arrayOf(idSeccion)
                )
                for (adConfig in lstMigrados) {
                    db.insert(
                        "adConfigNoticias",
                        null,
                        getAdConfigContent(adConfig, idSeccion)
                    )
                }
                db.setTransactionSuccessful()
            } catch (sqle: SQLException) {
                Log.e(TAG, "SQLE saving adConfigs for section " + sqle.message)
            } finally {
                db.endTransaction()
            }
        }
    }

    /**
     * Flattens the sections of every category in the 2000 to 2999 idCompound range, in Orden
     * order. The category key is rebuilt by division and remainder: for example, idCompound 2005
     * gives 2.5.
     */
    fun getProgramasRiel(): MutableList<Seccion> {
        val lista = mutableListOf<Seccion>()
        var objCurs: Cursor? = null
        try {
            objCurs = db.query(
                "CategoriaSeccion",
                arrayOf("idCompound"),
                "idCompound BETWEEN ? AND ?",
                arrayOf("2000", "2999"),
                null,
                null,
                "Orden"
            )
            while (objCurs.moveToNext()) {
                val catId = objCurs.getInt(0)
                lista.addAll(getListSecciones("${catId / 1000}.${catId % 1000}"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "getListCategoriaSeccion(): " + e.message)
        } finally {
            objCurs?.close()
        }
        return lista
    }

    /**
     * Returns the lite view of one section, or null when the section doesn't exist or an
     * IllegalStateException occurs.
     */
    fun getSeccionLite(idSeccion: Int): SeccionLite? {
        var seccion: SeccionLite? = null
        var objCurs: Cursor? = null
        try {
            objCurs = db.query(
                "Seccion", COLS_SECCION_LITE,
                "Id = ? ", arrayOf(idSeccion.toString()),
                null, null, null
            )
            if (objCurs.moveToNext()) seccion = buildSeccionLite(objCurs)
        } catch (ex: IllegalStateException) {
            Log.e(TAG, "getSeccionesLite(): " + ex.message)
        } finally {
            objCurs?.close()
        }
        return seccion
    }

    /**
     * Returns the sections of one category ordered by Posicion only, unlike the menu queries,
     * which sort by IdGrupo first. use closes the cursor, and only SQLException is caught.
     */
    private fun getSeccionesLiteByCateg(idCateg: String): MutableList<SeccionLite> {
        val lista = mutableListOf<SeccionLite>()
        try {
            val columns = arrayOf(
                "Id",
                "Nombre",
                "Descripcion",
                "UrlFeed",
                "BkgUrl",
                "HeaderUrl",
                "Tipop",
                "urlc",
                "TxtColor",
                "PreviewUrl",
                "ca",
                "TipoPortada"
            )

            db.query(
                "Seccion",
                columns,
                "IdCateg = ? ",
                arrayOf(idCateg),
                null,
                null,
                "Posicion"
            )
                .use { objCurs ->
                    while (objCurs.moveToNext()) {
                        lista.add(buildSeccionLite(objCurs))
                    }
                }
        } catch (e: SQLException) {
            Log.e(TAG, "SQLException getting sections by categ: ${e.message}")
        }
        return lista
    }

    /**
     * Returns the Id of the category's section with the lowest Posicion, limited to one row.
     * Returns 0 when the category has no sections or the query fails.
     */
    private fun getFirstIdSeccion(idCateg: String): Int {
        var idPortada = 0
        var objCursor: Cursor? = null
        try {
            objCursor = db.query(
                "Seccion", arrayOf("Id"),
                "IdCateg = ? ", arrayOf(idCateg),
                null, null, "Posicion", "1"
            )
            if (objCursor.moveToNext()) idPortada = objCursor.getInt(0)
        } catch (e: Exception) {
            Log.e(TAG, "getSeccionesLiteByCateg(String idCateg)")
        } finally {
            objCursor?.close()
        }
        return idPortada
    }

    /**
     * idModulo 1 and 4 keep their value, and any other value becomes 2; for example, 3 or 0 both
     * search the range 2000 to 2999. The first category by Orden is taken. When it has a feed URL,
     * its own id is returned; otherwise the id of the first section inside it. 0 means nothing was
     * found or the query failed.
     */
    fun getFirstIdSeccion(idModulo: Int): Int {
        var idSeccion = 0
        var modulo: Int
        if (idModulo == 1) {
            modulo = 1
        } else {
            modulo = 2
        }
        if (idModulo == 4) {
            modulo = 4
        }
        var objCursor: Cursor? = null
        try {
            objCursor = db.query(
                "CategoriaSeccion", null,
                "idCompound BETWEEN ? AND ?",
                arrayOf((modulo * 1000).toString(), (((modulo + 1) * 1000) - 1).toString()),

                null, null, "Orden", "1"
            )
            if (objCursor.moveToNext()) {
                val categoriaSeccion = buildCategoriaSeccion(objCursor)
                if (!Utilities.isNullorEmpty(categoriaSeccion.feedUrl)) {
                    idSeccion = categoriaSeccion.id
                } else {
                    idSeccion =
                        getFirstIdSeccion(categoriaSeccion.type.toString() + "." + categoriaSeccion.id)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, e.message)
        } finally {
            objCursor?.close()
        }
        return idSeccion
    }

    /**
     * Builds a flat list for a category type. A category with its own feed URL becomes one
     * SeccionLite holding only id, name and feed URL. Any other category contributes its sections
     * in Posicion order.
     */
    fun getSeccionesLite(categType: Int, removePortada: Boolean, withEI: Boolean): MutableList<SeccionLite> {
        val list = mutableListOf<SeccionLite>()
        try {
            db.query(
                "CategoriaSeccion", null,
                "idCompound BETWEEN ? AND ?",
                arrayOf((categType * 1000).toString(), (((categType + 1) * 1000) - 1).toString()),
                null, null,
                "Orden"
            ).use { c ->
                while (c.moveToNext()) {
                    val categoriaSeccion: CategoriaSeccion = buildCategoriaSeccion(c)
                    if (!Utilities.isNullorEmpty(categoriaSeccion.feedUrl)) {
                        val seccionLite = SeccionLite()
                        seccionLite.id = categoriaSeccion.id
                        seccionLite.name = categoriaSeccion.nombre
                        seccionLite.feedUrl = categoriaSeccion.feedUrl
                        list.add(seccionLite)
                    } else {
                        list.addAll(getSeccionesLiteByCateg(categoriaSeccion.type.toString() + "." + categoriaSeccion.id))
                    }
                }

                // The cover is taken to be the first entry, so removing it depends on Orden and
                // Posicion putting it first.
                if (removePortada && list.size > 0) list.removeAt(0) // Eliminamos la portada

                // Every entry's feedUrl must be non-null here, or !! throws. Matching entries are
                // collected first and removed afterwards, so the index loop never runs over a
                // shrinking list.
                if (!withEI) {
                    val interactivas: MutableList<SeccionLite> = ArrayList()
                    for (i in list.indices) {
                        if (list[i].feedUrl!!.startsWith("gr://")) // Filtramos las interactivas
                            interactivas.add(list[i])
                    }
                    list.removeAll(interactivas)
                }
            }
        } catch (ex: SQLiteException) {
            Log.e(TAG, "SQLE getting seccionesLite" + ex.message)
        }

        return list
    }

    /**
     * Overwrites the section's three infostats columns and its canonical URL column, nulls
     * included. getSectionContent, by contrast, skips empty values. Returns true when at least one
     * row changed.
     */
    fun addIS3ValuesSeccion(
        idSeccion: Int,
        is3idmod: String?,
        is3idfp: String?,
        is3fechapub: String?,
        urlCanonica: String?
    ): Boolean {
        val values = ContentValues()
        values.put("is3idmod", is3idmod)
        values.put("Is3idfp", is3idfp)
        values.put("Is3FechaPub", is3fechapub)
        values.put("urlc", urlCanonica)

        val updated = db.update(
            "Seccion", values,
            "Id = ?", arrayOf((idSeccion).toString())
        ) > 0

        if (updated) {
            Log.i(
                TAG, "downloadSections() addIS3ValuesSeccion "
                    + updated + "::" + idSeccion + " " + is3idmod + " " + is3idfp + " :: urlCanonica : " + urlCanonica
            )
        } else {
            Log.e(
                TAG, "downloadSections() ERROR addIS3ValuesSeccion! "
                    + updated + "::" + idSeccion + " " + is3idmod + " " + is3idfp + " :: urlCanonica : " + urlCanonica
            )
        }
        return updated
    }

    /**
     * Stores the header's bkgUrl in HeaderUrl, together with the description, logo and style. The
     * update result is ignored, so an unknown id changes nothing and reports nothing.
     */
    fun addHeaderValuesSeccion(idSeccion: Int, header: Header) {
        val values = ContentValues()
        values.put("HeaderUrl", header.bkgUrl)
        values.put("Descripcion", header.description)
        values.put("LogoUrl", header.logoUrl)
        values.put("estilo", header.style)

        db.update(
            "Seccion", values,
            "Id = ?", arrayOf(idSeccion.toString())
        )
    }

    /**
     * Actualiza el checksum de una sección.
     */
    fun updateChecksum(idSeccion: Int, checksum: String) {

        // Logs success only when exactly one row changed. A missing id leaves the table untouched
        // and logs a warning.
        val values = ContentValues()
        values.put("Checksum", checksum)
        val affectedRows = db.update("Seccion", values,
            "Id = ?", arrayOf(idSeccion.toString()))

        if (affectedRows == 1) {
            Log.i(TAG, "updateChecksum(): for idSeccion:$idSeccion checksum:$checksum")
        } else {
            Log.w(TAG, "updateChecksum(): error")
        }
    }

    /**
     * Actualiza el checksum individual de una sección.
     */
    fun updateChecksumIndividual(idSeccion: Int, checksumIndividual: String) {

        // Follows the same rule as updateChecksum, for the ChecksumIndividual column, which
        // buildSection reads back into checksumIndividual.
        val values = ContentValues()
        values.put("ChecksumIndividual", checksumIndividual)
        val affectedRows = db.update("Seccion", values,
            "Id = ?", arrayOf(idSeccion.toString()))

        if (affectedRows == 1) {
            Log.i(TAG, "updateChecksumIndividual(): for idSeccion:$idSeccion checksumIndividual:$checksumIndividual")
        } else {
            Log.w(TAG, "updateChecksum(): error")
        }
    }

    /**
     * Obtiene el checksum de una sección.
     *
     * @return checksum
     */
    fun getCheckSum(idSeccion: Int): String? {
        // Returns the empty string when no row matches or the query fails. A blank result
        // therefore can't distinguish a missing section from an empty stored checksum.
        var result: String? = ""
        try {
            val objCurs = db.query(
                "Seccion",
                arrayOf("Checksum"), "Id = ?",
                arrayOf(idSeccion.toString()), null, null, null
            )
            if (objCurs.moveToFirst()) { // Tomamos solo el primero
                result = objCurs.getString(0)
            }
            objCurs.close()
        } catch (e: Exception) {
            Log.w(TAG, "Error getting section checksum "+e.message)
        }
        return result
    }

    /**
     * Like getCheckSum, it returns the empty string when the section is missing or the query
     * fails.
     */
    fun getUrlCanonica(idSeccion: Int): String? {
        var objCurs: Cursor? = null
        var result: String? = ""
        try {
            objCurs = db.query(
                "Seccion", arrayOf("urlc"),
                "Id = ?", arrayOf(idSeccion.toString()), null, null,
                null
            )
            if (objCurs.moveToFirst()) {
                result = objCurs.getString(0)
            }
            objCurs.close()
        } catch (ex: Exception) {
            Log.e(TAG, "Error getting urlCanonica from Section: $idSeccion | ${ex.message}")
        }
        return result
    }

    /**
     * Counts the section's NoticiasSeccion links, including links whose Noticias row is missing.
     * Returns 0 on error.
     */
    fun getArticleCount(idSeccion: Int): Int {
        var cant = 0
        var c: Cursor? = null
        try {
            c = db.rawQuery(
                "SELECT COUNT (*) AS total FROM NoticiasSeccion WHERE sectionId = ?",
                arrayOf(idSeccion.toString()))
            if (c.moveToNext()) {
                cant = c.getInt(0)
            }
            c.close()
        } catch (e: Exception) {
            Log.w(TAG, "getArticleCount() idSeccion:$idSeccion"+
                "Error:" + e.message)
        } finally {
            c?.close()
        }
        return cant
    }
}
