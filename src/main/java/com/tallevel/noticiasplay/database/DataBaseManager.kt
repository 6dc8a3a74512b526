/*
 * Wraps two SQLite databases behind one object: the main one, which holds configs, ad settings,
 * styles, news sections and articles, and favorites, and a separate print-edition database for its
 * sections, pages, articles and menu. The constructor opens both in writable mode and gives each
 * handle to the DAOs that work on it, so nearly every method is a one-line forward to a DAO. A few
 * methods add logic of their own: syncing the section list and deleting stale sections, saving
 * favorites with toasts and a stats event, numbering category order, and clearing the print
 * edition in one transaction. Because both databases open in the constructor, creating an instance
 * does disk work.
 */
package com.tallevel.noticiasplay.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.tallevel.grdroid.ads.AdConfig
import com.tallevel.grdroid.ads.AdConfigDAO
import com.tallevel.grdroid.ads.Keyword
import com.tallevel.grdroid.ads.Placement
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.storage.AppStorage
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.articles.data.ArticuloAudio
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.database.dao.ArticulosEdicionImpresaDAO
import com.tallevel.noticiasplay.database.dao.ConfigsDAO
import com.tallevel.noticiasplay.database.dao.FavoritosDAO
import com.tallevel.noticiasplay.database.dao.MenuSeccionesImpresaDAO
import com.tallevel.noticiasplay.database.dao.NoticiasDAO
import com.tallevel.noticiasplay.database.dao.PaginaEdicionImpresaDAO
import com.tallevel.noticiasplay.database.dao.SeccionEdicionImpresaDAO
import com.tallevel.noticiasplay.database.dao.StylesDAO
import com.tallevel.noticiasplay.objects.CategoriaSeccion
import com.tallevel.noticiasplay.objects.Header
import com.tallevel.noticiasplay.objects.ImpresaArticulo
import com.tallevel.noticiasplay.objects.ImpresaPagina
import com.tallevel.noticiasplay.objects.ImpresaSeccion
import com.tallevel.noticiasplay.objects.Infostats3
import com.tallevel.noticiasplay.objects.ItemMenuDerecho
import com.tallevel.noticiasplay.objects.MediaElement
import com.tallevel.noticiasplay.objects.MensajeInicio
import com.tallevel.noticiasplay.objects.PlecaCineguia
import com.tallevel.noticiasplay.objects.RedSocial
import com.tallevel.noticiasplay.objects.Seccion
import com.tallevel.noticiasplay.objects.SeccionLite
import com.tallevel.noticiasplay.objects.Style
import com.tallevel.noticiasplay.objects.Tutorial
import com.tallevel.noticiasplay.utilities.Utils
import com.tallevel.noticiasplay.widget.domain.WidgetArticle

/**
 * Clase con metodos para interactuar con SQLite
 */
class DataBaseManager(context: Context) {

    /**
     * The main-database DAOs (ad configs, configs, styles, news, favorites) all share one handle
     * that is opened in init and not kept as a field.
     */
    private val adconfigsDAO: AdConfigDAO
    private val confDAO: ConfigsDAO
    private val stylesDAO: StylesDAO
    private val noticiasDAO: NoticiasDAO
    private val seccionEIDAO: SeccionEdicionImpresaDAO
    private val paginaEIDAO: PaginaEdicionImpresaDAO
    private val articuloEIDAO: ArticulosEdicionImpresaDAO
    private val menuImpresaDAO: MenuSeccionesImpresaDAO
    private val favDAO: FavoritosDAO
    /**
     * This handle is kept as a field, unlike the main one, because deleteEdicionImpresa opens
     * transactions on it directly. The four print-edition DAOs share this same handle.
     */
    private val eiDB: SQLiteDatabase

    init {
        // The application context is used so the helpers keep no reference to a shorter-lived
        // context, such as an Activity passed in by the caller.
        val helper = SQLiteDatabaseHelper(context.applicationContext)
        // writableDatabase opens the file on the calling thread and first creates or upgrades it
        // if needed, so constructing this class does disk I/O.
        val db = helper.writableDatabase
        // The print edition lives in a separate database file with its own helper, so its tables
        // never share a transaction with the main database.
        eiDB = EISQLiteHelper(context.applicationContext).writableDatabase
        adconfigsDAO = AdConfigDAO(db, false)
        confDAO = ConfigsDAO(db)
        stylesDAO = StylesDAO(db)
        noticiasDAO = NoticiasDAO(db)
        seccionEIDAO = SeccionEdicionImpresaDAO(this.eiDB)
        paginaEIDAO = PaginaEdicionImpresaDAO(this.eiDB)
        articuloEIDAO = ArticulosEdicionImpresaDAO(this.eiDB)
        menuImpresaDAO = MenuSeccionesImpresaDAO(this.eiDB)
        favDAO = FavoritosDAO(db)
    }

