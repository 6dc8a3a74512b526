/*
 * Builds an article's detail screen by splitting its HTML text at character offsets and putting
 * embedded views between the pieces, then adds horizontal carousels of related items below it.
 * setupContent gathers every Indexable include (an extras carousel, script WebViews, ads), keys
 * each built view by the include's toString(), clamps and sorts the offsets, and adds text and
 * view pieces to the container in turn. buildRiel, buildWebView and buildText make those pieces,
 * and addRiel and addRielCxense fill the riel container. The builders read fragment fields
 * (scrMinSide, numRelatedVisible, maxWidth, isLandscape, isTablet, idPortada, depthLevel,
 * maxDepthReached), so these need their values before any view is built.
 */
package com.tallevel.noticiasplay.detail.ui

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tallevel.grdroid.ads.AdConfig
import com.tallevel.grdroid.cierre.paywall.CierreFragment
import com.tallevel.grdroid.infostats.InfoStatsPersonalize
import com.tallevel.grdroid.interfaces.DownloadListener
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.objects.Indexable
import com.tallevel.grdroid.utilerias.Screen
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.grdroid.widgets_personalize.PersonalizeApi
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.activities.DetailActivity
import com.tallevel.noticiasplay.activities.MainActivity
import com.tallevel.noticiasplay.adapters.RelacionadosAdapter
import com.tallevel.noticiasplay.adapters.RielAdapter
import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloOpinion
import com.tallevel.noticiasplay.articles.data.ArticuloRel
import com.tallevel.noticiasplay.articles.data.ArticuloRiel
import com.tallevel.noticiasplay.portadas.ui.PortadaOpinionFragment
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.IncludesComparator
import com.tallevel.noticiasplay.utilities.Prefs
import com.tallevel.noticiasplay.utilities.Utils
import java.util.Arrays

/**
 * Detail screen fragment that also acts as its own click listener and download listener, so it can
 * be handed directly to the views and clients it creates.
 */
class DetailFragment : CierreFragment(), View.OnClickListener, DownloadListener {

    private var articulo: ArticuloBase? = null
    private var idPortada = 0
    private var isLandscape = false
    private var isTablet = false
    private var scrMinSide = 0
    private var maxWidth = 0
    private var personalizeApi: PersonalizeApi? = null
    private var infoStatsPersonalize: InfoStatsPersonalize? = null
    private var depthLevel = 0
    /**
     * Divisor for item widths: scrMinSide / numRelatedVisible, e.g. 1080 / 2.5 = 432 px; a value
     * of 0.0 makes the quotient Infinity, which toInt turns into Int.MAX_VALUE.
     */
    private var numRelatedVisible = 0.0
    /**
     * When true, addRiel and addRielCxense return without adding any carousel.
     */
    private var maxDepthReached = false
    private var index = 0
    /**
     * One listener shared by every RielAdapter built here, both the extras carousel and the
     * cxWidget carousel.
     */
    private val onItemClickListener: RielAdapter.OnItemClickListener


    // ==================================================================================
    // setupContent()
    // ==================================================================================

