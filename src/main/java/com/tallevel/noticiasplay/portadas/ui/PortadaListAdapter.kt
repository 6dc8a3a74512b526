/*
 * Shows a section's front-page articles as single-column RecyclerView cells, picking a layout for
 * each item from its hub style id and sizing every cell from the screen width. swapData installs
 * the article list, adds the header and overscroll entries, marks the first style-110 item as the
 * enlarged hub, refreshes the list and then fetches personalised data. onBindViewHolder sends each
 * position to a bind helper chosen by that same style id. The click and touch listeners are built
 * once and find their article through the row index stored in each view's tag, so every bind
 * helper must set those tags. Ads load through the inner AdLoader, which holds its holder weakly
 * and stops if the holder has moved to another position. After release the list and inflater are
 * gone, so no bind or listener that uses them may run.
 */
package com.tallevel.noticiasplay.portadas.ui

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.tallevel.grdroid.ads.AdConfig
import com.tallevel.grdroid.ads.AdUtils
import com.tallevel.grdroid.ads.Advertisement
import com.tallevel.grdroid.ads.AdvertisementNexus
import com.tallevel.grdroid.cierre.Cierre
import com.tallevel.grdroid.cierre.paywall.AppExpMgr
import com.tallevel.grdroid.infostats.InfoStatsPersonalize
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.net.JsonDownloader
import com.tallevel.grdroid.utilerias.Connectivity
import com.tallevel.grdroid.utilerias.Screen
import com.tallevel.grdroid.utilerias.Utilities.Companion.coarseInt
import com.tallevel.grdroid.utilerias.Utilities.Companion.isNullorEmpty
import com.tallevel.grdroid.widgets_personalize.PersonalizeApi
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.activities.ComentariosActivity
import com.tallevel.noticiasplay.activities.MainActivity
import com.tallevel.noticiasplay.adapters.RielAdapter
import com.tallevel.noticiasplay.articles.data.Anuncio
import com.tallevel.noticiasplay.articles.data.ArticuloAir
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloHeader
import com.tallevel.noticiasplay.articles.data.ArticuloOpinion
import com.tallevel.noticiasplay.articles.data.ArticuloPersonalize
import com.tallevel.noticiasplay.articles.data.ArticuloRiel
import com.tallevel.noticiasplay.client.CustomWebViewClient
import com.tallevel.noticiasplay.objects.Header
import com.tallevel.noticiasplay.objects.HubInfo
import com.tallevel.noticiasplay.objects.PlecaCineguia
import com.tallevel.noticiasplay.objects.Style
import com.tallevel.noticiasplay.portadas.domain.AdapterConfig
import com.tallevel.noticiasplay.utilities.Utils
import java.lang.ref.WeakReference

/**
 * Fields used here but not declared here, such as lstArticulos, idSeccion, the palette colours,
 * borderSize and the night and reader flags, come from PortadaAdapter. Their values decide every
 * bind.
 */