    /**
     * Obtener valor de storage
     *
     * @param configName : Nombre del config a obtener
     * @return : valor del config
     */
    fun getConfig(configName: String): String {
        // The DAO's value is returned as is. Use the two-argument overload when an empty result
        // must be replaced by a fallback.
        return confDAO.getConfig(configName)
    }

    /**
     * Obtener valor de storage
     *
     * @param configName : Nombre del config a obtener
     * @param defValue   : Valor default para regresar
     * @return : valor del config
     */
    fun getConfig(configName: String, defValue: String): String {
        val config = confDAO.getConfig(configName)
        // An empty stored value counts as missing: a config saved as "" returns defValue, while
        // "0" is returned unchanged.
        return if (config.isNotEmpty()) config else defValue
    }

    /**
     * Obtener valor de storage menu derecho
     *
     * @return List<ItemMenuDerecho> : Configuracion menu derecho
     */
    val menuDerecho: List<ItemMenuDerecho>
        get() = confDAO.menuDerecho

    /**
     * Obtener id especifico de campos extra de comscore
     *
     * @param siteIndex ; index de Site en XML
     * @return String con id especifico de comscore
     */
    fun getCXSitesId(siteIndex: String): String {
        return confDAO.getCXSitesId(siteIndex)
    }

    /**
     * Obtener las plecas de la configuracion
     *
     * @return List<PlecaCineguia>
     */
    val plecasAplicacion: List<PlecaCineguia>
        get() = confDAO.plecasAplicacion

    /**
     * Obtener elementos del tutorial
     *
     * @return List<Tutorial>
     */
    val tutorial: List<Tutorial>
        get() = confDAO.tutorial

    /**
     * Obtener las redes sociales de la configuracion
     *
     * @return List<RedSocial>
     */
    val redesSociales: List<RedSocial>
        get() = confDAO.redesSociales

    /**
     * Guarda un config en DB
     *
     * @param configName : Nombre del config
     * @param value      : Valor del config
     * @param persist    : Valor persist del config
     * @return : true si se guarda correctamente, false si no.
     */
    fun saveConfig(configName: String?, value: Any?, persist: Boolean): Boolean {
        // The value is stored as the text from Kotlin's toString: 5 becomes "5", true becomes
        // "true", and a null value becomes the text "null".
        return confDAO.saveConfig(configName, value.toString(), persist)
    }

    /**
     * Guardar el container de configs en DB
     *
     * @param configsContainer : Lista de configs a guardar
     * @return : True si se guardaron correctamente, false si no.
     */
    fun saveConfigs(configsContainer: List<ContentValues>?): Boolean {
        return confDAO.saveConfigs(configsContainer)
    }

    /**
     * Verificar si la tabla adconfigs tiene datos
     *
     * @return True si tiene datos, false si no.
     */
    fun hasAdConfigs(): Boolean {
        return adconfigsDAO.hasAdConfigs()
    }

    /**
     * Guardar la configuracion de ads en DB
     *
     * @param adConfigs : Lista configuracion de ad
     * @return : True si se guardaron correctamente, false si no.
     */
    fun saveAdConfigs(adConfigs: List<AdConfig>): Boolean {
        return adconfigsDAO.saveAdConfigs(adConfigs)
    }

    /**
     * Guardar los adUnitIDs de una seccion
     *
     * @param adConfigs : List<AdConfig> con la configuracion de los ads de la seccion
     * @param seccion   : Seccion a guardar los ads
     */
    fun saveAdConfig(adConfigs: List<AdConfig>?, seccion: String) {
        // Per-section ad configs are stored through the news DAO, not the ad-config DAO, and
        // getAdConfigsSeccion reads them back from the same place.
        noticiasDAO.saveAdConfig(adConfigs, seccion)
    }

    /**
     * Obtener los adunitids para una seccion
     *
     * @param idSeccion : id de la seccion
     * @return List<AdConfig> : Lista con los ids de ads
     */
    fun getAdConfigsSeccion(idSeccion: String): List<AdConfig> {
        // Reads back the per-section ad configs written by saveAdConfig.
        return noticiasDAO.getAdConfigs(idSeccion)
    }