    private fun setupContent(inflater: LayoutInflater, mainView: View, articulo: ArticuloBase): TextView {
        // Without this container nothing is built and a bare empty TextView is returned.
        val container = mainView.findViewById<LinearLayout>(R.id.detail_lyt_articleContainer)
        val context = mainView.context
        if (container != null) {
            // Clearing first keeps a repeated call from stacking a second copy of the article.
            container.removeAllViews()
            val incIndexables = ArrayList<Indexable>()
            // Views are found again by the include's toString(), so each include needs a distinct
            // string; if two share one, the later view replaces the earlier in this map.
            val incViews = HashMap<String, View>()

            // Add Rieles as extras
            articulo.extras?.let { riel ->
                incIndexables.add(riel)
                // buildRiel reads the size and first element of lstExtras, so this list must be
                // non-null and non-empty.
                incViews[riel.toString()] = buildRiel(inflater, container, riel.lstExtras)
            }
            val isArticulo = articulo is Articulo
            // Add WebViews as includeRS
            val incs = if (isArticulo) { (articulo as Articulo).lstIncludeRS } else { (articulo as ArticuloOpinion).lstIncludeRS }
            var startIndex = 0
            if (!Utils.isNullorEmptyList(incs)) {
                for (j in 0 until incs!!.size) {
                    val `is` = incs[j]
                    // position records the include's order within its own list.
                    `is`.position = j
                    incIndexables.add(`is`)
                    incViews[`is`.toString()] = buildWebView(context, `is`.html, `is`.dominio)
                }
            }

            // Ads are added only when the user profile check passes; otherwise the text runs on
            // without ad breaks.
            if (Utils.showAdsByUserProfile(requireActivity(), 2)) {
                // Add Ads
                val listaAd: List<AdConfig>?=  if (isArticulo) { (articulo as Articulo).lstAnuncios } else { (articulo as ArticuloOpinion).lstAnuncios }

                // The extra null check lets the compiler smart-cast listaAd for the loop.
                if (!Utils.isNullorEmptyList(listaAd) && listaAd != null) {
                    var i = 0
                    val n = listaAd.size
                    while (i < n) {
                        val adConfig = listaAd[i]
                        adConfig.position = i
                        incIndexables.add(adConfig)
                        incViews[adConfig.toString()] = buildAdvertisement(context, adConfig, articulo.categoria)
                        i++
                    }
                }
            }
            // Add Text
            val textoHtml = (if (isArticulo) { (articulo as Articulo).texto } else { (articulo as ArticuloOpinion).texto }) ?: ""
            // Example: text of length 100 with includes at 30 and 150; 150 is clamped to 100, the
            // order is 30 then 100, and the container gets text[0,30], view A, text[30,100], view
            // B, while the empty tail "" is returned.
            if (incIndexables.size > 0) {
                val includes = incIndexables.toTypedArray<Indexable>()
                // Esto existe porque hay includes con index superior a la longitud de la cadena
                for (i in includes.indices) {
                    // Clamping keeps substring below from throwing StringIndexOutOfBoundsException
                    // for offsets past the end.
                    if (includes[i].index >= textoHtml.length) includes[i].index = textoHtml.length
                }
                // The slicing below needs ascending offsets: an end smaller than startIndex makes
                // substring throw.
                Arrays.sort(includes, IncludesComparator())
                val texto1 = textoHtml.substring(0, includes[0].index)
                container.addView(buildText(context, texto1))
                container.addView(incViews[includes[0].toString()])
                startIndex = includes[0].index
                for (i in 1 until includes.size) {
                    val texto: String?
                    texto = if (textoHtml.length <= includes[i].index) {
                        textoHtml.substring(startIndex, textoHtml.length)
                    } else {
                        textoHtml.substring(startIndex, includes[i].index)
                    }
                    container.addView(buildText(context, texto))
                    container.addView(incViews[includes[i].toString()])
                    startIndex = includes[i].index
                }
            }
            // The tail after the last include is returned instead of added, so the caller decides
            // where it goes.
            val lastIndex = textoHtml.substring(startIndex) // El String desde lastIndex (puede ser vació)
            return buildText(context, lastIndex)
        }
        return TextView(context)
    }

    // ==================================================================================
    // buildRiel()
    // ==================================================================================

