/*
 * Shared base for the front-page RecyclerView adapters: it holds the article list, theme colors,
 * image sizes and overscroll settings, and offers null-tolerant view helpers that subclasses use
 * while binding rows. A subclass must call init first, because init loads colors, sizes and config
 * values and builds the click listener handed to riel adapters. A subclass fills lstArticulos
 * through swapData and may then call insertHeader, addOverscrolls and setStyles. Later,
 * fetchCxData replaces personalized slots in place through fetchInfoFromWsNoticias, which
 * refreshes rows using the subclass's findRecyclerIndexByListIndex. loadRielFromDb drains the
 * queued ids in lstIds on an IO coroutine and gives each riel's articles to its RielAdapter on the
 * main thread.
 */
package com.tallevel.noticiasplay.portadas.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import coil.Coil
import coil.request.ImageRequest
import com.tallevel.grdroid.cierre.CierreApp
import com.tallevel.grdroid.cxense.CxWidgetContainer
import com.tallevel.grdroid.infostats.InfoStatsPersonalize
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.net.JsonDownloader
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.grdroid.widgets_personalize.Item
import com.tallevel.grdroid.widgets_personalize.PersonalizeApi
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.adapters.RielAdapter
import com.tallevel.noticiasplay.articles.data.Anuncio
import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.articles.data.ArticuloAir
import com.tallevel.noticiasplay.articles.data.ArticuloAudio
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloHeader
import com.tallevel.noticiasplay.articles.data.ArticuloOpinion
import com.tallevel.noticiasplay.articles.data.ArticuloPersonalize
import com.tallevel.noticiasplay.articles.data.ArticuloVideo
import com.tallevel.noticiasplay.articles.data.ArticuloWeb
import com.tallevel.noticiasplay.articles.data.Galeria
import com.tallevel.noticiasplay.articles.data.parser.WsNoticiasParser
import com.tallevel.noticiasplay.objects.Header
import com.tallevel.noticiasplay.objects.Style
import com.tallevel.noticiasplay.portadas.domain.AdapterConfig
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Utils
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Clase base para los adaptadores de RecyclerView de portadas.
 * Declara variables, funciones y propiedades donde hay codigo que es comun entre dos o mas adaptadores.
 */