    /**
     * Obtener los adunitids para una posicion
     *
     * @param positionName : Posicion a obtener los ids
     * @return AdConfig : Objeto con los ids
     */
    fun getAdConfig(positionName: String): AdConfig {
        // Looks up by position name only. The overloads below add the edition id and further
        // filters.
        return adconfigsDAO.getConfig(positionName)
    }

    /**
     * Obtener los adunitids para una posicion en una edicion
     *
     * @param positionName : Posicion a obtener los ids
     * @param idApp        : id de la edicion
     * @return AdConfig : Objeto con los ids
     */
    fun getAdConfig(positionName: String, idApp: Int): AdConfig {
        // The DAO takes edition ids as text, so every edition-scoped overload converts idApp with
        // toString. For example, 3 is queried as "3".
        return adconfigsDAO.getConfig(positionName, idApp.toString())
    }

    /**
     * Obtener los adunitids para una posicion en una edicion
     *
     * @param arrNexusIndex : Posicion a obtener los ids
     * @param urlAd         : url del ad
     * @param adType        : tipo de ad
     * @param idApp         : id de la edicion
     * @return AdConfig : Objeto con los ids
     */
    fun getAdConfig(
        arrNexusIndex: Array<String>, urlAd: String?, adType: Int,
        idApp: Int,
    ): AdConfig {
        return adconfigsDAO.getConfig(
            arrNexusIndex, urlAd, adType, idApp.toString()
        )
    }

    /**
     * Obtener los adunitids para una posicion en una edicion
     *
     * @param arrNexusIndex : Posicion a obtener los ids
     * @param urlAd         : url del ad
     * @param adType        : tipo de ad
     * @param adBrowseOut   : tipo browseOut de ad
     * @param idApp         : id de la edicion
     * @return AdConfig : Objeto con los ids
     */
    fun getAdConfig(
        arrNexusIndex: Array<String>?, urlAd: String?, adType: Int,
        adBrowseOut: Int, idApp: Int,
    ): AdConfig {
        // Same lookup as the overload above, with the browse-out type as an extra filter. This
        // overload also accepts a null index array.
        return adconfigsDAO.getConfig(
            arrNexusIndex, urlAd, adType, adBrowseOut, idApp.toString()
        )
    }

    /**
     * Obtener los adunitids para una posicion en una edicion
     *
     * @param arrNexusIndex : Posicion a obtener los ids
     * @param urlAd         : url del ad
     * @param adType        : tipo de ad
     * @param idApp         : id de la edicion
     * @param name          : name field
     * @return AdConfig : Objeto con los ids
     */
    fun getAdConfig(
        arrNexusIndex: Array<String>, urlAd: String?, adType: Int,
        idApp: Int, name: String?,
    ): AdConfig {
        // Adds the name field as a further lookup criterion on top of index, URL, type and
        // edition.
        return adconfigsDAO.getConfig(
            arrNexusIndex, urlAd, adType, idApp.toString(), name
        )
    }

    /**
     * Obtener el AdConfig para una edicion
     *
     * @param adc   : AdConfig a buscar
     * @param idApp : id de la edicion
     * @return : AdConfig encontrado
     */
    fun getAdConfig(adc: AdConfig?, idApp: Int): AdConfig {
        // Uses an existing AdConfig as the search key, scoped to the given edition.
        return adconfigsDAO.getConfig(adc, idApp.toString())
    }

    /**
     * Guarda el timestamp de los ad config nexus
     *
     * @param adName    : Key del ad position
     * @param timestamp : Tiempo en long form
     * @return : True si se guardo, false si no.
     */
    fun saveAdConfigTimestamp(adName: String, timestamp: Long): Boolean {
        // Stores the timestamp under the ad position key through the ad-config DAO and returns the
        // DAO's success flag.
        return adconfigsDAO.saveTimestamp(adName, timestamp)
    }

    /**
     * Obtener lista de favoritos
     *
     * @return : List<ArticuloBase> : Lista de favoritos guardados
     */
    val favoritos: List<ArticuloBase>
        get() = favDAO.favoritos