    private fun buildRiel(inflater: LayoutInflater, container: ViewGroup, extras: List<ArticuloBase>?): View {
        // Each carousel item gets this width and the carousel 0.8 of it as height, e.g. 1080 / 2.5
        // = 432 px wide and 345 px high.
        val mRecyclerWidth = (scrMinSide / numRelatedVisible).toInt()
        val rielLayout = inflater.inflate(R.layout.layout_article_extras, container, false)
        val rootLayout = rielLayout as RelativeLayout
        val oneExtra = extras!!.size == 1
        val largeScreen = isLandscape || isTablet
        // Expanded layout only for a single extra on a landscape or tablet screen.
        val expand = oneExtra && largeScreen

        val mRecyclerExtras = rootLayout.findViewById<RecyclerView>(R.id.recycler_extras)
        val adapter = RielAdapter(
            mRecyclerWidth, inflater.context,
            extras.toMutableList(), false, idPortada, onItemClickListener
        )
        mRecyclerExtras.layoutManager = LinearLayoutManager(
            inflater.context,
            LinearLayoutManager.HORIZONTAL, false
        )
        // A single extra shrinks the list to one item width; several fill the width and scroll
        // horizontally.
        mRecyclerExtras.layoutParams.width = if (oneExtra) {
            mRecyclerWidth
        } else {
            RecyclerView.LayoutParams.MATCH_PARENT
        }
        mRecyclerExtras.layoutParams.height = (mRecyclerWidth * .8).toInt()
        mRecyclerExtras.adapter = adapter

        val summary = rootLayout.findViewById<TextView>(R.id.txt_detail_extra_summary)
        val extra = extras[0].resumen
        if (Utilities.isNullorEmpty(extra)) {
            summary.visibility = View.GONE
        } else {
            // Only an expanded single extra shows its summary; otherwise the view stays in the
            // layout with zero width and no text.
            summary.layoutParams.width =
                if (expand) mRecyclerWidth else 0
            summary.text = if (expand) extra else ""
        }
        return rielLayout
    }

    // ==================================================================================
    // buildWebView()
    // ==================================================================================

    private fun buildWebView(ctx: Context, script: String?, dominio: String?): WebView {
        // CookieManager is a process-wide singleton, so this enables cookies for every WebView in
        // the app.
        CookieManager.getInstance().setAcceptCookie(true)
        val webview = WebView(ctx)
        webview.webChromeClient = WebChromeClient()
        val set = webview.settings
        set.domStorageEnabled = true
        set.javaScriptEnabled = true

        set.javaScriptCanOpenWindowsAutomatically = true
        // Width is 95% of the shorter screen side, capped at 600 dp: 1080x1920 at density 3 gives
        // 1026 (under 1800); 1600x2560 at density 2 gives 1520, capped to 1200.
        val sWidth = (Screen.getWidth(ctx).coerceAtMost(Screen.getHeight(ctx)) * .95).toInt()
        val width = if (sWidth > 600 * Screen.getDensidad(ctx)) {
            (600 * Screen.getDensidad(ctx)).toInt()
        } else sWidth
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        lp.gravity = Gravity.CENTER_HORIZONTAL
        // The computed width replaces the MATCH_PARENT passed to the constructor.
        lp.width = width
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT
        // Margins are raw pixels, so the 20 px top gap looks smaller on denser screens.
        lp.setMargins(0, 20, 0, 0)
        webview.layoutParams = lp
        webview.setBackgroundColor(ContextCompat.getColor(ctx, R.color.detail_grey))
        // The domain rides on the view's tag so it can be read back from the WebView later.
        webview.tag = dominio
        set.textZoom = 100
        // The client receives the script, its own WebView and this fragment as the download
        // listener.
        webview.webViewClient = DetailWebViewClient(script, webview, this, ctx)

        val dataManager = Utils.getDataManager(ctx)
        // Caso donde hay o no dominio, y se necesita procesar (añadir include wrapper)
        if (!Utilities.isNullorEmpty(dominio)) {
            // The config value is parsed with a default of 0, so a missing or unparsable flag
            // means the raw script is loaded.
            if (Utilities.coarseInt(dataManager.getConfig(Config.ENABLE_WRAPPER_INCLUDES), 0) == 0) {
                Log.w("DetailFragment", "buildWebView() with domain ENABLE_WRAPPER_INCLUDES is disabled, loading script as usual")
                // Using the domain as base URL makes relative links and the page origin resolve
                // against it.
                webview.loadDataWithBaseURL(dominio, script!!, "text/html", "UTF-8", null)
            } else {
                // If wrapping yields nothing, both branches fall back to the unwrapped script.
                val finalHtmlCode = Utils.getWrapperHtmlCode(ctx, script)
                if (!Utilities.isNullorEmpty(finalHtmlCode)) {
                    Log.i("DetailFragment", "buildWebView() using domain finalHtmlCode")
                    webview.loadDataWithBaseURL(dominio, finalHtmlCode!!, "text/html", "UTF-8", null)
                } else {
                    Log.e("DetailFragment", "buildWebView() with domain finalHtmlCode is null or empty, loading script as usual")
                    webview.loadDataWithBaseURL(dominio, script!!, "text/html", "UTF-8", null)
                }
            }
        } else {
            // Sin dominio: se carga el script directamente o envuelto, según la configuración
            if (Utilities.coarseInt(dataManager.getConfig(Config.ENABLE_WRAPPER_INCLUDES), 0) == 0) {
                Log.w("DetailFragment", "ENABLE_WRAPPER_INCLUDES is disabled, loading script as usual")
                // Without a domain the raw script goes through loadData as base64; script!!
                // requires a non-null script here.
                webview.loadData(
                    Base64.encodeToString(script!!.toByteArray(), Base64.NO_PADDING),
                    "text/html", "base64"
                )
            } else {
                val finalHtmlCode = Utils.getWrapperHtmlCode(ctx, script)
                if (!Utilities.isNullorEmpty(finalHtmlCode)) {
                    Log.i("DetailFragment", "buildWebView() finalHtmlCode")
                    // Wrapped HTML without a domain loads with a null base URL.
                    webview.loadDataWithBaseURL(null, finalHtmlCode!!, "text/html", "UTF-8", null)
                } else {
                    Log.e("DetailFragment", "buildWebView() finalHtmlCode is null or empty, loading script as usual")
                    webview.loadData(Base64.encodeToString(script!!.toByteArray(),Base64.NO_PADDING),"text/html","base64")
                }
            }
        }
        return webview
    }