abstract class PortadaAdapter<HOLDER : RecyclerView.ViewHolder>(
    private val personalizeApi: PersonalizeApi?,
    val infoStatsPersonalize: InfoStatsPersonalize?,
    val config: AdapterConfig) : RecyclerView.Adapter<HOLDER>(){

    /**
     * The TYPE_ codes double as style ids stored in hubInfo, and getStyleName maps some of them to
     * the STYLE_ keys used to look up styles.
     */
    companion object{
        const val TAG = "PortadaAdapter"
        const val TYPE_AIR = 1 //Overscroll
        const val TYPE_HEADER = 10
        const val TYPE_LIST = 30
        const val TYPE_CXENSE = 40
        const val TYPE_HEADER_OPINION = 12
        const val TYPE_INCLUDE = 150
        const val TYPE_PRINCIPAL = 100
        const val TYPE_PRINCIPAL_LARGE = 101
        const val TYPE_SECUNDARIA_CARTON = 122
        const val TYPE_SECUNDARIA = 120
        const val TYPE_OPINION = 130
        const val TYPE_OPINION_PORTADA = 134
        const val TYPE_FOTONOTA = 110
        const val TYPE_RIEL = 140
        const val TYPE_RIEL_CXENSE = 143
        const val TYPE_VIDEO_TV = 180
        const val TYPE_VIDEO_TV_PROGRAMA = 170
        const val TYPE_VIDEO_TV_PRINCIPAL = 160
        const val TYPE_COMPOUND = 255
        const val TYPE_BREAKING = 190
        const val TYPE_BREAKING_MOURNFUL = 191

        /**
         * These are keys into the style map the data manager returns for a column count, and
         * setStyles looks items up by them.
         */
        const val STYLE_PRINCIPAL = "principal"
        const val STYLE_SECUNDARIA = "secundaria"
        const val STYLE_OPINION = "opinion"
        const val STYLE_FOTONOTA = "fotonota"
        const val STYLE_RIEL = "riel"
        const val STYLE_VIDEOTV = "videotv"
        const val STYLE_VIDEOTVPRINCIPAL = "videotvprincipal"
        const val STYLE_VIDEOTVPROGRAMA = "videotvprograma"
        const val STYLE_INCLUDE = "include"

        const val TAG_CIRCLE_IMAGE = "circleImage"

        /**
         * This is the minimum text size in dip when config gives no floor; setText raises a
         * smaller style size to this value.
         */
        private const val FONT_FLOOR_DEFAULT = 16
        private const val DEF_RPV_ENABLED = "0"
        private const val DEF_RPV_MAX_ITEMS = 5
        /**
         * This is converted to pixels into borderSize by init.
         */
        const val BORDER_THICKNESS_DP = 2

        /**
         * This list of ad keys already shown lives in the companion object, so every adapter
         * instance shares it. Nothing here removes entries, so a recorded key keeps blocking that
         * ad.
         */
        val adsShowed:MutableList<String> = mutableListOf()
    }

    protected var fontFloor = 0

    /**
     * This id is part of the key built in shouldShowAd, so the same ad slot is counted separately
     * for each section.
     */
    protected var idSeccion = 0

    /**
     * Items appear in list order, including the air and header items added by addOverscrolls and
     * insertHeader. The list is null until a subclass assigns it, and most methods here
     * dereference it with !!, so they must not run before that.
     */
    protected var lstArticulos: MutableList<ArticuloBase>? = null

    protected var _nightMode = false

    //Color variables
    protected var colorHubLight = 0
    /**
     * These light and dark pairs are filled by init, and the getters below pick one according to
     * _nightMode.
     */
    protected var colorHubDark = 0
    protected var colorVeilLight = 0
    protected var colorVeilDark = 0
    protected var colorTitleLight = 0
    protected var colorTitleDark = 0
    protected var colorSummaryLight = 0
    protected var colorSummaryDark = 0
    protected var colorBreakingYellow = 0

    //Image sizes
    protected var downloadImageWidth = 0
    /**
     * This is the target size for single-cell images; init sets the height to 0.66 of the width,
     * so a width of 600 gives a height of 396.
     */
    protected var downloadImageHeight = 0
    protected var borderSize = 0

    protected var resizeIcons = false

    /**
     * This is read once in init and is not refreshed afterwards.
     */
    protected var existeSuscripcion = false

    //rielPortadaVideo
    private var rielPortadaVideoEnabled:Boolean = true
    /**
     * This caps the number of articles fetched for each riel in loadRielFromDb; it is 5 unless
     * config sets another value.
     */
    private var rpvMaxItems = DEF_RPV_MAX_ITEMS

    /**
     * This is the group id from resources that is substituted into the WS Noticias url; the !! in
     * fetchInfoFromWsNoticias throws if init has not set it.
     */
    private var idApp: String? = null

    /**
     * This queue holds riel ids waiting to be loaded, and loadRielFromDb reads and trims it from
     * an IO thread.
     */
    private var lstIds: MutableList<Int>? = CopyOnWriteArrayList<Int>()
    /**
     * Riel adapters are keyed by riel id, and loadRielFromDb delivers data only for ids present
     * here; release sets this map to null.
     */
    @get:VisibleForTesting
    internal var hashAdapters: HashMap<Int, RielAdapter>? = HashMap()

    /**
     * This is true while the loadRielFromDb coroutine is draining the id queue.
     */
    private var isLoading = false
    var onShouldRecreateActivity : (shouldRecreate:Boolean) -> Unit = {}
    protected var onItemClickListener: RielAdapter.OnItemClickListener? = null

    /**
     * This is the action bar height in pixels, read in init, and it is also the starting value of
     * topOverScroll.
     */
    var toolBarH = 0
    protected var showTopOverscroll = false
    /**
     * This is the index of the first item that is neither air (tipo 100) nor tipo 5, as found by
     * addOverscrolls.
     */
    var maxIndexToAddToolbarOverscroll = 0
    protected var topOverScroll = 0

    /**
     * The height and color are kept so addOverscrolls can build the trailing air item with them.
     */
    private var bottomOverscroll = 0
    private var botOverscrollColor = 0

    /**
     * The height and color are kept so addOverscrolls can build the leading air item with them.
     */
    private var topOverscroll = 0
    private var topOverscrollColor = 0

    /** Indica si el adaptador se utiliza en modo lectura */
    protected var _readerMode:Boolean = false

    /**
     * This only stores the flag; rows already bound keep their colors until they are rebound,
     * because nothing is notified here.
     */
    fun setNightMode(nightMode: Boolean) {
        _nightMode = nightMode
    }

    /**
     * This stores the values and, if the list has items, updates the last list item and notifies
     * the last adapter position. setOverscroll changes the item only if its tipo is 100, so the
     * call has an effect only when the last item is air, as it is after addOverscrolls.
     */
    fun setBottomOverscroll(px:Int, color: Int){
        bottomOverscroll = px
        botOverscrollColor = color

        if (!Utilities.isNullorEmptyList(lstArticulos))
            setOverscroll(lstArticulos!!.size -1, itemCount-1, bottomOverscroll,color)
    }

    fun setTopOverscroll(px:Int, color: Int){
        // The top air only grows, or is reset with 0. For example, with a current value of 56, a
        // call with 40 is ignored, 80 is applied and 0 clears it.
        if (px > topOverscroll || px == 0) {
            topOverscroll = px
            topOverscrollColor = color

            if (!Utilities.isNullorEmptyList(lstArticulos))
                setOverscroll(0, 0, topOverscroll,color)
        }
    }

    fun setReaderMode(readerMode:Boolean) {
        this._readerMode = readerMode
    }

    /**
     * This updates an air item in place and redraws its row. The list index and the adapter index
     * are passed separately so that callers can give each one. Items whose tipo is not 100 are
     * left unchanged.
     */
    private fun setOverscroll(index: Int, adapterIndex: Int, px:Int, color:Int){
        if (lstArticulos!![index].tipo == 100) {
            val air = lstArticulos!![index] as ArticuloAir
            air.height = px
            air.color = color
            notifyItemChanged(adapterIndex)
        }
    }

    fun hasData(): Boolean{
        return !Utilities.isNullorEmptyList(lstArticulos)
    }

    /**
     * This clears the riel adapter map and the id queue and sets both to null. Afterwards the !!
     * in release, getNextId and loadRielFromDb would throw, so it must be called only once, after
     * loading is done.
     */
    open fun release(){
        hashAdapters!!.clear()
        hashAdapters = null
        lstIds!!.clear()
        lstIds = null
    }

    /**
     * Subclasses must call this before binding, since it resolves theme colors, image sizes,
     * config values with their defaults and the shared riel click listener.
     */
    protected fun init(ctx: Context) {
        setHasStableIds(false)
        val res = ctx.resources
        colorHubDark = ResourcesCompat.getColor(res,R.color.black,null)
        colorHubLight = ResourcesCompat.getColor(res, R.color.white, null)
        colorVeilDark = ResourcesCompat.getColor(res, R.color.hub_veil_dark, null)
        colorVeilLight = ResourcesCompat.getColor(res, R.color.hub_veil_light, null)
        colorTitleDark = ResourcesCompat.getColor(res, R.color.txt_primary_dark, null)
        colorTitleLight = ResourcesCompat.getColor(res, R.color.txt_primary_light, null)
        colorSummaryDark = ResourcesCompat.getColor(res, R.color.txt_secondary_dark, null)
        colorSummaryLight = ResourcesCompat.getColor(res, R.color.txt_secondary_light, null)
        colorBreakingYellow = ResourcesCompat.getColor(res, R.color.breaking_accent, null)

        downloadImageWidth = Utils.getDownloadImageWidth(Utils.IMAGE_SIZE_HUB, ctx)
        downloadImageHeight = (downloadImageWidth * 0.66f).toInt()
        borderSize = Utils.dpToPx(BORDER_THICKNESS_DP.toDouble(), ctx)
        // Each config value falls back to its default when it is null.
        fontFloor = config.fontFloor ?: FONT_FLOOR_DEFAULT
        rielPortadaVideoEnabled = config.rielPortadaVideoEnabled ?: true
        rpvMaxItems = config.rpvMaxItems ?: DEF_RPV_MAX_ITEMS
        existeSuscripcion = CierreApp.existeSubscripcion(ctx)
        toolBarH = ctx.resources.getDimension(R.dimen.actionbar_size).toInt()
        topOverScroll = toolBarH
        showTopOverscroll = config.showTopOverscroll
        idApp = ctx.getString(R.string.idgrupo)
        // On a riel item click, this sends the click hit when the item has a click url, then opens
        // the clicked article, passing the whole riel list and the section id.
        onItemClickListener = RielAdapter.OnItemClickListener { context, lstArticulos, index, idSeccio ->

            val infoHitAd = lstArticulos?.get(index)
            if (infoHitAd != null && infoHitAd.clickHitUrl != null)
                infoStatsPersonalize?.sendClickHit(infoHitAd.clickUrlMethod,
                    infoHitAd.clickHitUrl!!)

            if (lstArticulos != null) {
                //region [FILTRADO DE ARTICULOS]

                val lstArticulosInfosat = lstArticulos.filter { it.infostatsIdfp?.contains("CMS") == true }.filter { it.infostatsIdfp?.contains("CMS_202") == false }
                //endregion

                Utils.open(context!!, lstArticulos.get(index), lstArticulos, idSeccio)
            }
        }
    }

    /**
     * Inserta un [ArticuloHeader] al inicio de la lista [lstArticulos].
     * @param objHeader Información del header. Si su propiedad bkgUrl es nula o vacia ignora la información.
     * @return true si fue insertado el header correctamente. De lo contrario false.
     */
    protected fun insertHeader(objHeader: Header?):Boolean {
        var result = false

        if (objHeader != null && !Utilities.isNullorEmpty(objHeader.bkgUrl)) {
            val hdr = ArticuloHeader(objHeader)
            // Inserting at 0 shifts every index by one, so the header must be inserted before
            // addOverscrolls; otherwise it would land ahead of the top air item.
            lstArticulos!!.add(0, hdr)
            result = true
        }
        return result
    }

    /**
     * Toma la información de la lista  y la utiliza para setear la data de todo el Adapter
     * @param lstArticulos  Coleccion de elementos a incluir en el adaptador
     * @param header Elemento Monetizable que sirve de cabecera de la portada.
     */
    abstract fun swapData(lstArticulos: List<ArticuloBase>, header: Header?)

    /**
     * Añade articulos para que se pueda salir fuera de los limites y se pueda navegar por encima del primero y despues del ultimo objeto.
     */
    fun addOverscrolls(){
        // The top air goes at index 0 and the bottom air at the end, using the stored heights and
        // colors, so setTopOverscroll and setBottomOverscroll find them at the first and last
        // positions.
        lstArticulos!!.add(0, ArticuloAir(topOverscroll, topOverscrollColor))
        lstArticulos!!.add(ArticuloAir(bottomOverscroll, botOverscrollColor))

        //Busca el indice de articulo donde debe añadir overscroll para la appbarlayout
        var i = 0
        // The loop skips leading items of tipo 100 or 5; for tipos [100, 5, 1, ...] the result is
        // 2. If every item is skipped, the previous value stays.
        while (i < lstArticulos!!.size) {
            val tipo =  lstArticulos!![i].tipo

            if (tipo != 100 && tipo != 5) {
                maxIndexToAddToolbarOverscroll = i
                break
            }
            i++
        }
    }

    protected fun setTag(v: View?, tag: Any?){
        v?.tag = tag
    }
    protected fun setOnClickListener(v: View?, ocListener: View.OnClickListener?){
        v?.setOnClickListener( ocListener)
    }
    /**
     * Null or empty text hides the view and sets its padding to zero, while other text shows it;
     * this method does not put back padding it removed.
     */
    protected fun setText(txtView: TextView?, txt:String?){
        if(txtView != null ) {
            if( txt?.isEmpty() == false) {
                txtView.visibility = View.VISIBLE
                txtView.text = txt
            }else{
                txtView.setPadding(0, 0, 0, 0)
                txtView.visibility = View.GONE
            }
        }
    }
    /**
     * Each part is applied only when it is non-empty, so a missing value keeps the view's current
     * text or color. Color.parseColor throws IllegalArgumentException on a string it cannot parse.
     */
    protected fun setText(textView: TextView?, txt: String?, txtColor: String?, bkgColor: String?){
        if(textView != null){
            if(!Utilities.isNullorEmpty(txt))
                textView.text = txt
            if (!Utilities.isNullorEmpty(txtColor))
                textView.setTextColor(Color.parseColor(txtColor))
            if (!Utilities.isNullorEmpty(bkgColor))
                textView.setBackgroundColor(Color.parseColor(bkgColor))
        }
    }

    /**
     * The text is rendered as HTML, and the style size is raised to fontFloor: a size of 12 with a
     * floor of 16 gives 16 dip, while 20 stays 20. Null or empty text leaves the view untouched,
     * and this overload never hides the view.
     */
    protected fun setText(txtView: TextView?, txt: String?, p: Style.Property?){
        if(txtView != null && txt != null && txt != ""){
            if(txt.isNotBlank()) { //Switch this to txt.isNotEmpty.
                txtView.visibility = View.VISIBLE
            }

            txtView.text = Utilities.fromHtml(txt)
            if(p != null) {
                txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (p.size < fontFloor) fontFloor.toFloat() else p.size.toFloat())
                txtView.typeface = if (p.isBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            }
        }
    }
    protected fun setTextColor(textView: TextView?, color: Int){
        if(textView != null)
            textView.setTextColor(color)
    }
    /**
     * A null or empty url clears the drawable, so a recycled view does not keep an image from an
     * earlier row.
     */
    protected fun setImage(imageView: ImageView?, urlImage: String?){
        if(imageView != null ) {
            if (!Utilities.isNullorEmpty(urlImage)) {
                Utilities.loadImage(
                        imageView,
                        urlImage,
                        null,
                        downloadImageWidth,
                        downloadImageHeight, true)
            } else {
                imageView.setImageDrawable(null)
            }
        }
    }

    /**
     * The download size depends on the item's spans for the given column count. Equal spans use
     * the standard download size. Unequal spans, a view tagged as a circle image or a format
     * containing "grande" use cellWidth*colSpan by cellHeight*rowSpan; spans of 2x1 with 300x200
     * cells give 600x200. hubInfo must be set, or the !! throws.
     */
    protected fun setImage(imageView: ImageView?, a: ArticuloBase?, cellWidth:Int, cellHeight:Int, cols: Int){
        if(imageView != null){
            if (a != null && !Utilities.isNullorEmpty(a.imagenUrl)) {
                val colSpan = a.hubInfo!!.getColSpanByCols(cols)
                val rowSpan = a.hubInfo!!.getRowSpanByCols(cols)
                val isCircleImage = imageView.tag != null && imageView.tag!!.toString().contains(TAG_CIRCLE_IMAGE)
                var isBigPhotonote = false
                if(a.tipoFormato != null && a.tipoFormato!!.contains("grande")) // Para que la foto de la fotonota se adapte al tamaño de la celda
                    isBigPhotonote = true

                val hasMultipleSpan = colSpan != rowSpan || isCircleImage || isBigPhotonote

                val w = if(hasMultipleSpan) (cellWidth * colSpan) else downloadImageWidth
                val h = if(hasMultipleSpan) (rowSpan * cellHeight) else downloadImageHeight

                Utilities.loadImage(
                    imageView,
                    a.imagenUrl,
                    a.it,
                    w,
                    h,
                    !hasMultipleSpan, //Cuando la imagen ocupa dos celdas se convierte en un cuadrado que deberia ocupar mas de una celda
                    isCircleImage
                )
            }else{
                // Without an image url, the dummy drawable is loaded through Coil so the view
                // still shows a placeholder.
                val drawableId = R.drawable.dummy
                Coil.imageLoader(imageView.context).enqueue(
                    ImageRequest.Builder(imageView.context).data(drawableId).target(imageView).build())
            }
        }
    }

    protected fun setVectorImage(iv: ImageView?, idRes: Int){
        if(iv != null){
            // A resource id of 0 clears the image.
            iv.setImageDrawable(if(idRes != 0) VectorDrawableCompat.create(iv.resources, idRes, null) else null)
        }
    }

    protected fun setVisibility(v: View?, visibility: Int){
        v?.visibility = visibility
    }

    protected fun setBkgRes(v: View?, resId: Int){
        v?.setBackgroundResource(resId)
    }
    protected fun setBkgColor(v: View?, color: Int){
        v?.setBackgroundColor(color)
    }
    protected fun setBkgColor(v: View?, color: String?){
        // A null or empty color falls back to black; any other string that parseColor cannot read
        // makes it throw.
        v?.setBackgroundColor(Color.parseColor(if(Utilities.isNullorEmpty(color)) "#000000" else color))
    }
    protected fun getTag(v: View?):String? {
        // The tag is cast to String, so a tag of another type throws ClassCastException.
        return v?.tag as String?
    }

    /**
     * Only positive sizes are applied, so 0 or a negative value keeps the current dimension; the
     * view must already have layoutParams.
     */
    protected fun resize(v: View?, w: Int, h:Int){
        if(v != null) {
            if(w > 0) v.layoutParams.width = w
            if(h > 0) v.layoutParams.height = h
        }
    }

    /**
     * Define el estilo de cada elemento de la portada dependiendo de la cantidad de columnas que mostrará
     * @param context Contexto utilizado para obtener los estilos definidos en la configuración desde DataManager
     * @param cols columnas en las que se mostrará la portada.
     */
    protected fun setStyles(context: Context, cols: Int){
        // The default style is the "secundaria" entry for this column count or, if that entry is
        // missing, a Style built from that name.
        val hashStyles = Utils.getDataManager(context).getStyles(cols)
        val defaultStyle = (if (hashStyles.containsKey("secundaria")) hashStyles["secundaria"]
        else Style.getStyle("Secundaria", "secundaria"))

        lstArticulos!!.forEach {

            val styleId = it.hubInfo!!.styleId
            val styleName = getStyleName(styleId)

            // Cxense slots are switched to the secundaria style id but take the name derived from
            // their original id. getStyleName returns null for TYPE_CXENSE, so these slots fall
            // through to the default style below.
            if(styleId == TYPE_CXENSE){
                it.hubInfo!!.styleId = TYPE_SECUNDARIA
                it.hubInfo!!.styleName = styleName
            }

            // Both a missing name and a name absent from the map end with defaultStyle.
            if(Utilities.isNullorEmpty(styleName)) {
                Log.w(TAG, "No existe estilo definido para el elemento ${it.titulo}, se define el predeterminado $defaultStyle")
                it.hubInfo!!.style = defaultStyle
            }
            else if(hashStyles.containsKey(styleName))
                it.hubInfo!!.style = hashStyles[styleName]
            else
                it.hubInfo!!.style = defaultStyle
        }
    }

    protected fun getColorHub():Int {
        return if(_nightMode) colorHubDark else colorHubLight
    }

    /**
     * In night mode the title and summary getters return the Light fields, and in day mode the
     * Dark ones.
     */
    protected fun getTitleColor():Int {
        return if(_nightMode) colorTitleLight else colorTitleDark
    }

    protected fun getSummaryColor():Int {
        return if(_nightMode) colorSummaryLight else colorSummaryDark
    }

    protected fun getBkgResId():Int {
        return  if(_nightMode) R.drawable.bkg_item_title else R.drawable.shadow_bottom_light
    }

    /**
     * Ids without an entry here, such as TYPE_CXENSE or TYPE_HEADER, return null.
     */
    private fun getStyleName(styleId: Int) : String? {
        var styleName:String? = null
        when (styleId) {
            TYPE_PRINCIPAL -> styleName = STYLE_PRINCIPAL
            TYPE_SECUNDARIA -> {
                styleName = STYLE_SECUNDARIA
            }
            TYPE_OPINION -> {
                styleName = STYLE_OPINION
            }
            TYPE_FOTONOTA -> {
                styleName = STYLE_FOTONOTA
            }
            TYPE_RIEL -> {
                styleName = STYLE_RIEL
            }
            TYPE_VIDEO_TV -> {
                styleName = STYLE_VIDEOTV
            }
            TYPE_VIDEO_TV_PRINCIPAL -> {
                styleName = STYLE_VIDEOTVPRINCIPAL
            }
            TYPE_VIDEO_TV_PROGRAMA -> {
                styleName = STYLE_VIDEOTVPROGRAMA
            }
            TYPE_INCLUDE -> {
                styleName = STYLE_INCLUDE
            }
        }
        return styleName
    }

    private fun getNextId(): Int {
        // Ids are taken first in, first out, and -1 signals an empty queue, which ends the loop in
        // loadRielFromDb.
        return if(lstIds!!.isNotEmpty()) lstIds!!.removeAt(0) else -1
    }

    private fun addId(id: Int){
        lstIds!!.add(id)
    }

    /**
     * Subclasses return the adapter position for an index in lstArticulos, or null when that item
     * has no row; on null, fetchInfoFromWsNoticias skips the notify and the ended callback.
     */
    abstract fun findRecyclerIndexByListIndex(listIndex:Int) : Int?

    fun fetchInfoFromWsNoticias(context: Context, idfp:String, index:Int, recommendationId:String? = null, clickUrl:String? = null, clickMethod:String = "get", impresionHitUrl: String? = null, impresionHitMethod: String = "get", free:Int = 0, freeReg:Int = 0, ended: (() -> Unit)? = null){
        val baseUrl = Utils.getDataManager(context).getConfig(Config.URL_WS_ARTICULOS)
        // The placeholders are replaced in the path template before it is appended to the base
        // url.
        val url = baseUrl + "elementocxense/[idApp]?cxense=[idfp]".replace("[idApp]", idApp!!).replace("[idfp]", idfp)
        Log.d(TAG,"[PersonalizeApi] fetchInfoFromWsNoticias() url:$url")
        val jsonDwnld = JsonDownloader().parser(WsNoticiasParser(context))
        /**
         * Callback usado para actualizar la posicion de un articulo, tras obtener la información
         * actualizada desde WS Noticias
         */
        jsonDwnld.async(url, {isSuccess, response ->
            if(isSuccess) {
                // A successful response must carry an ArticuloBase under the "article" key, or the
                // cast throws.
                val asyncNewArticulo = response?.get("article") as ArticuloBase
                if(lstArticulos !=null){
                    val indexEnListaFull = lstArticulos!![index].index

                    Log.d(TAG, "[PersonalizeApi] Tipo: ${asyncNewArticulo.tipo}")

                    asyncNewArticulo.clickHitUrl = clickUrl
                    asyncNewArticulo.clickUrlMethod = clickMethod


                    asyncNewArticulo.impresionHitUrl = impresionHitUrl
                    asyncNewArticulo.impresionHitMethod = impresionHitMethod

                    asyncNewArticulo.recommendationId = recommendationId

                    asyncNewArticulo.libre = free
                    asyncNewArticulo.libreReg = freeReg

                    // The new item replaces the slot according to its tipo, and only tipo 1
                    // inherits the old hubInfo. For an unknown tipo the old item stays, but the
                    // line below still reassigns its index.
                    when(asyncNewArticulo.tipo) {
                        1 -> {
                            asyncNewArticulo.hubInfo = lstArticulos!![index].hubInfo
                            lstArticulos!![index] = asyncNewArticulo as Articulo
                        }
                        2 -> lstArticulos!![index] = asyncNewArticulo as ArticuloVideo
                        3 -> lstArticulos!![index] = asyncNewArticulo as Galeria
                        4 -> lstArticulos!![index] = asyncNewArticulo as ArticuloAudio
                        7 -> lstArticulos!![index] = asyncNewArticulo as ArticuloWeb
                        8 -> lstArticulos!![index] = asyncNewArticulo as ArticuloOpinion
                        9 -> lstArticulos!![index] = asyncNewArticulo as ArticuloHeader
                        100 -> lstArticulos!![index] = asyncNewArticulo as ArticuloAir
                        else -> Log.w(TAG,"Tipo desconocido, se queda como [PersonalizeApi]|[Cxense]")
                    }
                    // The item now at index gets back its position in the full list.
                    lstArticulos!![index].index = indexEnListaFull
                }
            }
            val viewHolderIndex = findRecyclerIndexByListIndex(index)
            if (viewHolderIndex != null) {
                notifyItemChanged(viewHolderIndex)
                ended?.invoke()
            }
        })
    }

    /**
     * For each personalized slot with a widget id, this asks PersonalizeApi for a "portada"
     * recommendation and loads the first returned item into that slot by list index. Indexes are
     * captured when the request is made, so lstArticulos must not be reordered before the
     * responses arrive.
     */
    fun fetchCxData(ctx: Context?) {
        Log.i(TAG, "[PersonalizeApi]|[Cxense] fetchCxData()")
        lstArticulos!!.forEachIndexed { index, article ->
            if(article is ArticuloPersonalize){
                val cxSlot = article.cxense as CxWidgetContainer
                if(personalizeApi != null && cxSlot.widgetId != null){
                    personalizeApi.getRecomendacion(cxSlot.widgetId!!, null, null, "portada", { dto ->
                        val item: Item? = dto?.items?.firstOrNull()
                        // A missing response or an empty item list leaves the slot unchanged.
                        if (item == null) {
                            Log.e(TAG, "[PersonalizeApi] fetchCxData() Respuesta es null. widgetId: ${cxSlot.widgetId}")
                            return@getRecomendacion
                        }

                        Log.d(TAG, "[PersonalizeApi] fetchCxData() Respuesta es OK! id:${item.articleid}|title:${item.title}|widgetId: ${cxSlot.widgetId}")

                        val idFP = item.articleid
                        val recommendationId = item.recommendationId
                        val clickHitUrl = item.hitClick
                        val clickMethod = item.hitClickMethod

                        val impresionHitUrl = dto!!.hitImpression
                        val impresionMethod = dto.hitImpressionMethod

                        // ctx must be non-null by this point, and the slot's libre and libreReg
                        // values are carried over to the fetched article.
                        fetchInfoFromWsNoticias(ctx!!, idFP, index, recommendationId, clickHitUrl, clickMethod, impresionHitUrl, impresionMethod, article.libre, article.libreReg)
                    })
                }
            }
        }
    }

    /**
     * Carga desde la base de datos los articulos de cada riel pendiente y los asigna a su adaptador.
     * Solo procede si existe un adaptador con ese id.
     */
    fun loadRielFromDb(ctx : Context){
        // On an IO coroutine, this reads each queued riel's articles from the data manager, up to
        // rpvMaxItems, then switches to Main to attach them to that riel's adapter. An id without
        // an adapter is logged and dropped, because getNextId has already removed it from the
        // queue.
        CoroutineScope(Dispatchers.IO).launch {
            isLoading = true
            var id :Int = getNextId()

            while (id != -1){
                //region [Articulos de los rieles]
                val articulos: MutableList<ArticuloBase>?
                articulos = Utils.getDataManager(ctx).getArticulos(id, rpvMaxItems)
                //endregion

                if (hashAdapters!!.containsKey(id)) {
                    withContext(Dispatchers.Main) {
                        // The map is checked again on the main thread because release may have set
                        // it to null after the IO-side check.
                        if (hashAdapters != null)
                            hashAdapters!![id]!!.attachData(articulos)
                    }
                } else
                    Log.e(TAG, "adapter not created")

                id = getNextId()
            }
            isLoading = false
        }
    }

    /**
     * Revisa si el anuncio recibido como parámetro ya fue mostrado o no.
     * Esto es para que los anuncios solo se muestren una vez por portada
     */
    fun shouldShowAd(adConfig: Anuncio): Boolean {
        // Ads with adShowAlways always pass. Other ads are keyed by type, section and nexus
        // indexes joined with ":", so type T, section 3 and indexes [1, 2] give "T-3-1:2". The
        // first check records the key and returns true, and later checks with that key return
        // false.
        var shouldShow = true
        if(!adConfig.adShowAlways) {
            val adKey = "${adConfig.adType}-${idSeccion}-${adConfig.arrNexusIndex.joinToString(":")}"
            if(adsShowed.contains(adKey))
                shouldShow = false
            else
                adsShowed.add(adKey)
        }

        return shouldShow
    }
}