    /**
     * Agregar un articulo a favoritos
     *
     * @return : boolean
     */
    @JvmOverloads
    fun addToFavoritos(mContext: Context, a: ArticuloBase, savePrime: Boolean = false): Boolean {
        // There are three outcomes. An article that is already saved shows the "already saved"
        // toast and returns false. A successful insert shows the "saved" toast and returns true. A
        // failed insert shows no toast and returns false. Through @JvmOverloads, Java callers also
        // get a two-argument form in which savePrime is false.
        if (favDAO.isFavorito(a)) {
            Utilities.showCustomToast(mContext.getString(R.string.msg_ya_guardado), Utils.LENGTH_SHORT, Utils.TOAST_CENTER, mContext)
        } else if (favDAO.addArticle(a, savePrime)) {
            Utilities.showCustomToast(
                mContext.getString(R.string.msg_articulo_guardado), Utils.LENGTH_SHORT,
                Utils.TOAST_CENTER, mContext
            )
            // Returning here skips the stats event below, so that event is never sent for a
            // successful save.
            return true
        }

        // This is reached only when the article was already a favorite or the insert failed. The
        // event code "23" is sent with the article's stats ids.
        Utils.sendInfostats(mContext, "23", a.infostatsIdfp, a.infostatsFechapub)
        return false
    }

    /**
     * Eliminar fotos de favoritos
     */
    fun eliminaFavoritosImagenes(mContext: Context?, lstUrlImg: List<String>) {
        // Only image files under the "favfiles/" folder of external storage are removed. The
        // favorite rows stay until eliminaFavoritos is called.
        Utils.deleteFiles(
            AppStorage.getExternalStoragePath(mContext) + "favfiles/",
            lstUrlImg
        )
    }

    /**
     * Eliminar articulo de favoritos
     *
     * @param id : id del articulo
     * @return : int
     */
    fun eliminaFavoritos(id: Int): Int {
        // Returns the DAO's integer result unchanged.
        return favDAO.removeArticle(id)
    }

    /**
     * Eliminar TODOS los favoritos
     *
     * @return : int
     */
    fun eliminaFavoritos(): Int {
        // Removes every favorite row. Image files are not touched here; see
        // eliminaFavoritosImagenes.
        return favDAO.removeAll()
    }

    /**
     * Guardar el catalogo de Defaults DFP
     *
     * @param lstDefKeys    : Llaves fijas nexus
     * @param lstPlacements : Llaves dinamicas
     * @param idApp         : id de la edicion a guardar
     * @return : TRUE si todo quedo guardado
     */
    fun saveNexusCatalog(
        lstDefKeys: List<Keyword>,
        lstPlacements: List<Placement>, idApp: String?,
    ): Boolean {
        // Fixed keywords and dynamic placements are written together for one edition id, and the
        // DAO's result is returned.
        return adconfigsDAO.saveNexusCatalog(lstDefKeys, lstPlacements, idApp)
    }

    /**
     * Verificar si hay configs de DFP
     *
     * @return : True si hay placements, false si no.
     */
    fun hasPlacements(): Boolean {
        return adconfigsDAO.hasPlacements()
    }

    /**
     * Obtener mensajes de inicio
     *
     * @return List<MensajeInicio>
     */
    val mensajes: List<MensajeInicio>
        get() = confDAO.mensajes

    /**
     * Guardar los estilos
     *
     * @param styles : Lista de estilos a guardar
     * @return : TRUE si se guardaron correctamente, false si no.
     */
    fun saveStyles(styles: List<Style>): Boolean {
        return stylesDAO.saveStyles(styles)
    }

    /**
     * Obtener los estilos
     *
     * @param columnCount : numero de columnas
     * @return : Map<String, Style> Mapa con los estilos encontrados
     */
    fun getStyles(columnCount: Int): Map<String, Style> {
        // The column count is passed to the DAO, which picks the styles for it. The returned map
        // is keyed by text.
        return stylesDAO.getStyleList(columnCount)
    }

    /**
     * Verificar si la tabla de estilos contiene estilos
     *
     * @return : True si tiene estilos, false si no.
     */
    fun hasStyles(): Boolean {
        return stylesDAO.hasStyles()
    }

    /**
     * Obtener la lista de articulos de una seccion
     *
     * @param idSeccion : Id de la seccion a obtener
     * @return : List<ArticuloBase> : Lista de articulos guardados
     */
    fun getArticulos(idSeccion: Int): List<ArticuloBase> {
        return noticiasDAO.getArticulos(idSeccion)
    }

    fun getArticulo(idArticle: Int): ArticuloBase? {
        val articulos = noticiasDAO.getArticulo(idArticle)
        // The DAO returns a list for the id. A null or empty list yields null; otherwise the first
        // element is returned and any further matches are ignored.
        return if (Utils.isNullorEmptyList(articulos)) null else articulos[0]
    }