    // ==================================================================================
    // buildText()
    // ==================================================================================

    private fun buildText(context: Context, texto: String?): TextView {
        val txtView = TextView(context)
        val params =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        params.gravity = Gravity.CENTER
        txtView.layoutParams = params
        txtView.setTextColor(ContextCompat.getColor(context, R.color.detail_txt_primary))
        // maxWidth limits how wide text can grow.
        txtView.maxWidth = maxWidth

        if (texto != null) {
            // Opinión, texto resaltado y tipo 8 usan la variante con separador
            val plainHtml = (articulo !is ArticuloOpinion) &&
                    !texto.contains("highlighter\">") &&
                    (articulo?.tipo != 8)

            if (plainHtml)
                setTextAsHtml(txtView, texto)
            else
                setTextAsHtml(txtView, texto, true)
        }

        // Being clickable with LinkMovementMethod makes links inside the HTML tappable.
        txtView.isClickable = true
        txtView.movementMethod = LinkMovementMethod.getInstance()
        // The saved font size is applied in dp for every text piece.
        val fontSize = Prefs.getFontSize(context).toFloat()
        setTextSizeDp(txtView, fontSize)
        return txtView
    }

    // ==================================================================================
    // =============================== Portada Opinion ==================================
    // ==================================================================================

    private fun openPortadaOpinion(){
        // The article and the activity are read before going back, since the back press may remove
        // this fragment.
        val articulo_ = getArticulo()
        val activity = activity ?: return
        // The detail is popped first; if the main frame already shows PortadaOpinionFragment,
        // nothing more is opened.
        requireActivity().onBackPressed()

        if (activity.supportFragmentManager.findFragmentById(R.id.main_frame) is PortadaOpinionFragment)
            return
        // The cast and !! need the current article to be a non-null ArticuloOpinion; otherwise
        // this throws.
        MainActivity.Companion.Intents.openPortadaOpinion(
            requireContext(),
            idPortada,
            (articulo_ as ArticuloOpinion?)!!.feedUrl
        )

    }

    // ==================================================================================
    // =============================== Relacionados =====================================
    // ==================================================================================