class PortadaListAdapter(
    val context: Context,
    inflater: LayoutInflater,
    _nightMode: Boolean,
    idSeccion: Int,
    plecaCineguias: List<PlecaCineguia>?,
    private val personalizeApi: PersonalizeApi?,
    infoStatsPersonalize: InfoStatsPersonalize?,
    config: AdapterConfig
) : PortadaAdapter<PortadaListAdapter.ViewHolder>(
    personalizeApi,
    infoStatsPersonalize,
    config
) {
    /**
     * Passed to Utils.shouldShowPleca with the section id, which picks the pleca image and URL
     * shown in header cells. It may be null.
     */
    private val plecas: List<PlecaCineguia>? = plecaCineguias
    /**
     * Runs the app launch only after the click animation finishes, so the animation stays visible.
     * release sets it to null.
     */
    private var animListener: Animation.AnimationListener? = null
    /**
     * Built once in setupListeners and shared by all holders. It reads a "prefix|index" string
     * tag, unlike the other listeners, which read an Int tag.
     */
    private var oclPortadaOpinion: View.OnClickListener? = null
    private var ocListener: View.OnClickListener? = null
    private var oclGrVideo: View.OnClickListener? = null
    private var oclComentarios: View.OnClickListener? = null
    private var oclPlecaCineguia: View.OnClickListener? = null
    /**
     * Set on article cells only while the summary is hidden, so that lifting or cancelling a touch
     * hides a summary that a long press revealed.
     */
    private var otListener: View.OnTouchListener? = null
    /**
     * A value of -1 means no enlarged item. Otherwise it is the index of the first item with hub
     * style 110, and the cell at that index gets itemHeightLarge.
     */
    private var bigHubPos = -1

    /**
     * Nullable because release clears it. Every later use goes through !!, so a bind or listener
     * that runs after release throws.
     */
    private var inflater: LayoutInflater?

    private val sharedPool = RecyclerView.RecycledViewPool()
    /**
     * Falls back to "Portada" when the config has no section name. The value goes into both the ad
     * URL and the ad-segmentation JSON body.
     */
    private val nombreSeccion: String = config.nombreSeccion ?: "Portada"

    /**
     * Screen width in pixels. Every cell height below is a fraction of this width, so cells keep
     * their proportions on any device.
     */
    private val itemWidth: Int
    private val itemHeight: Int
    private val itemHeightLarge: Int
    private val rielHeight: Int
    private val iconSize: Int
    private val iconLargeSize: Int
    /**
     * Width given to the free-access badge, which is 30% of the screen width: 1080 px gives 324.
     * It is passed to resize with a height of 0.
     */
    private val sizeIconFree: Int
    /**
     * Stays 0 unless the config supplies a colour string that Color.parseColor can read.
     */
    private var overScrollColor = 0

    /**
     * The measurements and the base init use the inflater's context, not the context parameter.
     * The inflater and section id are stored before any listener is built.
     */
    init {
        this.inflater = inflater
        this.idSeccion = idSeccion
        val c = inflater.context
        init(c)

        // configuración tamaños/medidas
        itemWidth = Screen.getWidth(c)
        // Both rows use 0.66 of the width, so at 1080 px a regular cell and a rail are 712 px tall
        // (712.8 truncated), and a large cell is 1080 px.
        itemHeight = (itemWidth * HEIGHT_FACTOR).toInt()
        itemHeightLarge = (itemWidth * HEIGHT_FACTOR_LARGE).toInt()
        rielHeight = (itemWidth * HEIGHT_FACTOR_RIEL).toInt()
        // Media icons are 20% of the width, or 24% for the first row: 216 and 259 px at 1080. Both
        // are 0 when resizeIcons is off.
        iconSize = if (resizeIcons) (itemWidth * 0.2).toInt() else 0
        iconLargeSize = if (resizeIcons) (itemWidth * 0.24).toInt() else 0
        sizeIconFree = (itemWidth * 0.3).toInt()

        // Veil colours cover article cells in reader mode, one for day and one for night.
        colorVeilLight =
            ResourcesCompat.getColor(c.resources, R.color.hub_veil_light, null)
        colorVeilDark = ResourcesCompat.getColor(c.resources, R.color.hub_veil_dark, null)

        // A colour string Color.parseColor cannot read raises IllegalArgumentException. It is only
        // logged, so the overscroll colour stays 0.
        try {
            val color = config.listMarginColor
            if (!isNullorEmpty(color)) {
                overScrollColor = Color.parseColor(color)
            }
        } catch (e: IllegalArgumentException) {
            Log.w(
                "PortadaListAdapter",
                "IAE parsing overscroll color " + e.message
            )
        }

        // configuración de handlers
        setupListeners()

        // flag de noche
        setNightMode(_nightMode)
    }

    // region Init

    private fun setupListeners() {
        // click handler general portada
        ocListener = View.OnClickListener { v ->
            val item = lstArticulos!![v.tag as Int]
            // The click hit is sent only when the article carries a hit URL, and it is sent before
            // the article opens.
            val url = item.clickHitUrl
            url?.let {
                infoStatsPersonalize?.sendClickHit(
                    item.clickUrlMethod,
                    it
                )
            }
            // The whole list and the section id go to Utils.open along with the tapped item.
            Utils.open(v.context, item, lstArticulos, idSeccion)
        }

        // click handler grVideo
        oclGrVideo = View.OnClickListener { v ->
            val posicion = v.tag as Int
            // The Int tag holds the row index that the bind helpers stored on the tapped view.
            val item = lstArticulos!![posicion]
            val video = item.grVideo
            // Nothing happens unless the article has a grVideo with a non-empty feed URL. The
            // program id, feed URL and name are passed on to open that video program's front.
            if (video != null && !isNullorEmpty(video.feedUrl)) {
                MainActivity.Companion.Intents.loadPortada(
                    context, 3, video.idPrograma,
                    video.feedUrl, video.nombre
                )
            }
        }

        // click handler comentarios
        oclComentarios = View.OnClickListener { v ->
            val posicion = v.tag as Int
            val item = lstArticulos!![posicion]
            // Uses the inflater's context, so it throws if tapped after release.
            ComentariosActivity.open(item, inflater!!.context)
        }

        // click handler pleca cineguía
        animListener = object : Animation.AnimationListener {
            // Gets the section's pleca from the data manager's application plecas and launches
            // that app by package name. A pleca without a package throws at pack!!.
            override fun onAnimationEnd(animation: Animation?) {
                val manager = Utils.getDataManager(inflater!!.context)
                val app =
                    Utils.shouldShowPleca(
                        manager.plecasAplicacion,
                        idSeccion
                    )
                Utils.openApplication(app.pack!!, inflater!!.context)
            }

            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationStart(animation: Animation?) {}
        }

        // The tap only starts the click animation. The launch waits for animListener's
        // onAnimationEnd.
        oclPlecaCineguia = View.OnClickListener { view ->
            val anim = AnimationUtils.loadAnimation(inflater!!.context, R.anim.item_click)
            anim.setAnimationListener(animListener)
            view.startAnimation(anim)
        }

        // click handler oclPortadaOpinion
        oclPortadaOpinion = View.OnClickListener { v ->
            var str = v.tag as String
            // bindOpinion stores tags as "circleImage|<index>", so the text after the last '|' is
            // the row. "circleImage|7" gives 7. coarseInt falls back to 0 when the text is not a
            // number.
            val index = str.lastIndexOf("|")
            if (index >= 0) {
                str = str.substring(index + 1)
            }
            val pos = coarseInt(str, 0)
            val item = lstArticulos!![pos]
            // Only ArticuloOpinion rows open the opinion front. Other rows ignore the tap.
            if (item is ArticuloOpinion)
                MainActivity.Companion.Intents.openPortadaOpinion(context, idSeccion, item.feedUrl)
        }

        // click handler mostrar resumen
        otListener = View.OnTouchListener { view, event ->
            view.onTouchEvent(event)
            // The event goes to the view first, so its normal click and long-click handling still
            // runs before the summary check.
            val tv = view.findViewById<TextView>(R.id.txt_item_summary)
            // Lifting or cancelling the touch hides a summary that the long press showed. Those
            // two events are consumed, and every other event returns false.
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                if (tv != null) {
                    tv.visibility = View.GONE
                }
                return@OnTouchListener true
            }
            false
        }
    }

    // endregion

    // region Data

    override fun swapData(articulos: List<ArticuloBase>, header: Header?) {
        // The list is copied into a mutable one because insertHeader and addOverscrolls add
        // entries to it.
        lstArticulos = articulos.toMutableList()
        // When insertHeader returns true, the big-hub scan below is skipped and no row is drawn
        // large.
        val fromSecure = insertHeader(header)
        // colores
        setStyles(inflater!!.context, SINGLE_COLUMN)

        // Overscroll entries are added after the header, so the big-hub scan and the positions
        // below include them.
        addOverscrolls()

        // detectar object bigHub
        bigHubPos = -1
        if (!fromSecure) {
            // Only the first style-110 item is marked. With two of them, for example at indexes 3
            // and 9, bigHubPos becomes 3.
            val list = lstArticulos
            if (list != null) {
                for (count in list.indices) {
                    val hubInfo = list[count].hubInfo
                    if (hubInfo != null && hubInfo.styleId == 110) {
                        bigHubPos = count
                        break
                    }
                }
            }
        }

        // The whole list was replaced, so a full refresh is needed. Personalised data is requested
        // only after that.
        notifyDataSetChanged()
        fetchCxData(inflater!!.context)
    }

    // endregion

    // region ViewHolder

    override fun getItemViewType(position: Int): Int {
        // The hub style id is used as the view type. Every item must therefore have hubInfo, or !!
        // throws here and during binding.
        val obj = lstArticulos!![position]
        val hubInfo = obj.hubInfo
        return hubInfo!!.styleId
    }

    /**
     * Any style id not listed falls back to list_style_secundaria at itemHeight. Style 999, for
     * example, gets that layout. Bind helpers may change the height later.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var layout = R.layout.list_style_secundaria
        var height = itemHeight
        // viewType corresponde al styleId del hub
        when (viewType) {
            // Style 1 is a spacer. Its real height and colour come from the ArticuloAir item at
            // bind time.
            1 -> layout = R.layout.hub_style_air
            10 -> layout = R.layout.item_header_programa
            30 -> layout = R.layout.hub_style_list
            100 -> layout = R.layout.list_style_principal
            110 -> layout = R.layout.hub_style_fotonota
            122 -> layout = R.layout.hub_style_secundaria_carton
            130 -> layout = R.layout.hub_style_opinion_list
            // Rails (140 and local, 143 personalised) get rielHeight, and each holds a horizontal
            // RecyclerView.
            140 -> {
                layout = R.layout.hub_style_riel
                height = rielHeight
            }

            143 -> {
                layout = R.layout.riel_cxense
                height = rielHeight
            }

            150 -> layout = R.layout.hub_style_promo
            160 -> layout = R.layout.hub_style_video_principal
            190, 191 -> layout = R.layout.hub_style_breaking_news_list
        }

        // Inflating with the parent but without attaching gives the root real layout params, which
        // the next lines rely on to set the height.
        val v = inflater!!.inflate(layout, parent, false)
        val vh = ViewHolder(v)
        // Sets a starting height. Almost every bind branch sets it again, because holders are
        // reused across rows.
        vh.container.layoutParams.height = height
        return vh
    }

    /**
     * The type is read again from the list, so a bind helper always matches the layout created for
     * it.
     */
    override fun onBindViewHolder(vh: ViewHolder, index: Int) {
        val type = getItemViewType(index)

        // Row index used by ocListener and the other shared listeners. Helpers that use a string
        // tag overwrite it on their own views.
        vh.container.tag = index
        // The hour is cleared first so that vh.bind() hides it when no helper sets one.
        if (vh.txtHour != null) {
            vh.txtHour.text = ""
        }
        // Spacer row: the item supplies its own pixel height and background colour.
        if (type == 1) {
            val item = lstArticulos!![index] as ArticuloAir
            vh.container.layoutParams.height = item.height
            vh.container.setBackgroundColor(item.color)
        } else if (type == 10 || type == 12) {
            val item = lstArticulos!![index] as ArticuloHeader
            bindHeader(item, vh, index)
        } else if (type == 30) {
            val item = lstArticulos!![index]
            bindArticuloList(item, vh, index, type)
        } else if (type == 40) {
            if (lstArticulos!![index] is ArticuloPersonalize) {
                vh.container.layoutParams.height = itemHeight
                bindArticuloCxense(lstArticulos!![index] as ArticuloPersonalize, vh, index)
                Log.i(
                    "PortadaAdapter",
                    "bind() llama bindArticleCxense(vh, a, index) cxense o personalize tipo:" + lstArticulos!![index].tipo + "|titulo:" + lstArticulos!![index].titulo
                )
            } else {
                vh.container.layoutParams.height = 0
            }
        } else if (type == 130 || type == 134) {
            // Opinion cells grow to itemHeightLarge only when they hold the big-hub position.
            vh.container.layoutParams.height = if (index == bigHubPos) itemHeightLarge else itemHeight
            val item = lstArticulos!![index]
            bindOpinion(item, vh, index)
        } else if (type == 140 || type == 143) {
            // Rails bind locally when they have no widget id and at least one child, and through
            // the personalised adapter when they have a widget id. A rail with neither keeps
            // rielHeight but nothing is bound.
            if (lstArticulos!![index] is ArticuloRiel) {
                val riel = lstArticulos!![index] as ArticuloRiel
                vh.container.layoutParams.height = rielHeight
                val childs = riel.childs
                if (isNullorEmpty(riel.widgetId) && childs != null && !childs.isEmpty()) {
                    bindRiel(riel, vh, index)
                } else if (!isNullorEmpty(riel.widgetId)) {
                    bindRielCxense(riel, vh, index)
                    Log.d(
                        "PortadaAdapter",
                        "bindRielCxense() cxense|personalize"
                    )
                }
            } else {
                // A non-rail item with a rail style collapses to 0 and is logged with its id.
                vh.container.layoutParams.height = 0
                Log.e(
                    "PortadaAdapter",
                    "TYPE_RIEL is not ArticuloRiel || id colision: " + lstArticulos!![index].id
                )
            }
        } else if (type == 150) {
            // Style 150 must hold an Anuncio. Anything else is only logged and leaves the holder
            // as it was.
            val articulo = lstArticulos!![index]
            if (articulo is Anuncio) {
                bindAd(articulo, vh, index)
            } else {
                val id = articulo.id
                val tipo = articulo.tipo
                val formato = articulo.tipoFormato
                Log.e(
                    "PortadaAdapter",
                    "Include no es anuncio. => id:$id|tipo:$tipo|tipoFormato:$formato"
                )
            }
        } else  // resto de estilos de artículo
        {
            // The format is read before the possible change below, so the first bind of that row
            // uses the old format, but the resize flag still makes it large.
            val formato: String? = lstArticulos?.get(index)?.tipoFormato
            var item: ArticuloBase
            val resize =
                maxIndexToAddToolbarOverscroll == index
            // At the row equal to maxIndexToAddToolbarOverscroll, an item of tipo 1, 2 or 3 is
            // permanently changed to tipoFormato "grande".
            if (resize) {
                for (tipo in intArrayOf(1, 2, 3)) {
                    item = lstArticulos!![index]
                    if (tipo == item.tipo) {
                        lstArticulos!![index].tipoFormato = "grande"
                        break
                    }
                }
            }
            // A cell is large when it is the big hub, when its format contains "grande" (for
            // example "nota grande"), or when it is the resize row. Otherwise it is regular.
            val grande = (formato?.contains("grande") ?: false)
            val h = if (index == bigHubPos || grande || resize
            ) itemHeightLarge
            else itemHeight
            vh.container.layoutParams.height = h
            item = lstArticulos!![index]
            bindArticulo(item, vh, index, type, h)
        }

        // The impression hit is sent on every bind of a row that carries a hit URL, so scrolling
        // back to that row sends it again.
        val base = lstArticulos?.get(index)
        base?.let {
            base.impresionHitUrl?.let {
                Log.i(
                    "PortadaAdapter",
                    "[PersonalizeApi] Se llama intenta enviar hit de impresion para articulo de sugerencia. widgetId:${base.widgetId}|fp:${base.infostatsIdfp}|idseccion:${idSeccion}"
                )
                infoStatsPersonalize?.sendHitImpresion(base.impresionHitMethod, it)
            }
        }

        // Runs after every branch and hides the hour when no helper filled it.
        vh.bind()
    }

    // endregion

    // region Bind

    private fun bindHeader(header: ArticuloHeader, vh: ViewHolder, position: Int) {
        // The logo is shown only when a logo URL exists. Without one, the program name is shown in
        // its place.
        val isLogoAvailable = !isNullorEmpty(header.logoUrl)
        // style 12
        if (header.hubInfo != null && header.hubInfo!!.styleId == 12) {
            setImage(vh.imgLogo, header.logoUrl)
        } else if (vh.imgLogo != null && isLogoAvailable) {
            Coil.imageLoader(vh.imgLogo.context).enqueue(
                ImageRequest.Builder(vh.imgLogo.context).data(header.logoUrl).target(vh.imgLogo).build()
            )
        }

        setImage(vh.imgHeader, header.headerUrl)

        // pleca cine-guía
        val pleca =
            Utils.shouldShowPleca(plecas, idSeccion)

        // set abrir cineguía
        val url = pleca.url
        // The pleca image and its tap handler are set only when the chosen pleca has a URL.
        if (!isNullorEmpty(url)) {
            vh.imgPlecaCineguia?.let { img ->
                Coil.imageLoader(img.context).enqueue(
                    ImageRequest.Builder(img.context).data(pleca.url).target(img).build()
                )
            }
            vh.imgPlecaCineguia?.setOnClickListener(oclPlecaCineguia)
        }

        // set título header
        setText(vh.txtProgram, header.name)
        setText(vh.txtDescription, header.description)
        setVisibility(
            vh.txtDescription,
            if (isNullorEmpty(header.description)) View.GONE else View.VISIBLE
        )
        setVisibility(vh.imgLogo, if (isLogoAvailable) View.VISIBLE else View.GONE)
        // The program name shows when there is no logo, and always for style 12, where it appears
        // next to the logo.
        setVisibility(
            vh.txtProgram,
            if (!isLogoAvailable || (header.hubInfo != null && header.hubInfo!!.styleId == 12)) View.VISIBLE else View.GONE
        )
        // click grVideo
        val media = header.grVideo
        // Position 0 never gets the video tap. Other header rows open the video program when it
        // has a feed URL.
        if (position != 0 && media != null && !isNullorEmpty(
                media.feedUrl
            )
        ) {
            vh.container.tag = position
            vh.container.setOnClickListener(oclGrVideo)
        }
    }

    private fun bindArticulo(a: ArticuloBase, vh: ViewHolder, pos: Int, type: Int, height: Int) {
        // configuración de context de activity
        val ctx = vh.container.context

        // configuración de estilos
        val styles: Map<String, Style.Property>? = a.hubInfo?.style?.properties
        // The summary is visible in reader mode, when the summary view's tag is "always", or when
        // the article has no image. In any other case it appears only on a long press.
        val summaryvisible =
            (_readerMode || "always" == getTag(vh.txtSummary) || isNullorEmpty(a.imagenUrl))

        // state flags
        val libre = !existeSuscripcion && a.libre == 1
        // A mediaIcon of 0 means no media icon. The same value later picks the drawable.
        val mediaIsVisible = a.mediaIcon != 0
        val hubInfo: HubInfo? = a.hubInfo
        val isCommentsVisible = !a.totalComentarios.isNullOrBlank()
        val isGrVideoVisible = a.grVideo != null
        val borderColor = hubInfo?.borderColor
        val hasBorderColor = !isNullorEmpty(borderColor)
        // The video pleca needs a hub border colour and a grVideo, and the hub must not have its
        // default background colour.
        val isPlecaVideo =
            hasBorderColor && isGrVideoVisible && (hubInfo == null || !hubInfo.hasDefaultBkgColor())
        // With a border colour, the container is padded by borderSize and painted that colour, so
        // the colour shows as a frame around the cell.
        val size = if (hasBorderColor) borderSize else 0
        // The first row uses the larger icon size.
        val icon = if (pos == 0) iconLargeSize else iconSize

        // título
        if (styles != null && styles.containsKey("title")) {
            // The hub style's "title" property, when present, styles the title. Otherwise the text
            // goes in plain.
            setText(vh.txtTitle, a.titulo, styles["title"])
        } else {
            setText(vh.txtTitle, a.titulo)
        }
        setTextColor(vh.txtTitle, getTitleColor())

        // resumen
        if (styles != null && styles.containsKey("resume")) {
            setText(vh.txtSummary, a.resumen, styles["resume"])
        } else {
            setText(vh.txtSummary, a.resumen)
        }
        setTextColor(vh.txtSummary, getSummaryColor())

        // autor
        setText(vh.txtAuthor, a.autor)
        setVisibility(vh.txtAuthor, if (isNullorEmpty(a.autor)) View.GONE else View.VISIBLE)

        // categoría
        setText(vh.txtCategory, a.categoria, hubInfo?.textColor, hubInfo?.color)

        // fecha
        setText(vh.txtHour, a.fechaPub)
        setVisibility(vh.txtSummary, if (summaryvisible) View.VISIBLE else View.GONE)
        setVisibility(vh.imgMedia, if (mediaIsVisible) View.VISIBLE else View.GONE)

        // imagen y play
        setImage(vh.imgThumb, a, itemWidth, height, 1)
        setVectorImage(vh.imgMedia, a.mediaIcon)
        // In the section whose id equals idPortadaPlay, the icon is a fixed ICON_MEDIA_SIZE (60)
        // converted from dp. Elsewhere the per-row icon size, already in pixels, is used as is.
        val idPortadaPlay = config.idPortadaPlay
        val iconSizeFinal =
            if (idPortadaPlay != null && idSeccion == idPortadaPlay) Utils.dpToPx(ICON_MEDIA_SIZE, ctx) else icon
        resize(vh.imgMedia, iconSizeFinal, iconSizeFinal)

        // contenedor título y resumen
        if (vh.containerText != null) vh.containerText.setBackgroundResource(getBkgResId())

        // borde color hubinfo
        vh.container.setBackgroundColor(if (hasBorderColor) Color.parseColor(borderColor) else getColorHub())
        // Padding is 0 without a border colour, which also clears padding left by an earlier bind
        // of this holder.
        vh.container.setPadding(size, size, size, size)

        // click general
        vh.container.setOnClickListener(ocListener)

        // click para mostrar resumen
        vh.container.setOnTouchListener(if (summaryvisible) null else otListener)
        // A long press reveals the summary only when Cierre reports a subscriber id. It always
        // consumes the press.
        vh.container.isLongClickable = true
        vh.container.setOnLongClickListener(View.OnLongClickListener { v ->
            if (!isNullorEmpty(Cierre.getIdSuscriptor())) {
                val tv = v.findViewById<TextView>(R.id.txt_item_summary)
                tv.visibility = View.VISIBLE
            }
            true
        })

        // click comentarios
        if (vh.imgComentarios != null) {
            // Both comment views store the row index so that oclComentarios finds the article.
            vh.imgComentarios.tag = pos
            vh.imgComentarios.setOnClickListener(oclComentarios)
        }
        if (vh.txtComentarios != null) {
            vh.txtComentarios.tag = pos
            vh.txtComentarios.setOnClickListener(oclComentarios)
        }

        // visibilidad iconos
        setVisibility(vh.txtHour, if (isGrVideoVisible) View.GONE else View.VISIBLE)
        // Rows with a grVideo hide the hour and all counters and show the "more" icon. Other rows
        // show a counter only when its total is at least 1, or when comments are present.
        setVisibility(
            vh.imgFotos,
            if (isGrVideoVisible || a.totalFotogalerias < 1) View.GONE else View.VISIBLE
        )
        setVisibility(
            vh.imgVideos,
            if (isGrVideoVisible || a.totalVideos < 1) View.GONE else View.VISIBLE
        )
        setVisibility(
            vh.imgComentarios,
            if (isGrVideoVisible || !isCommentsVisible) View.GONE else View.VISIBLE
        )
        setVisibility(
            vh.txtComentarios,
            if (isGrVideoVisible || !isCommentsVisible) View.GONE else View.VISIBLE
        )
        setVisibility(vh.imgMore, if (isGrVideoVisible) View.VISIBLE else View.GONE)
        // The free-access badge needs a free article, no active subscription, and no video pleca.
        setVisibility(vh.imgFreeAccess, if (libre && !isPlecaVideo) View.VISIBLE else View.GONE)
        resize(vh.imgFreeAccess, sizeIconFree, 0)

        // textos
        setText(vh.txtComentarios, if (isCommentsVisible) a.totalComentarios else "")

        // eventos click
        if (vh.txtCategory != null) {
            // The tap listener is set or cleared on every bind, so a reused holder never keeps a
            // video tap from an earlier row.
            vh.txtCategory.tag = pos
            vh.txtCategory.setOnClickListener(if (isGrVideoVisible) oclGrVideo else null)
        }
        if (vh.imgMore != null) {
            vh.imgMore.tag = pos
            vh.imgMore.setOnClickListener(if (isGrVideoVisible) oclGrVideo else null)
        }

        // video play
        setVisibility(vh.imgPlecaVideo, if (isPlecaVideo) View.VISIBLE else View.GONE)

        // reader mode veil
        if (vh.readerVeil != null) {
            // The veil is hidden outside reader mode. In reader mode its colour follows night
            // mode.
            vh.readerVeil.visibility = if (_readerMode) View.VISIBLE else View.GONE
            if (_readerMode) {
                vh.readerVeil.setBackgroundColor(if (_nightMode) colorVeilDark else colorVeilLight)
            }
        }

        // colores breaking news
        if (type == 190 || type == 191) {
            // Style 190 gives dark text on yellow. Style 191 gives light text on a dark
            // background. Both the title and the summary are repainted.
            val isBreakingYellow = type == 190
            val backgroundColor = if (isBreakingYellow) colorBreakingYellow else colorTitleDark
            val fontColor = if (isBreakingYellow) colorTitleDark else colorTitleLight
            vh.txtTitle?.setTextColor(fontColor)
            vh.txtTitle?.setBackgroundColor(backgroundColor)
            vh.txtSummary?.setTextColor(fontColor)
            vh.txtSummary?.setBackgroundColor(backgroundColor)
        }
    }

    /**
     * List rows size to their content. Comments count as present whenever the total is not null,
     * so an empty string still shows the icon.
     */
    private fun bindArticuloList(a: ArticuloBase, vh: ViewHolder, index: Int, type: Int) {
        val mediaIsVisible = a.mediaIcon != 0
        val isCommentsVisible = a.totalComentarios != null
        val libre = !existeSuscripcion && a.libre == 1
        vh.container.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        vh.container.setOnClickListener(ocListener)
        // The placeholder goes in first, so a reused holder never shows the previous row's
        // thumbnail while the new one loads.
        vh.imgThumb?.setImageResource(R.drawable.dummy)
        setImage(vh.imgThumb, a, itemWidth, itemHeight, 1)
        setText(vh.txtTitle, a.titulo)
        setText(vh.txtCategory, a.categoria)
        setText(vh.txtHour, a.fechaPub)
        // Only articles of tipo 2 show the video pleca here.
        setVisibility(vh.imgPlecaVideo, if (a.tipo == 2) View.VISIBLE else View.GONE)
        setVectorImage(vh.imgMedia, a.mediaIcon)
        setVisibility(vh.imgMedia, if (mediaIsVisible) View.VISIBLE else View.GONE)
        setVisibility(
            vh.imgFotos,
            if (a.totalFotogalerias < 1) View.GONE else View.VISIBLE
        )
        setVisibility(vh.imgVideos, if (a.totalVideos < 1) View.GONE else View.VISIBLE)
        setVisibility(vh.imgFreeAccess, if (libre) View.VISIBLE else View.GONE)
        vh.imgComentarios?.tag = index
        vh.imgComentarios?.setOnClickListener(oclComentarios)
        vh.txtComentarios?.tag = index
        vh.txtComentarios?.setOnClickListener(oclComentarios)
        setText(vh.txtComentarios, if (isCommentsVisible) a.totalComentarios else "")
        setVisibility(
            vh.imgComentarios,
            if (isCommentsVisible) View.VISIBLE else View.GONE
        )
        setVisibility(
            vh.txtComentarios,
            if (isCommentsVisible) View.VISIBLE else View.GONE
        )
    }

    /**
     * Personalised article cell. Its grVideo counts only with a non-empty feed URL, and the
     * padding is always borderSize whatever the hub border is.
     */
    private fun bindArticuloCxense(a: ArticuloPersonalize, vh: ViewHolder, index: Int) {
        // state flags
        val libre = !existeSuscripcion && a.libre == 1
        val mediaIsVisible = a.mediaIcon != 0
        val hubInfo: HubInfo? = a.hubInfo
        val styles: Map<String, Style.Property>? = a.hubInfo?.style?.properties
        val isCommentsEmpty = isNullorEmpty(a.totalComentarios)
        val isGrVideoVisible = a.grVideo != null && !a.grVideo?.feedUrl.isNullOrEmpty()

        // state flags dependient
        val summaryvisible =
            (_readerMode || "always" == getTag(vh.txtSummary) || isNullorEmpty(a.imagenUrl))

        // ui
        setVisibility(
            vh.imgPlecaVideo,
            if (a.tipo == 2) View.VISIBLE else View.GONE
        )
        setVectorImage(vh.imgMedia, a.mediaIcon)
        setVisibility(vh.imgMedia, if (mediaIsVisible) View.VISIBLE else View.GONE)
        setVisibility(
            vh.imgFotos,
            if (a.totalFotogalerias < 1) View.GONE else View.VISIBLE
        )
        setVisibility(vh.imgVideos, if (a.totalVideos < 1) View.GONE else View.VISIBLE)
        setVisibility(vh.imgFreeAccess, if (libre) View.VISIBLE else View.GONE)

        // contenido
        setVisibility(vh.imgMore, if (isGrVideoVisible) View.VISIBLE else View.GONE)
        setVisibility(
            vh.imgComentarios,
            if (isGrVideoVisible || isCommentsEmpty) View.GONE else View.VISIBLE
        )
        setVisibility(
            vh.txtComentarios,
            if (isGrVideoVisible || isCommentsEmpty) View.GONE else View.VISIBLE
        )
        setText(vh.txtComentarios, if (isCommentsEmpty) "" else a.totalComentarios)
        setVisibility(vh.txtSummary, if (summaryvisible) View.VISIBLE else View.GONE)

        // cliks
        vh.container.setOnTouchListener(if (summaryvisible) null else otListener)

        // título
        if (styles != null && styles.containsKey("title")) {
            setText(vh.txtTitle, a.titulo, styles["title"])
        } else {
            setText(vh.txtTitle, a.titulo)
            // A personalised hub with no "title" style falls back to plain text and logs the
            // missing style.
            Log.e("PortadaAdapter", "No existe estilo definido para title.")
        }
        setTextColor(vh.txtTitle, getTitleColor())

        // resumen
        if (styles != null && styles.containsKey("resume")) {
            setText(vh.txtSummary, a.resumen, styles["resume"])
        } else {
            setText(vh.txtSummary, a.resumen)
            Log.e("PortadaAdapter", "No existe estilo definido para resume.")
        }

        // categoría
        setText(vh.txtCategory, a.categoria, hubInfo?.textColor, hubInfo?.color)

        // Sets the row index again for ocListener, because this path can run outside
        // onBindViewHolder's tag assignment.
        vh.container.tag = index

        vh.container.setOnClickListener(ocListener)
        vh.container.setPadding(borderSize, borderSize, borderSize, borderSize)

        vh.txtTitle?.text = a.titulo
        vh.txtSummary?.text = a.resumen
        vh.txtCategory?.text = a.categoria
        vh.txtHour?.text = a.fechaPub

        setVectorImage(vh.imgMedia, a.mediaIcon)
        setVisibility(vh.imgMedia, if (a.mediaIcon == 0) View.GONE else View.VISIBLE)

        // Without an image URL the thumbnail is cleared, so a reused holder does not keep the
        // previous picture.
        if (isNullorEmpty(a.imagenUrl)) {
            vh.imgThumb?.setImageDrawable(null)
        } else {
            setImage(vh.imgThumb, a, itemWidth, itemHeight, 1)
        }
    }

    /**
     * Opinion cell. Tapping the photo or the author opens the opinion front, and tapping elsewhere
     * opens the article.
     */
    private fun bindOpinion(a: ArticuloBase, vh: ViewHolder, index: Int) {
        setText(vh.txtAuthor, a.autor)
        setText(vh.txtHour, a.fechaHora)
        setText(vh.txtSummary, a.resumen)
        setText(vh.txtTitle, a.titulo)
        setImage(vh.imgThumb, a, itemWidth, itemHeight, 1)
        setImage(vh.imgOpinion, a.imagenUrl)
        // String tags in the "circleImage|index" form are what oclPortadaOpinion parses to find
        // the row.
        setTag(vh.imgThumb, "circleImage|$index")
        setOnClickListener(vh.imgThumb, oclPortadaOpinion)
        setTag(vh.txtAuthor, "circleImage|$index")
        setOnClickListener(vh.txtAuthor, oclPortadaOpinion)
        vh.container.setOnClickListener(ocListener)
    }

    /**
     * Local rail: a new horizontal RielAdapter is built on every bind from the rail's child
     * articles.
     */
    private fun bindRiel(riel: ArticuloRiel, vh: ViewHolder, index: Int) {
        // state flags
        val hubInfo: HubInfo? = riel.hubInfo
        val childs = riel.childs
        val borderColor = hubInfo?.borderColor
        val hasBorderColor = !borderColor.isNullOrEmpty()
        val size = if (hasBorderColor) borderSize else 0

        // borde color hubinfo
        vh.container.setBackgroundColor(if (hasBorderColor) Color.parseColor(borderColor) else getColorHub())
        vh.container.setPadding(size, size, size, size)

        // configuración item
        val heightImg = (rielHeight / ASPECT_HUB_RIEL).toInt()
        val rielAdapter =
            RielAdapter(
                heightImg,
                vh.container.context,
                childs?.toMutableList(),
                resizeIcons,
                idSeccion,
                onItemClickListener
            )

        // asignación adapter
        setText(vh.txtRielTitle, riel.titulo, hubInfo?.textColor, hubInfo?.color)
        // The title's parent takes the hub colour. This cast expects the rail layout to contain
        // txtRielTitle.
        setBkgColor((vh.txtRielTitle?.parent as ViewGroup), hubInfo?.color)
        vh.rvRiel?.adapter = rielAdapter
        vh.rvRiel?.layoutManager = LinearLayoutManager(
            vh.rvRiel?.context, LinearLayoutManager.HORIZONTAL, false
        )
        // All rails share one view pool, so child views scrolled out of one rail can be reused by
        // another.
        vh.rvRiel?.setRecycledViewPool(sharedPool)

        // click gr video
        setOclGrVideo(riel, vh, index)
    }

    /**
     * Personalised rail. Any exception is caught and logged, which can leave the cell partly
     * bound.
     */
    private fun bindRielCxense(riel: ArticuloRiel, vh: ViewHolder, index: Int) {
        try {
            // state flags
            val hubInfo = riel.hubInfo
            val borderColor = hubInfo?.borderColor
            val hasBorderColor = !isNullorEmpty(borderColor)
            vh.container.setBackgroundColor(if (hasBorderColor) Color.parseColor(borderColor) else getColorHub())

            // configuración item y asignación adapter
            vh.rvRiel?.adapter =
                RielAdapter(vh.container,
                    riel, (rielHeight / ASPECT_HUB_RIEL).toInt(), onItemClickListener,
                    riel.grVideo, personalizeApi, infoStatsPersonalize, riel.libre, riel.libreReg
                )
            vh.rvRiel?.layoutManager = LinearLayoutManager(
                vh.container.context, LinearLayoutManager.HORIZONTAL, false
            )

            // título y click gr video
            setText(vh.txtRielTitle, riel.titulo, hubInfo?.textColor, hubInfo?.color)
            setBkgColor((vh.txtRielTitle?.parent as ViewGroup), hubInfo?.color)
            setOclGrVideo(riel, vh, index)
        } catch (e: Exception) {
            Log.e("PortadaAdapter", "bindRielCxense() " + e.message)
        }
    }

    /**
     * Shared by both rail binders. The video icon and the title tap work only with a feed URL, and
     * the title is always made visible.
     */
    fun setOclGrVideo(riel: ArticuloRiel, vh: ViewHolder, position: Int) {
        val grVideo = riel.grVideo
        val isGrVideo = grVideo != null && !isNullorEmpty(
            grVideo.feedUrl
        )

        vh.imgGrVideo?.visibility = if (isGrVideo) View.VISIBLE else View.GONE
        vh.imgGrVideo?.tag = position
        vh.imgGrVideo?.setOnClickListener(if (isGrVideo) oclGrVideo else null)

        vh.txtRielTitle?.tag = position
        vh.txtRielTitle?.setOnClickListener(if (isGrVideo) oclGrVideo else null)
        vh.txtRielTitle?.visibility = View.VISIBLE
    }

    /**
     * Ad cell. A placeholder image fills the container until the ad view is added.
     */
    private fun bindAd(anuncio: Anuncio, vh: ViewHolder, position: Int) {
        //Se remueven hijos del contenedor para que no queden los restos de la utilima view cuando la celda se almacena en memoria
        vh.container.removeAllViews()
        val img = ImageView(vh.container.context)
        img.id = R.id.idDummyImg
        img.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        img.setImageResource(R.drawable.dummy)
        img.scaleType = ImageView.ScaleType.CENTER_CROP
        vh.container.addView(img)
        val hubInfo: HubInfo? = anuncio.hubInfo
        // The height is set only when online and when the hub gives both a width and a height. It
        // is scaled as height times screen width over width, so 300x250 at 1080 px gives 900.
        // Otherwise the cell collapses to 0.
        if (Connectivity.isOnline(vh.container.context) && hubInfo != null) {
            if (hubInfo.compactSize.width != 0 && hubInfo.compactSize.height != 0) {
                val adHeight = hubInfo.compactSize.height
                val adWidth = hubInfo.compactSize.width
                val maxAdHeight = adHeight * itemWidth / adWidth
                vh.container.layoutParams.height = maxAdHeight
            } else {
                vh.container.layoutParams.height = 0
            }
        } else {
            vh.container.layoutParams.height = 0
        }

        // The loader runs right away and keeps only a weak reference to this holder.
        AdLoader(anuncio, vh, position).execute()

    }

    /**
     * Adds an AdvertisementNexus view that fills the container. The external browser is used when
     * the config says so or when the ad's adBrowseOut is 1.
     */
    internal fun loadAppNexus(c: Context, adc: AdConfig, vh: ViewHolder?, s: String) {
        Log.i("PortadaAdapter", "Ad rendered as AppNexus... with Keywords: $s, context is $c")
        adc.useAllWidth = true
        Log.d(
            "PortadaAdapter",
            "PortadaListAdapter adc.adBrowseOut : " + adc.adBrowseOut + " | AD_OPEN_EX_BROWSER:" + config.adOpenExBrowser
        )
        Log.d("PortadaAdapter", "AdType: " + adc.adType + " | position: " + adc.posicion)
        adc.openExBrowser = config.adOpenExBrowser || 1 == adc.adBrowseOut
        adc.useRandomDelay = true
        val nexus = AdvertisementNexus.getInstance(c, adc)
        nexus.setAdvertisementListener(PortadaListAdapterNexusListener(vh, nexus, c))
        nexus.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        // The tag marks the view added to the container.
        nexus.tag = "adnexus"
        // Any ad view already in the container goes through destroyNexus before the new one is
        // added, as onViewRecycled also does.
        AdvertisementNexus.destroyNexus(vh?.container)
        vh?.container?.addView(nexus)
    }

    /**
     * Adapter positions equal list indexes because the header and overscroll entries live inside
     * the list.
     */
    override fun findRecyclerIndexByListIndex(listIndex: Int): Int? {
        return listIndex
    }

    /**
     * Returns 0 after release, since the list is then null.
     */
    override fun getItemCount(): Int {
        return if (lstArticulos != null) lstArticulos!!.size else 0
    }

    override fun onViewRecycled(holder: ViewHolder) {
        AdvertisementNexus.destroyNexus(holder.container)
        super.onViewRecycled(holder)
    }

    /**
     * Empties and drops the list, then refreshes so that the view shows no rows. Any later bind or
     * listener that needs the inflater throws.
     */
    override fun release() {
        super.release()
        if (lstArticulos != null) {
            lstArticulos?.clear()
            lstArticulos = null
        }
        notifyDataSetChanged()
        inflater = null
        animListener = null
    }

    // endregion

    /**
     * Clase para cargar anuncios.
     */
    inner class AdLoader(val anuncio: Anuncio, vh: ViewHolder, private val position: Int) {
        /**
         * The weak reference lets the holder be collected while an ad request is in flight. Code
         * that reads it must handle null.
         */
        private val wvh: WeakReference<ViewHolder> = WeakReference(vh)
        var widthFromMeta = 0.0
        var heightFromMeta = 0.0
        val TAG = "AdLoader"

        /**
         * Verifica que la posición recibida coincida con la posición actual del ViewHolder.
         * @param position -> Posición que se recibe por el constructor
         * @param absoluteAdapterPosition -> Posición actual del ViewHolder en el adapter
         */
        private fun validPosition(position: Int, absoluteAdapterPosition: Int): Boolean {
            // The position is compared with absoluteAdapterPosition so that an ad whose holder was
            // rebound is not placed.
            val result = position == absoluteAdapterPosition
            if (!result) {
                Log.d(
                    TAG,
                    "Ignored ad, positions mismatch." + position + "==" + absoluteAdapterPosition + ": " + (position == absoluteAdapterPosition)
                )
            }
            return result
        }

        fun execute() {
            loadAdvertisement()
        }

        /**
         * Método de carga de anuncio.
         */
        private fun loadAdvertisement() {
            // The holder may already have been collected. In that case nothing is loaded.
            val currentHolder = wvh.get()
            if (currentHolder == null) {
                return
            }
            // The density converts pixel sizes to the density-independent sizes sent in the ad
            // URL.
            val dens = Screen.getDensidad(context).toDouble()
            // Passed unchanged, with the section name and ad contexts, to AdUtils.processAdJson.
            val fingerprint = "CMS_19_672"
            val hubInfo: HubInfo? = anuncio.hubInfo
            val borderColor = hubInfo?.borderColor

            //verifica que position corresponda a currentHolder.getAbsoluteAdapterPosition()
            if (!validPosition(position, currentHolder.absoluteAdapterPosition)) {
                // The holder now shows another row, so this ad is dropped.
                return
            }

            //Obtener el alto que se debe ajustar al anuncio segun el ancho
            val itemHeight = getItemHeight(anuncio, dens)
            val itemWidth = getItemWidth(dens)

            Log.i(
                TAG,
                "loadAdvertisement(): Advertisement final cell width:$itemWidth| final cell height:$itemHeight|Density: $dens"
            )
            // The URL is built with the section name and the cell size, and only the legacy branch
            // uses it.
            val processedAdUrl = Utils.processAdUrl(context, anuncio.url, itemWidth, itemHeight, nombreSeccion, null)
            val adConfigFromMeta: AdConfig? = anuncio.adConfig

            if (adConfigFromMeta != null) {

                Log.i(TAG, "AdType: " + adConfigFromMeta.adType)
                //Forzar a 'portada'
                adConfigFromMeta.posicion = "portada"
                // The position is set to "portada" just above. The ad's own browse-out flag is
                // copied so that loadAppNexus can read it.
                adConfigFromMeta.adBrowseOut = anuncio.adBrowseOut
                // Ads of type 1 with placements use AdvertisementNexus. All other ads load as a
                // web-view Advertisement from the processed URL.
                if (adConfigFromMeta.adType == 1 && adConfigFromMeta.hasPlacements()) {
                    // With segmentation off, the Nexus ad loads at once with empty keywords.
                    if (!config.enableWsAds) {
                        Log.e(
                            TAG,
                            "Segmentación de anuncios no activada."
                        )
                        loadAppNexus(context, adConfigFromMeta, currentHolder, "")
                    } else {
                        Log.i(
                            TAG,
                            "Llama API para configurar segmentación de anuncios"
                        )
                        // The segmentation request posts to config.urlWsAds with the ad id.
                        // AppExpMgr.get() must already be set, or !! throws.
                        val url = AdUtils.processAdUrl(
                            context,
                            config.urlWsAds,
                            anuncio.id.toString()
                        )
                        val adContext = AppExpMgr.get()!!.adContexts
                        //Creando cuerpo de la peticion json
                        val cuerpo = AdUtils.processAdJson(
                            context,
                            "{\"idApp\":\"[plaza]\",\"versionApp\":\"[versionapp]\",\"grid\":\"[grid]\",\"fpCuenta\":\"[fpcuenta]\",\"adContext\":[adContext],\"modeloDispositivo\":\"[modelo]\", \"versionSO\":\"[osversion]\",\"seccion\":\"[seccion]\",\"fingerprint\":\"[fingerprint]\"}",
                            nombreSeccion,
                            fingerprint,
                            adContext
                        )
                        Log.i(
                            TAG,
                            "urlAd Keywords : $url"
                        )
                        Log.i(
                            TAG,
                            "jsonAd Keywords : $cuerpo"
                        )
                        Log.i(
                            TAG,
                            "bindAd() requiere Keywords"
                        )
                        // The async response goes to JsonAdListener, which gets this loader, the
                        // adapter, the ad config and the holder.
                        JsonDownloader().body(cuerpo).async(
                            url,
                            PortadaListAdapterDownloadListener(
                                this,
                                this@PortadaListAdapter,
                                adConfigFromMeta,
                                currentHolder
                            )
                        )
                    }
                } else {
                    Log.d(
                        TAG,
                        "Advertisement rendered as legacy url:$processedAdUrl."
                    )
                    // The promo processing is applied after the ad URL processing. The listener,
                    // the ignored domains and CustomWebViewClient are given to the web ad.
                    val ignoreDomains = config.ignoreDomains
                    val preparedAdUrl = Utils.processPromoUrl(context, processedAdUrl)
                    val newAd: Advertisement = Advertisement.getInstance(context, preparedAdUrl, null,
                        PortadaListAdapterAdListener(currentHolder, this@PortadaListAdapter), ignoreDomains,
                        anuncio.addData, CustomWebViewClient(context, config.ligaUniversal, config.urlWsNoticias))
                    // anuncio sin ancho o sin alto: se oculta
                    if (anuncio.hubInfo?.compactSize?.width == 0) {
                        // A zero width or height in the hub's compact size collapses both the ad
                        // view and the cell to 0 on a white background.
                        newAd.view.setBackgroundColor(Color.WHITE)
                        newAd.view.layoutParams.height = 0
                        currentHolder.container.layoutParams.height = 0
                    } else if (anuncio.hubInfo?.compactSize?.height == 0) {
                        newAd.view.setBackgroundColor(Color.WHITE)
                        newAd.view.layoutParams.height = 0
                        currentHolder.container.layoutParams.height = 0
                    }
                    // The ad view is added even when collapsed, so it sits on top of the
                    // placeholder image from bindAd.
                    currentHolder.container.addView(newAd)
                    // A hub border colour paints the container and pads it by borderSize, which
                    // frames the ad.
                    if (!isNullorEmpty(borderColor)) {
                        currentHolder.container.setBackgroundColor(Color.parseColor(borderColor))
                        currentHolder.container.setPadding(
                            borderSize,
                            borderSize,
                            borderSize,
                            borderSize
                        )
                    }
                }
            }
            // indicador de anuncio
            if (adConfigFromMeta != null && config.adsLabelEnabled) {
                // The ad label is attached only when the ad config exists and labels are enabled
                // in the adapter config.
                AdConfig.attachIndicator(
                    anuncio.adType,
                    currentHolder.container,
                    adConfigFromMeta
                )
            } else {
                Log.e(TAG, "Cannot show label, ad config is null, omitting attaching indicator")
            }
        }


        /**
         * Obtiene el alto del anuncio a partir del ancho de la pantalla y la proporción
         * de la celda del anuncio devuelta por el WS.
         *
         * @param anuncio Anuncio en cuestión
         * @param dens    densidad de la pantalla del dispositivo
         * @return Devuelve alto correspondiente
         */
        private fun getItemHeight(anuncio: Anuncio, dens: Double): Int {
            // Scales the hub's compact size to the screen width and divides by density. At
            // 300x250, 1080 px and density 2.625: 1080 × 250/300 = 900, and 900 / 2.625 = 342. A
            // height of 0 uses the regular cell height instead (712 / 2.625 = 271). A missing
            // hubInfo throws inside the try and returns 0.
            var itemHeight = 0
            try {
                val cellWidth = anuncio.hubInfo?.compactSize?.width
                val cellHeight = anuncio.hubInfo?.compactSize?.height!!
                Log.i(
                    TAG,
                    "Advertisement cell width:$cellWidth|cell height:$cellHeight|Density:$dens"
                )
                if (anuncio.hubInfo?.compactSize?.height!! == 0) {
                    itemHeight = (this@PortadaListAdapter.itemHeight / dens).toInt()
                } else {
                    itemHeight =
                        ((itemWidth * (anuncio.hubInfo?.compactSize?.height?.toDouble()!! / anuncio.hubInfo?.compactSize?.width!!)) / dens).toInt()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Advertisement getItemHeight() error $e")
                itemHeight = 0
            }
            return itemHeight
        }

        /**
         * Divides the screen width by density. Any exception is logged and returns 0.
         */
        private fun getItemWidth(dens: Double): Int {
            var itemWidth = 0

            try {
                itemWidth = (this@PortadaListAdapter.itemWidth / dens).toInt()
            } catch (e: Exception) {
                Log.e(TAG, "Advertisement getItemWidth() error $e")
                itemWidth = 0
            }
            return itemWidth
        }
    } // class AdLoader

    // region ViewHolder
    /**
     * Clase para cada celda
     */
    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * The cast requires every layout root to be a ViewGroup, because binds add children and
         * set padding on it.
         */
        val container: ViewGroup = v as ViewGroup
        /**
         * Each layout has only some of these views, so all of them are nullable and the bind
         * helpers skip the ones that are missing.
         */
        val containerText: ViewGroup? = v.findViewById(R.id.container)
        val readerVeil: View? = v.findViewById(R.id.reader_veil)

        val imgOpinion: ImageView? = v.findViewById(R.id.img_background_opinion)
        val imgThumb: ImageView? = v.findViewById(R.id.img_item_thumb)
        val imgMedia: ImageView? = v.findViewById(R.id.img_hub_play)
        val imgHeader: ImageView? = v.findViewById(R.id.ivPhoto)
        val imgPlecaCineguia: ImageView? = v.findViewById(R.id.ivPlecaCineguia)
        val imgLogo: ImageView? = v.findViewById(R.id.ivLogoPrograma)
        val imgGrVideo: ImageView? = v.findViewById(R.id.img_gr_video)
        val imgFotos: ImageView? = v.findViewById(R.id.img_fotos)
        val imgVideos: ImageView? = v.findViewById(R.id.img_videos)
        val imgComentarios: ImageView? = v.findViewById(R.id.img_comentarios)
        val imgMore: ImageView? = v.findViewById(R.id.img_item_more)
        val imgPlecaVideo: ImageView? = v.findViewById(R.id.img_item_pleca_video)
        val imgFreeAccess: ImageView? = v.findViewById(R.id.img_item_free_access)

        val txtAuthor: TextView? = v.findViewById(R.id.txt_item_author)
        val txtDescription: TextView? = v.findViewById(R.id.tvProgramDescription)
        val txtTitle: TextView? = v.findViewById(R.id.txt_item_title)
        val txtRielTitle: TextView? = v.findViewById(R.id.txt_riel_title)
        val txtSummary: TextView? = v.findViewById(R.id.txt_item_summary)
        val txtCategory: TextView? = v.findViewById(R.id.txt_item_category)
        val txtHour: TextView? = v.findViewById(R.id.txt_item_hour)
        val txtComentarios: TextView? = v.findViewById(R.id.txt_item_comments)
        val txtProgram: TextView? = v.findViewById(R.id.tvNombrePrograma)

        val rvRiel: RecyclerView? = v.findViewById(R.id.rv_item)

        /**
         * Called last in onBindViewHolder. It hides the hour when no bind gave it any text.
         */
        fun bind() {
            val text = txtHour?.text
            if (text.isNullOrEmpty()) {
                txtHour?.visibility = View.GONE
            }
        }
    }

    // endregion

    companion object {
        // region Constantes
        private const val SINGLE_COLUMN = 1
        /**
         * Regular height as a fraction of screen width: 0.66 × 1080 = 712.
         */
        private const val HEIGHT_FACTOR = 0.66
        private const val HEIGHT_FACTOR_RIEL = 0.66
        private const val HEIGHT_FACTOR_LARGE = 1.0
        /**
         * Divisor for rail child image height, so children are taller than the rail row: 712 / 0.8
         * = 890.
         */
        private const val ASPECT_HUB_RIEL = 0.8
        /**
         * Size in dp, converted with Utils.dpToPx, for the media icon in the idPortadaPlay
         * section.
         */
        private const val ICON_MEDIA_SIZE = 60
    }
}