    /**
     * Obtener la lista de articulos de una seccion
     *
     * @param idSeccion   : Id de la seccion a obtener
     * @param maxElements : Numero de articulos a obtener
     * @return : List<ArticuloBase> : Lista de articulos guardados
     */
    fun getArticulos(idSeccion: Int, maxElements: Int): MutableList<ArticuloBase> {
        // maxElements is handed to the DAO as the cap on how many articles come back.
        return noticiasDAO.getArticulos(idSeccion, maxElements)
    }

    fun getPrime(newsId: Int, productId: Int): List<MediaElement> {
        return noticiasDAO.getPrime(newsId, productId) ?: emptyList()
    }

    fun upgradePrime() {
        noticiasDAO.upgradePrime()
    }

    fun getArtsSeccionWidget(idSeccion: Int): List<WidgetArticle> {
        return noticiasDAO.getArtsSeccionWidget(idSeccion)
    }

    fun getArtSeccionByIdWidget(idSeccion: Int, idArticulo: Int): ArticuloBase? {
        return noticiasDAO.getArtSeccionByIdWidget(idSeccion, idArticulo)
    }

    /**
     * Guardar la lista de articulos de una seccion
     *
     * @param articulos : Lista de articulos a guardar
     * @param idSeccion : id de la seccion a guardar
     * @return : true si se guardaron correctamente, false si no
     */
    fun saveArticles(articulos: List<ArticuloBase>, idSeccion: Int): Boolean {
        return noticiasDAO.saveArticles(articulos, idSeccion)
    }

    /**
     * Guardar la lista de articulos de una seccion sin notificaciones
     *
     * @param articulos : Lista de articulos a guardar
     * @param idSeccion : id de la seccion a guardar
     * @return : true si se guardaron correctamente, false si no
     */
    fun saveArticlesNT(articulos: List<ArticuloBase>, idSeccion: Int): Boolean {
        // Takes the same inputs as saveArticles but routes them to the DAO's saveArticlesNT
        // method.
        return noticiasDAO.saveArticlesNT(articulos, idSeccion)
    }

    /**
     * Guardar un articulo
     *
     * @param articulo : articulo a guardar
     * @param idSeccion : id de la seccion a guardar
     * @return : true si se guardo correctamente, false si no
     */
    fun saveArticle(articulo: ArticuloBase, idSeccion: Int? = null): Boolean {
        // The null default for idSeccion is a Kotlin default only. Without @JvmOverloads, Java
        // callers must pass both arguments.
        return noticiasDAO.saveArticle(articulo, idSeccion)
    }

    /**
     * Obtener los articulos de portada interactiva
     *
     * @return : List<ArticuloBase>
     */
    val portadaInteractiva: List<ArticuloBase>
        get() = noticiasDAO.getPortadaInteractiva()

    /**
     * Obtener audios de la DB
     *
     * @param idSeccion : id de la seccion
     * @return : List<ArticuloAudio>
     */
    fun getAudios(idSeccion: Int): List<ArticuloAudio> {
        return noticiasDAO.getAudios(idSeccion)
    }

    /**
     * Actualizar el valor de timestamp seccion
     *
     * @param idSeccion : id de la seccion a guardar
     * @param timestamp : Long con el valor de timestamp
     * @return : True si se actualizo correctamente, false si no.
     */
    fun updateSeccionTimestamp(idSeccion: Int, timestamp: Long): Boolean {
        return noticiasDAO.updateSeccionTimestamp(idSeccion, timestamp)
    }

    /**
     * Obtener el id para una seccion a partir del nombre
     *
     * @param nombreSeccion : nombre de la seccion
     * @return : id de la seccion
     */
    fun getIdOfSeccion(nombreSeccion: String): Int {
        // This lookup runs through the print-edition menu DAO on eiDB, not the main sections, so
        // names resolve against the print edition's menu tables.
        return menuImpresaDAO.getIdOfSeccion(nombreSeccion)
    }

    /**
     * Guardar una seccion
     *
     * @param seccion : seccion a guardar
     * @return : True si se guardo correctamente o false si no.
     */
    fun saveSeccion(seccion: Seccion): Boolean {
        return noticiasDAO.saveSeccion(seccion)
    }

    /**
     * Guardar una seccion y los datos de su header
     *
     * @param seccion : seccion a guardar; con null no se guarda nada
     * @param header  : header de la seccion, si lo hay
     */
    fun saveSectionIntoDatabase(seccion: Seccion?, header: Header?) {
        if (seccion == null) return
        noticiasDAO.saveSeccion(seccion)
        header?.let { noticiasDAO.addHeaderValuesSeccion(seccion.id, it) }
    }