    private fun addRiel(
        rootView: View, titulo: String?, pleca: String?, plecaImg: String?, arrArtRel: Array<ArticuloRel>?,
        bkgColor: Int, viewType: Int, showPleca: Boolean = false
    ) {

        // A null array or a reached depth limit adds no carousel.
        if (arrArtRel == null || maxDepthReached)
            return
        Utils.dpToPx(300.0, rootView.context)


        val container = rootView.findViewById<LinearLayout>(R.id.container_riel)
        val rielLayout = LayoutInflater.from(rootView.context).inflate(R.layout.riel_relacionados, container, false)


        //Title
        val txtRielTitle = rielLayout.findViewById<TextView>(R.id.txt_riel_title)
        txtRielTitle.text = titulo ?: ""
        // Only a null title hides the view; an empty title stays visible but blank.
        txtRielTitle.visibility = if (titulo != null) View.VISIBLE else View.GONE

        //Pleca
        val txtRielPleca = rielLayout.findViewById<TextView>(R.id.txt_riel_pleca)
        txtRielPleca.text = pleca ?: ""
        txtRielPleca.visibility = if(pleca != null) View.VISIBLE else View.GONE

        // viewType 1 switches the pleca text to white.
        if(viewType == 1){
            txtRielPleca.setTextColor(ContextCompat.getColor(rootView.context, R.color.white))
        }
        // A color of 0 keeps the layout's own background.
        if (bkgColor != 0) {
            txtRielPleca.setBackgroundColor(bkgColor)
            rielLayout.setBackgroundColor(bkgColor)
        }

        //AdaptadorRecycler
        val adapter = RelacionadosAdapter(
            ArrayList(listOf(*arrArtRel)), (scrMinSide / numRelatedVisible).toInt(), viewType, pleca, plecaImg, showPleca
        ) { context, arrRelacions, i, depthLevelRel ->
            val activity = activity
            if (activity is DetailActivity) {

                if (arrRelacions != null && arrRelacions.size == i) {
                    openPortadaOpinion()
                    return@RelacionadosAdapter
                }
                activity.openOnTop(arrRelacions, i, depthLevelRel, depthLevel)
            }
        }
        val rv = rielLayout.findViewById<RecyclerView>(R.id.rv_relacionados)
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(rootView.context, LinearLayoutManager.HORIZONTAL, false)
        // Fixed size lets the list skip re-measuring itself when adapter contents change.
        rv.setHasFixedSize(true)
        container.addView(rielLayout)
    }

    private fun addRielCxense(rootView: View, cxWidget: String?, cannonicalUrl: String?, libre: Int, libreReg: Int) {
        if(maxDepthReached || Utilities.isNullorEmpty(cxWidget) || Utilities.isNullorEmpty(cannonicalUrl))
            return
        // Height is 250 dp and width is height / 0.66, e.g. 750 px high at density 3 gives 1136 px
        // wide.
        val height = Utils.dpToPx(250.0, rootView.context)
        val width = (height / .66).toInt()
        val inflater = LayoutInflater.from(rootView.context)
        val container = rootView.findViewById<LinearLayout>(R.id.container_riel)
        val rielLayout = inflater.inflate(R.layout.riel_cxense, container, false) as ViewGroup
        rielLayout.layoutParams.height = height
        val rv = rielLayout.findViewById<RecyclerView>(R.id.rv_item)
        // The riel object carries only the widget id and canonical URL, so grVideo is whatever a
        // fresh ArticuloRiel holds.
        val rielRel = ArticuloRiel()
        rielRel.widgetId = cxWidget
        rielRel.cannonicalUrl = cannonicalUrl
        rv.adapter = RielAdapter(
            container, rielRel, width, onItemClickListener, rielRel.grVideo,
            personalizeApi, infoStatsPersonalize, libre, libreReg
        )
        rv.layoutManager =
            LinearLayoutManager(rootView.context, LinearLayoutManager.HORIZONTAL, false)
        container.addView(rielLayout)
    }
}