    /**
     * Guardar las secciones
     *
     * @param lstSecciones : Lista de secciones a guardar
     * @return : Boolean
     */
    fun saveSecciones(lstSecciones: List<Seccion>): Boolean {
        // A null or empty list returns false before the database is touched, so an empty input
        // never wipes the stored sections.
        if (!Utilities.isNullorEmptyList(lstSecciones)) {
            // The old list is captured before saving, because a snapshot taken after the save
            // would already include the new sections. toMutableList gives a separate list, so
            // removing items below does not change the DAO's result.
            val seccionesOld = noticiasDAO.getSecciones().toMutableList()

            // Stale sections are pruned only after the new ones save successfully. If the save
            // fails, nothing is deleted and false is returned.
            if (noticiasDAO.saveSecciones(lstSecciones)) {
                // Every old section whose id appears in the new list is dropped from the copy,
                // leaving only sections the new list no longer contains. For example, old ids 1,
                // 2, 3 and new ids 2, 3, 4 leave [1].
                for (seccion in lstSecciones) {
                    val seccionDelete = findSeccionById(seccionesOld, seccion.id)

                    if (seccionDelete != null) {
                        seccionesOld.remove(seccionDelete)
                    }
                }

                // In the example above, section 1 is deleted. If every old id reappears, the copy
                // is empty and no delete runs.
                if (!Utilities.isNullorEmptyList(seccionesOld)) {
                    // Borrar las secciones que ya no vienen en la lista nueva
                    noticiasDAO.deleteSections(seccionesOld)
                }

                // true reflects only the successful save; the result of the deletion is not
                // checked.
                return true
            }
        }

        return false
    }

    /**
     * Obtener la lista de secciones
     *
     * @return : List<Seccion> : Lista de secciones guardadas
     */
    fun getSecciones(): List<Seccion> {
        // Each call reads from the DAO again; nothing is cached in this class.
        return noticiasDAO.getSecciones()
    }

    /**
     * Obtener el chksum de todas las secciones
     *
     * @return : HashMap<Integer, String> : checksum por id de seccion
     */
    fun getChecksumSecciones(): HashMap<Int, String> {
        // Keys are section ids and values are their stored checksums.
        return noticiasDAO.getChecksumSecciones()
    }

    /**
     * Obtener la lista de secciones de busqueda
     *
     * @return : List<Seccion> : Lista de secciones guardadas
     */
    fun getSeccionesBusqueda(): List<Seccion> {
        return noticiasDAO.getSeccionesBusqueda()
    }

    /**
     * Obtener la lista de secciones de alertas
     *
     * @return : List<SeccionLite> : Lista de secciones guardadas
     */
    fun getSeccionesAlertas(): List<SeccionLite> {
        return noticiasDAO.getSeccionesAlertas()
    }

    /**
     * Obtener la lista de programas radio
     *
     * @return : List<Seccion> : Lista de secciones programas radio
     */
    fun getProgramasRiel(): List<Seccion> {
        return noticiasDAO.getProgramasRiel()
    }

    /**
     * Obtener la seccion ligera con el id de la seccion
     *
     * @param idSeccion : seccion a obtener
     * @return SeccionLite
     */
    fun getSeccionLite(idSeccion: Int): SeccionLite? {
        return noticiasDAO.getSeccionLite(idSeccion)
    }

    /**
     * Obtener el primer id de seccion valido para un modulo
     *
     * @param idModulo : modulo a buscar
     * @return Seccion id
     */
    fun getFirstIdSeccion(idModulo: Int): Int {
        return noticiasDAO.getFirstIdSeccion(idModulo)
    }

    /**
     * Obtener la lista ligera de secciones
     *
     * @param typeCateg      : Tipo de categoria a obtener
     * @param removePortada  : Si se debe quitar la portada de la lista
     * @param withEI         : Si se incluye edicion impresa
     * @return : List<SeccionLite> : Lista de secciones
     */
    fun getSeccionesLite(
        typeCateg: Int, removePortada: Boolean,
        withEI: Boolean,
    ): List<SeccionLite> {
        // All three flags are passed straight to the DAO, which does the filtering.
        return noticiasDAO.getSeccionesLite(typeCateg, removePortada, withEI)
    }

    /**
     * Obtener la seccion
     *
     * @param idSeccion : id de la seccion a recuperar
     * @return : Seccion
     */
    fun getSeccion(idSeccion: Int): Seccion? {
        return noticiasDAO.getSeccion(idSeccion)
    }

    fun getSeccionInfostats(idSeccion: Int): Seccion {
        return noticiasDAO.getSeccionInfostats(idSeccion)
    }

    /**
     * Obtener la seccion
     *
     * @param nombreSeccion : nombre de la seccion a recuperar
     * @return : Seccion
     */
    fun getSeccion(nombreSeccion: String): Seccion {
        return noticiasDAO.getSeccion(nombreSeccion)
    }

    /**
     * Agregar datos de infostat III a la seccion
     *
     * @param idSeccion : Id de la seccion a editar
     * @param is3        : Datos infostat III
     * @param header    : Infostat II
     * @return : Boolean
     */
    fun addIS3ValuesSeccion(idSeccion: Int, is3: Infostats3, header: Header): Boolean {
        // Only the module id, stats id and publication date from is3, plus the canonical URL from
        // header, are stored. addHeaderValuesSeccion below passes the whole header instead.
        return noticiasDAO.addIS3ValuesSeccion(idSeccion, is3.idMod, is3.idFp, is3.fechaPub, header.urlCanonica)
    }

    /**
     * Guardar info en seccion por header.body
     *
     * @param idSeccion : Seccion a actualizar
     * @param header : Header con info a guardar
     */
    fun addHeaderValuesSeccion(idSeccion: Int, header: Header) {
        noticiasDAO.addHeaderValuesSeccion(idSeccion, header)
    }

    /**
     * Guardar la lista de categorias de secciones
     *
     * @param lstCs : List<CategoriaSeccion> a guardar
     * @return : Boolean true si se guardo
     */
    fun saveCategoriasSeccion(lstCs: List<CategoriaSeccion>): Boolean {
        // Order is rebuilt from list position before saving, overwriting any orden already set:
        // [A, B, C] gets 0, 1, 2. The caller's objects are changed in place.
        var i = 0
        for (cs in lstCs) {
            cs.orden = i++
        }
        return noticiasDAO.saveCategoriasSeccion(lstCs)
    }

    /**
     * Obtener la lista de categorias de secciones
     *
     * @param type : Tipo de categoria a obtener
     * @return : List<CategoriaSeccion> : Lista de secciones para el menu
     */
    fun getListCategoriaSeccion(type: Int): List<CategoriaSeccion> {
        return noticiasDAO.getListCategoriaSeccion(type)
    }

    /**
     * Obtener la lista de categorias de secciones
     *
     * @param type      : Tipo de categoria a obtener
     * @param idPortada : id de la portada seleccionada para edicion impresa
     * @return : List<CategoriaSeccion> : Lista de secciones para el menu
     */
    fun getListCategoriaSeccion(type: Int, idPortada: Int): List<CategoriaSeccion> {
        return noticiasDAO.getListCategoriaSeccion(type, idPortada)
    }

    /**
     * Obtener la lista ligera de categorias de secciones
     *
     * @param type      : Tipo de categoria a obtener
     * @param idPortada : id de la portada seleccionada para edicion impresa
     * @return : List<CategoriaSeccion> : Lista de secciones para el menu
     */
    fun getListCategoriaSeccionLite(type: Int, idPortada: Int): List<CategoriaSeccion> {
        return noticiasDAO.getListCategoriaSeccionLite(type, idPortada)
    }

    /**
     * Obtener el checksum de una seccion
     *
     * @param idSeccion : id de la seccion a consultar
     * @return : String que contiene el checksum
     */
    fun getCheckSum(idSeccion: Int): String {
        return noticiasDAO.getCheckSum(idSeccion) ?: ""
    }

    /**
     * Obtener el urlCanonica de una seccion
     *
     * @param idSeccion : id de la seccion a consultar
     * @return : String que contiene la urlCanonica
     */
    fun getUrlCanonica(idSeccion: Int): String {
        return noticiasDAO.getUrlCanonica(idSeccion) ?: ""
    }

    /**
     * Cambiar el valor del checksum de una seccion
     *
     * @param idSeccion : id de la seccion a consultar
     * @param checksum  : String con el nuevo valor del checksum
     */
    fun updateChecksum(idSeccion: Int, checksum: String?) {
        checksum?.let {
            // A null checksum skips the update entirely and keeps the old value. An empty string
            // is still written.
            noticiasDAO.updateChecksum(idSeccion, checksum)
        }
    }

    /**
     * Cambiar el valor del checksum individual de una seccion
     *
     * @param idSeccion          : id de la seccion a consultar
     * @param checksumIndividual : String con el nuevo valor del checkSum
     */
    fun updateChecksumIndividual(idSeccion: Int, checksumIndividual: String) {
        // There is no null handling here because the parameter type is non-null, so every call
        // writes the value.
        noticiasDAO.updateChecksumIndividual(idSeccion, checksumIndividual)
    }

    /**
     * Obtener el numero de articulos guardados
     *
     * @param idSeccion : Seccion id
     * @return : int
     */
    fun getArticleCount(idSeccion: Int): Int {
        return noticiasDAO.getArticleCount(idSeccion)
    }

    /**
     * obtener la seccion de una noticia a traves de su id
     *
     * @param idNews : id de la noticia
     * @return String con la seccion
     */
    fun getSectionByNewsId(idNews: Int): String {
        return noticiasDAO.getSectionByNewsId(idNews) ?: ""
    }

    /**
     * Buscar la seccion por id
     *
     * @param secciones : List de secciones a recorrer
     * @param id       : Seccion id a buscar
     * @return : Seccion
     */
    private fun findSeccionById(secciones: List<Seccion>, id: Int): Seccion? {
        // A linear scan returns the first section with a matching id, or null when none match.
        // saveSecciones calls it once per new section, so the cost grows with the old list size
        // times the new list size.
        for (seccion in secciones) {
            if (seccion.id == id) {
                return seccion
            }
        }

        return null
    }

    fun deleteEdicionImpresa(isToday: Boolean): Boolean {
        // The three deletes run in one transaction on the print-edition database, so sections,
        // pages and articles are removed together or not at all.
        eiDB.beginTransaction()
        try {
            // All three DAOs get the same isToday flag, so they act on the same edition set.
            seccionEIDAO.deleteSecciones(isToday)

            paginaEIDAO.deletePaginas(isToday)

            articuloEIDAO.deleteArticulos(isToday)

            // Success is marked only after the last delete. An exception in any of the three
            // leaves the transaction unmarked, and endTransaction then rolls all three back.
            eiDB.setTransactionSuccessful()
        } catch (e: Exception) {
            Log.e("DBM", "Ex deleting impresa " + e.message)
            // The finally block still runs before this return, so the transaction is always ended
            // even on failure.
            return false
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached; otherwise it
            // rolls back.
            eiDB.endTransaction()
        }

        return true
    }

    fun getPaginasCount(isToday: Boolean): Int {
        // The page count comes from the section DAO, not the page DAO.
        return seccionEIDAO.getPaginasCount(isToday)
    }

    fun getListCategoriaSeccionEI(fechaEdicionFormateada: String, isToday: Boolean): List<CategoriaSeccion> {
        // The formatted edition date is passed through as is; this class does no formatting.
        return menuImpresaDAO.getMenu(fechaEdicionFormateada, isToday)
    }

    fun saveMenuImpresa(secciones: List<ImpresaSeccion>) {
        menuImpresaDAO.saveMenu(secciones)
    }

    fun getSeccionEI(idSeccion: String, isToday: Boolean): ImpresaSeccion {
        return seccionEIDAO.getSeccion(idSeccion, isToday)
    }

    fun getSeccionesIds(idPublicacion: Int, isToday: Boolean): Array<String> {
        // Returns the ids of one publication's sections as text, from the section DAO.
        return seccionEIDAO.getSeccionesIds(idPublicacion, isToday)
    }

    fun getSeccionesSinPaginas(isToday: Boolean): List<ImpresaSeccion> {
        return seccionEIDAO.getSeccionesSinPaginas(isToday)
    }

    fun getPaginasEIPorSeccion(idSeccion: String, isToday: Boolean): List<ImpresaPagina> {
        return paginaEIDAO.obtenerPaginasPorSeccion(idSeccion, isToday)
    }

    fun saveArticulosEI(articulos: List<ImpresaArticulo>, isToday: Boolean): Boolean {
        // Unlike deleteEdicionImpresa, this class opens no transaction around the article, section
        // and page saves, so each call stands on its own.
        return articuloEIDAO.saveArticulos(articulos, isToday)
    }

    fun saveSeccionesEI(secciones: List<ImpresaSeccion>, isToday: Boolean): Boolean {
        return seccionEIDAO.saveSecciones(secciones, isToday)
    }

    fun saveAllPages(secciones: List<ImpresaSeccion>, isToday: Boolean): Boolean {
        // Pages for all the given sections are saved in a single DAO call.
        return paginaEIDAO.saveAllPages(secciones, isToday)
    }


    companion object {
        private val TAG: String = DataBaseManager::class.java.simpleName

        /**
         * La instancia compartida de la aplicacion, la misma que Utils.getDataManager.
         */
        @JvmStatic
        fun getInstance(ctx: Context): DataBaseManager = Utils.getDataManager(ctx)
    }
}
