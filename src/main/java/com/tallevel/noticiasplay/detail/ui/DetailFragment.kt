/*
 * Declares the state of a CierreFragment that is also a click and download listener: screen
 * measurements, layout sizes, scroll and paging positions, the comment-form inputs and their
 * length limits, related-article and prime-rail state, and a set of listener objects. The
 * companion object groups text-size factors, title proportions, key strings and regular
 * expressions shared with other code.
 */
/*
 * A paywalled article detail screen, built on CierreFragment, that keeps its behaviour in listener
 * fields and shares mutable state among them. Taps on related items open video, a gallery, audio
 * or a web view depending on the item's tipo. A comment-count download fills comentariosCantidad,
 * and commentsListener then downloads the first page of comments into listComentarios and shows or
 * hides the comment area. Scroll, app-bar and paywall callbacks together drive userScroll,
 * disableSwipeWhenClosed and disableLeftRight, which decide whether horizontal paging is still
 * allowed.
 */
/*
 * Shows one news article inside a paywall-aware fragment. It measures the screen and config-driven
 * ad paddings, renders HTML bodies into TextViews with tappable links and inline images, scales
 * every text size from one base size, and keeps a gallery's chevrons, thumbnail rail and counter
 * in step with the selected item. init must run before the size and margin fields are read, since
 * they start at zero. The two view models are scoped to the hosting activity, and the font and
 * gallery helpers work on whatever view tree currently exists.
 */
/*
 * Builds the top of an article detail screen: a paged image viewer with a thumbnail rail, and the
 * containers that hold in-article ads. setupPrime sizes the image area from the screen size and
 * the layout fields below. It then sets up the pager and the rail so that tapping a thumbnail
 * moves the pager. buildAdvertisement returns a RelativeLayout holding either a Nexus ad or a
 * legacy web ad. Each ad type resizes its container in its own refreshView callback, using
 * adPaddingTop and adPaddingBottom.
 */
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
/*
 * Sends a put-evento for the article on this detail page through PersonalizeApi while the page is
 * visible, and records each sent idfp in the activity view model so it is not sent twice.
 * setMenuVisibility starts the send when the page becomes visible and cancels the pending job when
 * it leaves. The credentialsUpdated observer in onViewCreated repeats the same checks, using
 * shouldRetryPutEvento to resend only attempts that were cancelled or not sent. Both paths unwrap
 * ArticuloPersonalize and keep the returned job in putEventoJob.
 */
/*
 * Sets up the detail screen for one article on top of a paywall-aware base fragment. onCreateView
 * reads the article and navigation state from the arguments, inflates the layout that the article
 * itself names, and then takes one of two paths. It either calls buildUI at once, or, for a
 * partial article with no body yet, downloads the full article, stores it and builds the UI inside
 * the download callback. That callback runs later and reads fields set earlier, such as index,
 * isFirstRel and fragmentIsVisible, and it writes putEventoJob and shouldRetryPutEvento. After
 * either path the method sets comment length limits from config and pads the scroll view for the
 * system bars.
 */
/*
 * Shows an article's detail screen with its reader comments: a comment form, a list of up to ten
 * comments, and share and report actions on each one. setupComentarios wires the form and then
 * calls getComentarios, which asks a web service for the comment data and sends the result to
 * commentsListener. setComentarios turns listComentarios into item views and maps each click back
 * to an index in that list. enviarComentario posts a new comment only when a subscriber id exists,
 * and sends the reply to insertarComentarioListener. onDestroyView tears down ad and WebView
 * children before the view hierarchy is released.
 */
/*
 * Shows one article inside the detail screen and connects it to the paywall base class.
 * getCloseBehavior tells the paywall whether the article is open content and whether a trial may
 * be offered, and trialContentId names the content for the trial system. onResume and onPause
 * attach and detach the swipe-disable callback and the prime pager page callback, and onResume
 * also sets the scroll-check and app-bar offset listeners and triggers comment setup. Comments are
 * set up once through initializeComments, filled in by the DownloadListener callback onXMLReady,
 * and posted only for subscribers whose form passes isComentarioValido. Article links go through
 * openLigaUniversal or openPDF.
 */
package com.tallevel.noticiasplay.detail.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.Base64
import android.util.TypedValue
import android.util.Xml
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.allViews
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import androidx.viewpager2.widget.ViewPager2
import coil.Coil
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.tallevel.grdroid.ads.ADListener
import com.tallevel.grdroid.ads.AdConfig
import com.tallevel.grdroid.ads.Advertisement
import com.tallevel.grdroid.ads.AdvertisementNexus
import com.tallevel.grdroid.ads.BaseAdvertisement
import com.tallevel.grdroid.ads.Placement
import com.tallevel.grdroid.cierre.Cierre
import com.tallevel.grdroid.cierre.CierreApp
import com.tallevel.grdroid.cierre.paywall.CierreFragment
import com.tallevel.grdroid.cierre.paywall.CloseBehavior
import com.tallevel.grdroid.cierre.paywall.TrialManager
import com.tallevel.grdroid.conexion.Net
import com.tallevel.grdroid.customwebview.WebviewActivity
import com.tallevel.grdroid.infostats.InfoStatsPersonalize
import com.tallevel.grdroid.interfaces.DownloadListener
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.net.Downloader
import com.tallevel.grdroid.net.JsonDownloader
import com.tallevel.grdroid.objects.Indexable
import com.tallevel.grdroid.utilerias.Screen
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.grdroid.widgets_personalize.PersonalizeApi
import com.tallevel.grshare.Share
import com.tallevel.noticiasplay.MyApplicationContext
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.activities.DetailActivity
import com.tallevel.noticiasplay.activities.GalleryActivity
import com.tallevel.noticiasplay.activities.MainActivity
import com.tallevel.noticiasplay.activities.MediaActivity
import com.tallevel.noticiasplay.activities.ReportCommentActivity
import com.tallevel.noticiasplay.adapters.PrimePagerAdapter
import com.tallevel.noticiasplay.adapters.RelacionadosAdapter
import com.tallevel.noticiasplay.adapters.RielAdapter
import com.tallevel.noticiasplay.adapters.SimpleThumbAdapter
import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloOpinion
import com.tallevel.noticiasplay.articles.data.ArticuloParcial
import com.tallevel.noticiasplay.articles.data.ArticuloPersonalize
import com.tallevel.noticiasplay.articles.data.ArticuloRel
import com.tallevel.noticiasplay.articles.data.ArticuloRiel
import com.tallevel.noticiasplay.articles.data.ArticuloVideo
import com.tallevel.noticiasplay.articles.data.ArticuloWeb
import com.tallevel.noticiasplay.articles.data.Galeria
import com.tallevel.noticiasplay.articles.data.parser.WsNoticiasParser
import com.tallevel.noticiasplay.client.CustomWebViewClient
import com.tallevel.noticiasplay.comentarios.Comentario
import com.tallevel.noticiasplay.comentarios.ComentarioAgregadoContentHandler
import com.tallevel.noticiasplay.comentarios.ComentariosAgregar
import com.tallevel.noticiasplay.comentarios.ComentariosCantidad
import com.tallevel.noticiasplay.comentarios.data.parser.ComentariosCantidadContentHandler
import com.tallevel.noticiasplay.comentarios.data.parser.ComentariosContentHandler
import com.tallevel.noticiasplay.objects.MediaElement
import com.tallevel.noticiasplay.parser.WsUrlPrivateKeyParser
import com.tallevel.noticiasplay.portadas.ui.PortadaOpinionFragment
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.ExtrasHandler
import com.tallevel.noticiasplay.utilities.HtmlStyler
import com.tallevel.noticiasplay.utilities.ImageGetter
import com.tallevel.noticiasplay.utilities.IncludesComparator
import com.tallevel.noticiasplay.utilities.NestedScrollableHost
import com.tallevel.noticiasplay.utilities.Prefs
import com.tallevel.noticiasplay.utilities.Utils
import com.tallevel.noticiasplay.utilities.isOpen
import com.tallevel.noticiasplay.viewmodels.DetailActivityViewModel
import com.tallevel.noticiasplay.viewmodels.ViewModelOnPageChanged
import com.tallevel.noticiasplay.views.CustomCoordinatorLayout
import java.util.Arrays
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern
import kotlin.Lazy
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Log tag used by every log call in this fragment.
 */
private const val CLASS_NAME = "DetailFragment"

/**
 * Converted to pixels in onCreateView; at density 2.0 the 600 dp limit becomes maxWidth = 1200 px.
 */
private const val MAX_WIDTH_DP = 600


/**
 * The class acts as its own View.OnClickListener and DownloadListener, and it also keeps separate
 * listener fields for other callbacks.
 */
class DetailFragment : CierreFragment(), View.OnClickListener, DownloadListener {

    companion object {
        // Scale factors: applied to a size of 20, 1.4 gives 28, 1.1 gives 22, 0.9 gives 18 and 0.8
        // gives 16.
        const val FACTOR_SIZE_TXT_TITLE = 1.4f
        const val FACTOR_SIZE_TXT_AUTHOR = 0.9f
        const val FACTOR_SIZE_TXT_COPYRIGHT = 0.8f
        const val FACTOR_SIZE_TXT_EXTRA_SUMMARY = 0.8f
        const val FACTOR_SIZE_TXT_SUMMARY = 1.1f



        // Tablet proportions (0.1 portrait, 0.15 landscape) are smaller than the other pair (0.22,
        // 0.27), and landscape is larger than portrait in both pairs.
        const val TITLE_PROP_TAB_PORT = 0.1f
        const val TITLE_PROP_PORT = 0.22f
        const val TITLE_PROP_TAB_LAND = 0.15f
        const val TITLE_PROP_LAND = 0.27f


        // Public key strings, so other code can use the same values; KEY_NOMBRE's string differs
        // from the constant's name.
        const val KEY_REQUEST_TRIAL = "requestTrial"
        const val KEY_ID_PORTADA = "idPortada"
        const val KEY_INDEX = "index"
        const val KEY_NOMBRE = "DFseccionNombre"
        const val KEY_NOTA = "keyNota"
        const val KEY_NOTA_ID = "keyNotaId"
        const val KEY_NOTA_CACHE_KEY = "keyNotaKey"
        const val KEY_IS_FIRST_REL = "isFirstRel"
        const val KEY_DEPTH_LEVEL = "depthLevel"
        const val KEY_SCROLL_POSITION = "scrollPosition"
        // The Kotlin escapes leave the regex \n\n, which matches two newline characters in a row.
        const val REGEX_NEWLINES = "\\n\\n"
        // An alternation of five host groups whose inner dots are escaped, so they match a literal
        // dot.
        const val REGEX_SITES =
            "(.sitio-uno\\.example)|(.sitio-dos\\.example)|(.sitio-tres\\.example)|(.sitio-cuatro\\.example)|(.sitio-cinco\\.example)"

        const val ARTS_REL_CEL = 1.5 // 1.5 articulos quedan visibles en celulares
        const val ARTS_REL_TABLET = 2.5 // 2.5 articulos en tablet
        const val TAG = "DetailFragment"
        // Private, like the two constants after it, so it can be used only inside this class.
        private const val MIN_ITEMS_TO_SHOW_RIEL = 3

        private const val MAX_COMMENTS_DETAIL = 10
        private const val ARG_RECOMMENDATION_ID = "recommendationId"

        private const val KEY_NOTA_OBJECT = "keyNotaKey"
        private const val KEY_SECCION_NOMBRE = "DFseccionNombre"
        private const val KEY_RECOMMENDATION_ID = "recommendationId"

        /**
         * Devuelve una nueva instancia de DetailFragment
         */
        fun getInstance(
            articulo: ArticuloBase?,
            scrollPosition: Int,
            nivel: Int,
            idPortada: Int,
            nombreSeccion: String?,
            requestTrial: Boolean,
            isFirstRel: Boolean,
            index: Int,
            recommendationId: String? = null,
        ): DetailFragment {
            val df = DetailFragment()
            val args = Bundle()
            // When articulo or its id is null, KEY_NOTA_ID is left out of the bundle instead of
            // being stored with a default value.
            articulo?.id?.also {
                args.putInt(KEY_NOTA_ID, it)
            }
            // The article travels as the String returned by ExtrasHandler.save, tagged
            // "DetailActivity", so the bundle holds that value rather than the object itself; a
            // null articulo is still handed to save.
            args.putString(KEY_NOTA_OBJECT, ExtrasHandler.save(articulo, "DetailActivity"))
            args.putInt(KEY_SCROLL_POSITION, scrollPosition)
            args.putString(KEY_SECCION_NOMBRE, nombreSeccion)
            args.putInt(KEY_ID_PORTADA, idPortada)
            args.putInt(KEY_DEPTH_LEVEL, nivel)
            args.putBoolean(KEY_REQUEST_TRIAL, requestTrial)
            args.putBoolean(KEY_IS_FIRST_REL, isFirstRel)
            args.putInt(KEY_INDEX, index)
            // The recommendation id is optional, and no entry is written when it is null.
            recommendationId?.also {
                args.putString(KEY_RECOMMENDATION_ID, it)
            }
            df.arguments = args
            return df
        }


        @JvmStatic
        private fun handleScrollChange(fragment: DetailFragment,
                                    v: NestedScrollView, scrollX: Int, scrollY: Int,
                                    oldScrollX: Int, oldScrollY: Int) {
            // Acts only when hosted by DetailActivity, passing true when scrollY dropped below
            // oldScrollY, meaning the content moved back up.
            if (fragment.activity is DetailActivity) {
                (fragment.activity as DetailActivity).showFAB(scrollY < oldScrollY)
            }
        }
    }
    val listComentarios: MutableList<Comentario> = ArrayList()

    // Retraso configurable; si el valor no es numérico se usan 10 segundos
    private val putEventoDelayMs: Long by lazy {
        // Because this uses requireContext, the first read must happen while the fragment is
        // attached. A configured value of "2500" gives 2500 ms.
        Utils.getDataManager(requireContext()).getConfig(Config.PUT_EVENTO_DETALLE_DELAY_MS).toLongOrNull() ?: 10000L
    }
    /**
     * Set to true at three or more images; controls whether the thumbnail rail is shown and
     * whether its size is taken out of the image area.
     */
    private var primeRielVisible: Boolean = false
    /**
     * Set to true when there is more than one image; controls whether the "1/n" counter is shown.
     */
    private var primeChevronVisible: Boolean = false
    private var index = 0
    private var idPortada = 0

    /**
     * This is only read when forwarded to openOnTop.
     */
    private var depthLevel = 0
    /**
     * Written to the saved-state bundle under the key "pagerImagePosition".
     */
    var pagerImagePosition = 0
    /**
     * Divisor for item widths: scrMinSide / numRelatedVisible, e.g. 1080 / 2.5 = 432 px; a value
     * of 0.0 makes the quotient Infinity, which toInt turns into Int.MAX_VALUE.
     */
    private var numRelatedVisible = 0.0
    private var scrWidth = 0

    private var scrHeight = 0
    /**
     * The rail width is this divided by 2.5, so 1080 gives a 432 px wide, 285 px tall thumbnail
     * rail.
     */
    private var scrMinSide: Int = 0
    private var maxWidth = 0

    private var overScroll = 0
    private var mainPadding = 0
    /**
     * Subtracted from the 600 dp cap on ad width in buildAdvertisement.
     */
    private var mainMarginSize: Int = 0
    private var cardMargin = 0
    private var anchoArticulo = 0
    /**
     * Pixels reserved for the title; subtracted from screen height to get the largest image
     * height.
     */
    private var titleProportion: Int = 0
    /**
     * Guards initializeComments so setupComentarios runs only once while allowComments stays
     * non-empty.
     */
    private var commentsLoaded = false

    var ipListener: PrimePagerAdapter.ImagePagerListener? = null
    internal var scrollPosition = 0
    private lateinit var etNombre: EditText
    private lateinit var etCorreo: EditText
    private lateinit var etLocalidad: EditText
    private lateinit var etComentario: EditText

    /**
     * These are lateinit, so a checkbox click before they are bound throws.
     */
    private lateinit var chkSaveUser: CheckBox
    private var lastY = 0
    /**
     * Every listener that locks or rechecks paging resets this flag to false.
     */
    private var userScroll = false
    internal var adPaddingTop = 0
    /**
     * Both paddings are added to the Nexus container height; the legacy ad applies them as
     * vertical padding only once it has a height.
     */
    internal var adPaddingBottom: Int = 0

    /**
     * Mirrors the last value passed to setMenuVisibility; the credentials observer retries only
     * while it is true.
     */
    private var fragmentIsVisible: Boolean = false
    /**
     * True when depthLevel is at or above the configured limit; with the fallback of 3, depth 3
     * gives true and depth 2 gives false.
     */
    private var maxDepthReached = false

    /**
     * This is the article on screen. ocListener reads its free and registration flags, and the
     * audio branch plays it rather than the tapped item.
     */
    private var articulo: ArticuloBase? = null

    
    /**
     * Passed as the section name to Utils.processAdUrl when building ad URLs. The legacy ad branch
     * declares a local of the same name, so this field is not what reaches the web view client
     * there.
     */
    internal var nombreSeccion: String? = null
    /**
     * This is set to true only by checkCierreByScrollListener once the scroll check has run.
     */
    private var disableLeftRight = false
    //endregion


    //region disableSwipeIfCierreListener
    private var disableSwipeWhenClosed = false
    private var infoStatsPersonalize: InfoStatsPersonalize? = null
    /**
     * Raw Y of the first recorded touch; zero means nothing has been recorded yet, and nothing
     * shown resets it, so the 50 px test always measures from that first touch.
     */
    private var tempY = 0
    private var requestTrial = false
    private var appBarLayout: AppBarLayout? = null

    private var ccl: CustomCoordinatorLayout? = null
    private var comentariosAgregar: ComentariosAgregar? = null
    //endregion

    //region commentsListener
    private var comentariosCantidad: ComentariosCantidad? = null
    private var isFirstRel = false

    /**
     * Decides where the rail sits: beside the image and scrolling vertically when true, below the
     * image and scrolling horizontally when false.
     */
    private var isLandscape: Boolean = false
    private var isTablet = false
    private var personalizeApi: PersonalizeApi? = null
    /**
     * Job of the latest putEvento call, cancelled when the page stops being visible.
     */
    private var putEventoJob: Job? = null
    private var recommendationId: String? = null

    private lateinit var recyclerPrime: RecyclerView
    /**
     * Set to true when the page is hidden, or when a call returns an event whose shallSend is
     * false.
     */
    private var shouldRetryPutEvento: Boolean = false


    /**
     * Both lateinit views are assigned at the start of setupPrime; reading them before that call
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var txtCountPrime: TextView

    /**
     * These three limits are the starting values for maxCharsComment, maxCharsName and
     * maxCharsLocation: 500, 50 and 20 characters.
     */
    private val DEFAULT_MAX_CHARS_COMMENT = 500
    private val DEFAULT_MAX_CHARS_COMMENT_NAME = 50
    private val DEFAULT_MAX_CHARS_COMMENT_LOCATION = 20
    //endregion

    //region insertarComentarioListener
    internal var maxCharsComment = DEFAULT_MAX_CHARS_COMMENT
    private var maxCharsLocation = DEFAULT_MAX_CHARS_COMMENT_LOCATION

    private var maxCharsName = DEFAULT_MAX_CHARS_COMMENT_NAME
    private var allowComments = ""

    //endregion

    //region onClick
    private val ocListener = View.OnClickListener { v: View ->
        try {
            // A view whose tag is missing or not an ArticuloBase makes this cast throw, and the
            // catch below logs the error.
            val a: ArticuloBase = v.tag as ArticuloBase
            // Codes 2, 3, 4 and 7 open the matching viewer. Any other code only logs the error.
            when (a.tipo) {
                2 -> {
                    MediaActivity.openVideo(
                        context, (a as ArticuloVideo).video
                    )
                }
                3 -> {
                    GalleryActivity.open(
                        v.context, a as Galeria, 0, false, false
                    )
                }
                4 ->  {
                    // This plays the fragment's own article, not the tapped item a.
                    this@DetailFragment.articulo?.let { Utils.openAudio( requireContext(), it ) };
                }
                7 -> {
                    // clickUrl holds the clicked URL after addUrlParams has processed it, and both
                    // branches pass it as the first argument.
                    val clickUrl = Utilities.addUrlParams(
                            v.context, (a as ArticuloWeb).clickUrl!!)
                    // && binds tighter than ||, so this reads (registered && isLibreReg) ||
                    // isLibre || navigation status "1". The two branches differ only in the fourth
                    // argument, true or false.
                    if (CloseBehavior.isRegistered(this@DetailFragment.getContext())&&articulo!!.isLibreReg() || articulo!!.isLibre() || CierreApp.getStatusNavegacion() == "1" ) {
                        WebviewActivity.openExpContentWeb(
                                clickUrl,
                                v.context,
                                a.getTitulo(),
                                true,
                                Utils.getDataManager(v.context).getConfig(Config.VAL_OPEN_BROWSER),
                                java.lang.String.valueOf(a.getId())
                        )
                    } else {
                        WebviewActivity.openExpContentWeb(
                                clickUrl,
                                v.context,
                                a.getTitulo(),
                                false,
                                Utils.getDataManager(v.context).getConfig(Config.VAL_OPEN_BROWSER),
                                java.lang.String.valueOf(a.getId())
                        )
                    }

                }
                else -> {
                    Log.e(
                        TAG,
                        "ocListener tipo desconocido: " + a.tipo
                    )
                }
            }
        } catch (e: Exception) {
            Log.e(
                TAG,
                "Exception ocListener: " + e.message
            )
        }
    }
    //endregion

    //region onItemClickListener
    private val onItemClickListener =
        RielAdapter.OnItemClickListener { _: Context?, list: MutableList<ArticuloBase>?, selectedPosition: Int, scroll: Int ->
            val activity = activity
            // Only a DetailActivity host opens the list. depthLevel is passed along so the new
            // screen knows how deeply it is nested.
            if (activity is DetailActivity) {
                activity.openOnTop(
                    list,
                    selectedPosition,
                    scroll,
                    depthLevel
                )
            }
        }
    /**
     * This runs after the comment-count download, which must already have filled
     * comentariosCantidad; if it is null, only the buttons are updated.
     */
    private val commentsListener = object : DownloadListener {
        override fun onXMLReady(success: Boolean) {
            val a: ArticuloBase? = getArticulo()
            // For article types other than Articulo and ArticuloOpinion these stay empty, so the
            // query sends plaza= and tipoelemento= with no value.
            var plaza = ""
            var tipoElemento = ""
            if (a is Articulo) {
                plaza = a.getIdPlaza().toString()
                tipoElemento = a.getTipoElemento().toString()
            } else if (a is ArticuloOpinion) {
                plaza = a.getIdPlaza().toString()
                tipoElemento = a.getTipoElemento().toString()
            }
            val v = getView()
            if (success && v != null) {
                if (a != null) {
                    comentariosCantidad?.let { cc ->
                        a.setTotalComentarios( if (cc.totalComentarios > 0) cc.totalComentarios.toString() else "" );

                        val c = v!!.context
                        // This always requests page 1 with 10 comments per page.
                        val url =  "${Utils.getDataManager(c).getConfig(Config.URL_WS_COMENTARIOS)}Comentarios?plaza=${plaza}&idproducto=${a.idProducto}&tipoelemento=${tipoElemento}&idelemento=${a.id}&pagina=1&elementosXpag=10";

                        Log.i(TAG, "Comentarios: $url")
                        // Clearing the list first keeps comments from an earlier load from mixing
                        // with the new page.
                        listComentarios.clear()
                        Net.downloadXML(
                            url, Xml.Encoding.UTF_8,
                            ComentariosContentHandler(listComentarios), this@DetailFragment
                        )

                        val llComment: View? = v.findViewById(R.id.container_write_comment)
                        llComment?.apply {
                            // Both the write box and the comment list follow isAreaHabilitada
                            // together.
                            this.visibility = if (cc.isAreaHabilitada)  View.VISIBLE else View.GONE;
                            v.findViewById<View>(R.id.container_comentarios).visibility =
                                if (cc.isAreaHabilitada) View.VISIBLE else View.GONE;
                        }
                    }
                }
                // This runs on every successful callback with a live view, even when no article is
                // set.
                updateActivityButtons(a)
            }
        }
        override fun onImagesReady() {}
    }

    /**
     * This depends on comentariosAgregar being assigned before the post completes, because every
     * read uses !!.
     */
    private val insertarComentarioListener: DownloadListener = object : DownloadListener {
        override fun onXMLReady(success: Boolean) {
            val v = getView()
            var error = ""
            if (v != null) {
                val c = v.context
                // Success needs both a successful download and the estatus "1".
                if (success && "1" == comentariosAgregar!!.estatus) {
                    Utilities.showCustomToast( "Comentario enviado", Toast.LENGTH_SHORT, Utils.TOAST_BOTTOM, c )
                }
                else {
                    error = "Error al enviar comentario, por favor intenta más tarde."
                }
                // vetado takes priority over palabrotas, and either one replaces the generic
                // error. So a post with estatus "1" and a non-empty palabrotas shows the short
                // success toast and then the long centred one.
                if( !Utilities.isNullorEmpty(comentariosAgregar!!.vetado) )
                    error = comentariosAgregar!!.vetado;
                else if( !Utilities.isNullorEmpty(comentariosAgregar!!.palabrotas) )
                    error = comentariosAgregar!!.palabrotas;

                if( !Utilities.isNullorEmpty(error) )
                    Utilities.showCustomToast(error, Toast.LENGTH_LONG, Utils.TOAST_CENTER, c )
            }
        }

        override fun onImagesReady() {
        }
    };

    //endregion

    private val ocListenerCheckbox: View.OnClickListener = View.OnClickListener { v: View ->
        Prefs.setCheckUserComments(v.context, chkSaveUser.isChecked)
        chkSaveUser.isChecked = chkSaveUser.isChecked
        // An empty name is never stored. When the box is unchecked, an empty string overwrites the
        // saved name.
        if (!Utilities.isNullorEmpty(etNombre.text.toString()))
            Prefs.setUserComments(
                v.context,
                if (chkSaveUser.isChecked) etNombre.text.toString() else ""
            )
    }

    //region opcListener
    private val opcListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {

        }
        override fun onPageSelected(position: Int) {
            pagerImagePosition = position
            val v = getView()
            val a: ArticuloBase? = getArticulo()
            // Because of the parentheses, an Articulo needs a live view, but an ArticuloOpinion is
            // updated even when getView() is null.
            if ( (v != null && a is Articulo) || a is ArticuloOpinion) {
                updatePrimePosition(a, position, true);
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    //endregion

    //region trialListener
    val trialListener: TrialManager.TrialListener = object : TrialManager.TrialListener {
        override fun onTrialResponseReady(
            contentId: String,
            trialAction: Int,
            trialResponse: Int
        ) {
            Log.i(
                TAG, "trialUpdated() contentId:" + contentId + ", trialAction:" + trialAction + ", trialStatus:" + trialResponse
            )
            // A trialResponse of 1 switches to the main dispatcher before showing the result.
            // Otherwise, a trialAction of 1 only logs that the limit was reached.
            if (trialResponse == 1) {
                CoroutineScope(Dispatchers.Main).launch { showTrialResponse( this@DetailFragment ) }
            } else if (trialAction == 1) {
                Log.e(
                    TAG, "Ha alcanzado el numero máximo de articulos de prueba para usuario registrado."
                )					
            }
            
        }
    }
    //endregion

    /**
     * A granted trial opens the article for this reader: the card is shown at full opacity again and
     * the activity's buttons are refreshed for the now open article.
     */
    private fun showTrialResponse(fragment: DetailFragment) {
        fragment.view?.findViewById<View>(R.id.card_detail)?.alpha = 1f
        fragment.updateActivityButtons(fragment.getArticulo())
    }

    //region checkCierreByScrollListener
    var checkCierreByScrollListener: CustomCoordinatorLayout.CheckCierreByScrollListener? = CustomCoordinatorLayout.CheckCierreByScrollListener{
        // This records the article id for the paywall check, locks left/right paging and then
        // unregisters itself, so it fires once. ccl must already be set.
        Log.w(TAG, "checkCierreByScrollListener showCierreIfScroll() => checkCierre()")				
        articulo?.let { Log.i(TAG, "Articulo Id: " + it.id) ;
                                    setArticuloId(it.id);
        } ?: Log.e(TAG, "Articulo es null")
        disableLeftRight = true
        userScroll = false
        this.ccl!!.setCheckCierreByScrollListener(null)
    }
    /**
     * Each call re-installs the scroll-change handler on the nested scroll view and records the
     * swipe state.
     */
    private val disableSwipeIfCierreListener = CierreFragment.DisableSwipeIfCierre { swipe ->
        this.view?.findViewById<NestedScrollView>(R.id.nestedscroll)
            ?.let {
                it.setOnScrollChangeListener { nsv: NestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY ->  handleScrollChange( this@DetailFragment, nsv, scrollX, scrollY, oldScrollX, oldScrollY ) }
            }
        Log.w(TAG, "disableSwipeWhenClosed ? : $swipe")
        disableSwipeWhenClosed = swipe
        disableLeftRight = swipe
        // true turns off horizontal scrolling in NestedScrollableHost and clears userScroll; false
        // turns it back on.
        if (swipe) {
            NestedScrollableHost.setAllowHorizontalScroll(false)
            userScroll = false
        } else {
            NestedScrollableHost.setAllowHorizontalScroll(true)
        }
    }

    /**
     * Fully collapsed (for example offset -300 with totalScrollRange 300) flattens the card and
     * paints it with detail_bkg; fully expanded (offset 0) paints it white; in any position short
     * of full collapse, the bar's elevation is set to totalScrollRange in pixels.
     */
    private val appBarOffsetChangedListener: AppBarLayout.OnOffsetChangedListener =
        AppBarLayout.OnOffsetChangedListener { appBarLayout: AppBarLayout?, verticalOffset: Int ->
            if (abs( verticalOffset ) > 50 && !disableSwipeWhenClosed) {
                disableSwipeWhenClosed = true
                userScroll = false
            }
            if (Math.abs(verticalOffset) == appBarLayout?.totalScrollRange) {
                view?.let { hideCardView(it) }
            } else {
                if (verticalOffset == 0) {
                    view?.findViewById<View>(R.id.card_detail)?.setBackgroundColor(Color.WHITE)
                }
                ViewCompat.setElevation(appBarLayout!!, appBarLayout.totalScrollRange.toFloat())
            }
        }

    /**
     * Kept as a field so one Observer instance forwards each overscroll amount to activeHeader.
     */
    private val overscrollObserver: Observer<Int> = Observer<Int> { activeHeader(amount = it) }

    /**
     * The latest overscroll value sets the height of the detail_lyt_air spacer; a value of 120
     * makes it 120 px tall.
     */
    private fun activeHeader(amount: Int) {
        overScroll = amount
        this.view?.findViewById<View>(R.id.detail_lyt_air)?.let {
            val layoutParams: ViewGroup.LayoutParams = it.layoutParams
            layoutParams.height = amount
            // Changing layoutParams alone does not re-measure the view, so requestLayout is needed
            // for the new height to appear.
            it.requestLayout()
        }
    }

    val viewModelOnPageChanged: ViewModelOnPageChanged by activityViewModels()


    /**
     * Obtained through activityViewModels, so every DetailFragment in the same activity shares
     * this instance with the activity.
     */
    val detailActivityViewModel: DetailActivityViewModel by activityViewModels()

    fun setOverScroll(overScrollAmount: Int) {
        overScroll = overScrollAmount
    }

    /**
     * Targets the fragment's current view; before the view exists or after it is destroyed, view
     * is null and every lookup in the private overload is skipped.
     */
    fun updateFontSize(textSize: Float) {
        updateFontSize(view, textSize)
    }

    /**
     * Caches screen metrics and sums the horizontal space taken around the article. For example,
     * container margins 8 and 8, no container padding, art_pdn_content 16 and activity_margin 12
     * give 16 + 32 + 24 = 72 px.
     */
    private fun init(ctx: Context, mainContainer: ViewGroup?) {
        val densidad = Screen.getDensidad(ctx)
        isTablet = Screen.isTablet(ctx)
        isLandscape = Screen.isLandscape(ctx)

        scrWidth = Screen.getWidth(ctx)
        scrHeight = Screen.getHeight(ctx)
        // The smaller screen side, so a 1080 x 2340 screen gives 1080 in either orientation.
        scrMinSide = scrWidth.coerceAtMost(scrHeight)
        numRelatedVisible = if (isTablet) ARTS_REL_TABLET else ARTS_REL_CEL

        val dm = Utils.getDataManager(ctx)
        // The config string becomes an int, with 0 as the default argument, and is then scaled by
        // density; 10 at density 2.75 gives 27 px after truncation.
        adPaddingTop = (Utilities.coarseInt(dm.getConfig(Config.AD_PADDING_TOP), 0) * densidad).toInt()
        adPaddingBottom = (Utilities.coarseInt(dm.getConfig(Config.AD_PADDING_BOTTOM), 0) * densidad).toInt()

        mainPadding = ctx.resources.getDimensionPixelSize(R.dimen.art_pdn_content)
        cardMargin = ctx.resources.getDimensionPixelSize(R.dimen.activity_margin)

        // Reset first so repeated calls do not keep adding to the previous total.
        mainMarginSize = 0
        if (mainContainer != null) {
            // The cast requires the container to sit in a LinearLayout; any other layout params
            // type throws ClassCastException.
            val lp = mainContainer.layoutParams as LinearLayout.LayoutParams
            mainMarginSize += lp.leftMargin
            mainMarginSize += lp.rightMargin

            mainMarginSize += mainContainer.paddingLeft
            mainMarginSize += mainContainer.paddingRight
        }
        mainMarginSize += mainPadding * 2
        mainMarginSize += cardMargin * 2
    }

    /**
     * A resource id of 0 means no icon: the drawable is cleared and the view is hidden, while any
     * other id loads that drawable and shows it.
     */
    private fun setVectorDrawable(img: ImageView?, res: Int) {
        if (img != null) {
            img.setImageDrawable(if (res != 0) VectorDrawableCompat.create(resources, res, null) else null)
            img.visibility = if (res != 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * Null or empty text blanks and hides the view. Upper-casing uses Locale.ROOT, so the result
     * does not depend on the device language.
     */
    private fun setText(tv: TextView?, text: String?, allCaps: Boolean) {
        val isEmpty = Utilities.isNullorEmpty(text)
        if (tv != null) {
            val value = when {
                isEmpty -> { "" }
                allCaps -> { text!!.uppercase(Locale.ROOT) }
                else -> { text }
            }
            tv.text = value
            tv.visibility = if (!isEmpty) View.VISIBLE else View.GONE
        }
    }

    /**
     * Null text becomes empty, and a size of zero or less keeps the view's current size.
     */
    private fun setText(txtView: TextView?, text: String?, size: Float) {
        if (txtView != null) {
            txtView.text = text ?: ""
            if (size > 0) {
                txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
            }
        }
    }

    private fun setTextAsHtml(tv: TextView?, textParam: String?) {
        setTextAsHtml(tv, textParam, 0, false)
    }

    private fun setTextAsHtml(tv: TextView?, textParam: String?, insertImgEditorial: Boolean) {
        setTextAsHtml(tv, textParam, 0, insertImgEditorial)
    }

    /**
     * All HTML overloads end here: a null view or empty text returns without touching anything,
     * and width is handed to ImageGetter for sizing inline images.
     */
    private fun setTextAsHtml(tv: TextView?, textParam: String?, width: Int, insertImgEditorial: Boolean) {
        if (tv == null || Utilities.isNullorEmpty(textParam))
            return

        var text = textParam
        if (insertImgEditorial){
            // Highlighter spans become mark tags prefixed with HtmlStyler.GLITCH_WORKAROUND_KEY,
            // and String.replace turns every closing span in the text into a closing mark.
            text = text!!.replace("<span class=\"highlighter\">", HtmlStyler.GLITCH_WORKAROUND_KEY  + "<mark class=\"highlighter\">")
            text = text.replace("</span>", "</mark>")
            //wrap the separadorEditorial img in a right-aligned div
            text = text.replace("<img style=\"text-align:center;border: none;display: block;margin: 0 auto;\" " +
                    "src=\"https://www.publisher.example/opinion/Autor/" + getSeparadorEditorial(tv.context) + " \"/>",
                "<div align=right ><img src=\"https://www.publisher.example/opinion/Autor/" + getSeparadorEditorial(tv.context) + " \"/></div>")


            // The custom styler is passed only when the text has mark tags or the separator image;
            // otherwise null goes to fromHtml.
            val controlTagMark =  text.contains("<mark class") || text.contains( getSeparadorEditorial(tv.context))
            val newContext = if(controlTagMark)
                HtmlStyler(tv.context)
                else null
            tv.text = Utilities.fromHtml(text , ImageGetter(requireActivity(), width), newContext)
            // LinkMovementMethod is what lets link spans in the rendered text respond to taps.
            tv.isClickable = true
            tv.movementMethod = LinkMovementMethod.getInstance()
        }else {
            // In the non-editorial path, the styler is passed only when the HTML contains an img
            // tag.
            val newContext = if (text!!.contains("<img")) HtmlStyler(tv.context) else null
            // The HTML is parsed with the image getter into a builder so that each URLSpan can be
            // swapped for a ClickableSpan; this builder is what the TextView ends up showing.
            val spanText = Utilities.fromHtml(text, ImageGetter(requireActivity(), width), newContext)!!
            val strBuilder = SpannableStringBuilder(spanText)
            val urls = strBuilder.getSpans(0, spanText.length, URLSpan::class.java)
            for (span in urls) {
                makeLinkClickable(strBuilder, span)
            }
            tv.text = strBuilder
            tv.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Maps the idgrupo string resource to a separator image file name; any value not listed falls
     * back to the same file as "441".
     */
    private fun getSeparadorEditorial(ctx : Context) :String {
        return when(ctx.getString(R.string.idgrupo)){
            "441"-> "441_separadorEditorial.jpg"
            "455"->  "621_separadorEditorial.jpg"
            "454"-> "563_separadorEditorial.jpg"
            else -> "441_separadorEditorial.jpg"
        }
    }

    /**
     * The replacement ClickableSpan copies the URLSpan's start, end and flags, so the link keeps
     * its range while taps go through openLigaUniversal. Any exception is logged rather than
     * thrown.
     */
    private fun makeLinkClickable(strBuilder: SpannableStringBuilder, span: URLSpan) {
        try {
            val start = strBuilder.getSpanStart(span)
            val end = strBuilder.getSpanEnd(span)
            val flags = strBuilder.getSpanFlags(span)
            val clickable = object : ClickableSpan() {
                override fun onClick(view: View) {
                    // The context is read at tap time, so it reflects the fragment's attachment
                    // then, and it is passed on as is.
                    val ctx = context
                    Log.i(TAG, "makeLinkClickable() Open link:" + span.url)
                    openLigaUniversal(ctx, span.url)
                }
            }
            strBuilder.setSpan(clickable, start, end, flags)
            strBuilder.removeSpan(span)
        } catch (e: Exception) {
            Log.e(TAG, "makeLinkClickable() Exception: " + e.message)
        }
    }

    /**
     * A null view is ignored; any non-null view that is not a TextView makes the cast throw.
     */
    private fun setTextSizeDp(tv: View?, size: Float) {
        if (tv != null)
            (tv as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
    }

    private fun updateFontSize(rootView: View?, textSize: Float) {
        setTextSizeDp(rootView?.findViewById(R.id.txt_detail_title), textSize * FACTOR_SIZE_TXT_TITLE)
        setTextSizeDp(rootView?.findViewById(R.id.txt_detail_summary), textSize * FACTOR_SIZE_TXT_SUMMARY)
        setTextSizeDp(rootView?.findViewById(R.id.txt_detail_date_time), textSize * 0.9f)
        setTextSizeDp(rootView?.findViewById(R.id.txt_detail_author), textSize * FACTOR_SIZE_TXT_AUTHOR)
        setTextSizeDp(rootView?.findViewById(R.id.txt_detail_extra_summary), textSize * FACTOR_SIZE_TXT_EXTRA_SUMMARY)
        setTextSizeDp(rootView?.findViewById(R.id.copyright), textSize * FACTOR_SIZE_TXT_COPYRIGHT)

        val llComentarios = rootView?.findViewById<LinearLayout>(R.id.llComentarios)
        if (llComentarios != null) {
            // Each comment row must contain all three ids, because a missing one makes the
            // non-null TextView cast throw.
            val commentIds = intArrayOf(R.id.tvComentarioTexto, R.id.tvComentariosUsuario, R.id.tvComentarioPosicion)
            var l: View
            val llsz = llComentarios.childCount
            for (i in 0 until llsz) {
                l = llComentarios.getChildAt(i)
                for (n in commentIds.indices) {
                    val tv = l.findViewById<View>(commentIds[n]) as TextView
                    setTextSizeDp(tv, textSize)
                }
            }
        }

        // Only direct TextView children of the article container get the base size; TextViews
        // nested deeper are left unchanged.
        val articlecontainer = rootView?.findViewById<LinearLayout>(R.id.detail_lyt_articleContainer)
        if (articlecontainer != null) {
            var v: View
            var tv: TextView
            val llsz = articlecontainer.childCount
            for (i in 0 until llsz) {
                v = articlecontainer.getChildAt(i)
                if (v is TextView) {
                    tv = v
                    setTextSizeDp(tv, textSize)
                }
            }
        }
    }

    /**
     * Muestra visto o escondido las flechas de izquieda y/o derecha.
     * La visualizacion depende si el indice de la posicion es el primero
     * o el ultimo de la colleccion.
     *
     * @param art art sobre el cual se necesita validar prime
     * @param pos posicion del indice
     */
    private fun updatePrimePosition(art: ArticuloBase?, pos: Int, mostrarAnimacion: Boolean) {
        // Takes the gallery list from an Articulo or ArticuloOpinion only when it is non-empty;
        // any other type or an empty list leaves prime null, and nothing is updated.
        val rootView = view
        var chevronRight: View
        var chevronLeft: View
        var prime: List<MediaElement>? = null

        if (art is Articulo && !Utilities.isNullorEmptyList(art.prime)) {
            prime = art.prime
        } else if (art is ArticuloOpinion){
            prime = if (!Utilities.isNullorEmptyList(art.prime)) art.prime else null
        }

        if (rootView != null && prime != null) {
            val dataSize = prime.size
            // The left chevron hides on the first item and the right one on the last; with 5 items
            // at pos 4, only the left one shows and the counter reads 5/5.
            val left = if (primeChevronVisible && pos != 0) View.VISIBLE else View.GONE
            val right = if (primeChevronVisible && pos != dataSize - 1) View.VISIBLE else View.GONE

            chevronLeft = rootView.findViewById(R.id.prime_chevron_left)
            chevronRight = rootView.findViewById(R.id.prime_chevron_right)

            chevronLeft.visibility = left
            chevronRight.visibility = right

            // Animations run only when requested and only on a chevron that is visible.
            if (mostrarAnimacion && left ==View.VISIBLE) {
                chevronLeft.startAnimation(AnimationUtils.loadAnimation(rootView.context, R.anim.translate_left))
            }

            if (mostrarAnimacion && right ==View.VISIBLE) {
                chevronRight.startAnimation(AnimationUtils.loadAnimation(rootView.context, R.anim.translate_right))
            }

            // recyclerPrime and txtCountPrime are lateinit, so these branches need them assigned
            // whenever their visibility flags are true.
            if (primeRielVisible) {
                (recyclerPrime.adapter as SimpleThumbAdapter?)?.setItemSelected(pos)
                recyclerPrime.scrollToPosition(pos)
            }

            if (primeChevronVisible) {
                txtCountPrime.text = "" + (pos + 1) + "/" + dataSize
            }
        }
    }

    /**
     * Uses 67% of the width unless that reaches the screen height, in which case it takes 70% of
     * the height divided by 0.55. For 2340 x 1080: 1567 >= 1080, so 756 / 0.55 gives 1374 px;
     * otherwise, in landscape, a width wider than 600 dp is capped at 600 dp, and any other case
     * leaves -1, the value of ViewGroup.LayoutParams.MATCH_PARENT.
     */
    private fun calcularAnchoArticulo(rootView: View) {
        val anchoPorcentaje =  (.67 * scrWidth).toInt()
        val anchoVert = (.7 * scrHeight).toInt()
        var anchoCalculado = if (anchoPorcentaje >= scrHeight) anchoVert else  anchoPorcentaje
        anchoArticulo = -1
        val maxWidth = ( MAX_WIDTH_DP * Screen.getDensidad(rootView.context)).toInt()

        if (anchoCalculado == anchoVert) {
            anchoArticulo = (anchoCalculado / 0.55).toInt()
        } else if (anchoCalculado > maxWidth && Screen.isLandscape(rootView.context)) {
            anchoArticulo = maxWidth
        }

        rootView.findViewById<View>(R.id.card_detail).layoutParams.width = anchoArticulo
        val comentarios = rootView.findViewById<View>(R.id.container_comentarios)
        // The comments container is optional in the layout and is resized only when present.
        if (comentarios != null) {
            comentarios.layoutParams.width = anchoArticulo
        }
    }

    /**
     * An ArticuloParcial is unwrapped to its inner articulo; any other type is returned as is, and
     * null is returned when nothing has been set.
     */
    fun getArticulo(): ArticuloBase? {
        var art = articulo
        if (art is ArticuloParcial) {
            art = art.articulo
        }
        return art
    }


    // Sets up the prime image pager and its thumbnail rail, or hides the container when there are no images
    private fun setupPrime(v: View, articulo: ArticuloBase) {

        val context = v.context

        // Only Articulo and ArticuloOpinion carry images; any other article type gets null, which
        // leads to the collapsed-container branch.
        val prime: List<MediaElement>? =
            when (articulo) {
                is Articulo -> articulo.getPrime()
                is ArticuloOpinion -> articulo.getPrime()
                else -> null
            }

        txtCountPrime = v.findViewById(R.id.prime_txt_count)
        recyclerPrime = v.findViewById(R.id.prime_recycler)
        val pagerPrime: ViewPager2? = v.findViewById(R.id.prime_pager)
        val mainContainer: ViewGroup? = v.findViewById(R.id.prime_main_container)
        val imageContainer: ViewGroup = v.findViewById(R.id.prime_image_container)
        val thumbContainer: ViewGroup = v.findViewById(R.id.prime_thumb_container)

        val heightScr = Screen.getHeight(context)
        var width = Screen.getWidth(context)

        // Height available below the title
        val maxHeight = heightScr - titleProportion

        // Takes the smaller screen side. For example, portrait 1080x2160 with titleProportion 600
        // gives maxHeight 1560 and height 1080, so the image is a 1080 square. Landscape 2160x1080
        // with titleProportion 300 gives maxHeight 780, so height is clamped to 780 and width
        // stays 2160.
        var height = width.coerceAtMost(Screen.getHeight(context))


        if (height > maxHeight) {
            height = maxHeight
        }

        if (isLandscape) {
            width = Screen.getWidth(context)
        } else {
            width = height
        }

        // The branch taken when the article has at least one image.
        if (!Utilities.isNullorEmptyList(prime)){

            if (articulo is ArticuloOpinion) {
                v.findViewById<View>(R.id.view_prime).visibility = View.VISIBLE
            }
            // The pager shows the article's pictures, so the single picture stays hidden.
            v.findViewById<View>(R.id.img_detail_single).visibility = View.GONE

            val rielWidth = (scrMinSide / 2.5).toInt()
            val rielHeight = (rielWidth * 0.66f).toInt()

            // A 4 dp gap converted to pixels, kept between the image and the rail.
            val espacio = (4 * Screen.getDensidad(context)).toInt()
            // Only the first image's orientation decides whether the image area takes the full
            // available height.
            val isVertical = prime!![0].isImgVertical
            primeChevronVisible = prime.size > 1

            primeRielVisible = prime.size >= MIN_ITEMS_TO_SHOW_RIEL

            txtCountPrime.text = "1/" + prime.size

            // In landscape the rail sits beside the image, so its width and the gap come out of
            // the image width.
            if (primeRielVisible && isLandscape) {
                width -= rielWidth + espacio
            }

            if (isVertical) {
                // A vertical first image uses all of maxHeight. In portrait with a rail, the rail
                // height is taken off because the rail stacks below the image.
                height = maxHeight - if (primeRielVisible && !isLandscape) rielHeight else 0
            }

            imageContainer.layoutParams.width =
                if (isLandscape && !primeRielVisible) ViewGroup.LayoutParams.WRAP_CONTENT else width
            imageContainer.layoutParams.height = height

            // The pager is optional in the layout; without it neither adapter is set and the
            // counter keeps its layout visibility.
            if (pagerPrime != null) {

                ipListener = PrimeImageListener(articulo, this, context, prime)
                pagerPrime.adapter = PrimePagerAdapter(
                    this, context, prime, width, height
                )
                // The pager does not save or restore its own state; its position comes from
                // pagerImagePosition on the next line instead.
                pagerPrime.isSaveEnabled = false

                pagerPrime.setCurrentItem(pagerImagePosition, false)
                pagerPrime.visibility = View.VISIBLE
                recyclerPrime.adapter = SimpleThumbAdapter(
                    prime,
                    rielWidth,
                    rielHeight,
                    { position ->
                        val localView = view
                        if (localView != null) {
                            (localView.findViewById<View>(R.id.prime_pager) as ViewPager2)
                                .setCurrentItem(position)
                        }
                    },
                    context,
                    isLandscape
                )
                recyclerPrime.layoutManager = LinearLayoutManager(
                    context, if (isLandscape) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL, false
                )
                recyclerPrime.isHorizontalFadingEdgeEnabled = true
                recyclerPrime.visibility = if (primeRielVisible) View.VISIBLE else View.GONE
                recyclerPrime.layoutParams.width =
                    if (isLandscape) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
                recyclerPrime.layoutParams.height =
                    if (isLandscape) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
                recyclerPrime.addOnItemTouchListener(PrimeTouchListener())
                // In landscape the thumbnail column matches the image height, so both line up side
                // by side.
                if (isLandscape) {
                    thumbContainer.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    thumbContainer.layoutParams.height = height
                }
                txtCountPrime.visibility = if (primeChevronVisible) View.VISIBLE else View.GONE


            }

            if (isLandscape && primeRielVisible) {
                // titleWidth adds back the rail width and gap, so it equals the full screen width
                // while the image gets the remainder.
                val imageWidth = Screen.getWidth(context) - rielWidth - espacio
                val titleWidth = imageWidth + rielWidth + espacio
                val cclL = ccl
                if (cclL != null) {
                    ccl!!.setup(imageWidth, titleWidth)
                }
            }
        } else{
            if (mainContainer != null) {
                // INVISIBLE keeps the container in the layout, and its height is set to the action
                // bar size so content below still leaves room for the bar.
                mainContainer.visibility = View.INVISIBLE
                mainContainer.layoutParams.height =
                    context.applicationContext.resources.getDimension(R.dimen.actionbar_size).toInt()
                if (articulo is ArticuloOpinion) {
                    v.findViewById<View>(R.id.view_prime).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Returns a container that is always non-null. For a Nexus ad without placements it stays
     * empty, apart from the indicator attached at the end.
     */
    private fun buildAdvertisement(c: Context, adConfig: AdConfig, categoria: String):RelativeLayout {

        // Ad width is capped at 600 dp minus the margin. At density 3 with a 96 px margin, the cap
        // is 1704, so a 1080 px screen gives 1080; 360 dp is then passed to processAdUrl.
        val width = Math.min(
            (MAX_WIDTH_DP * Screen.getDensidad(c)).toInt() - mainMarginSize,
            Screen.getWidth(c)
        )

        val adUrl = Utils.processAdUrl(c, adConfig.url, (width / Screen.getDensidad(c)).toInt(), 0,
            nombreSeccion , categoria)

        val dm =  Utils.getDataManager(c);

        val adc = dm.getAdConfig(adConfig.arrNexusIndex, adUrl, adConfig.adType, adConfig.adBrowseOut, 0)

        Log.i("DetailFragment", "AdType: " + adc.adType + " | position: " + adc.posicion + "  | adBrowseOut: " + adc.adBrowseOut)
        // The config's position is overwritten after logging, so every ad built here uses the
        // in-article position.
        adc.posicion = Config.AD_ARTICULO_INCLUDE

        val layout = RelativeLayout(c)
        // LinearLayout parameters with horizontal gravity centre this container inside a
        // LinearLayout parent.
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.gravity = Gravity.CENTER_HORIZONTAL
        layout.layoutParams = lp

        // adType 1 takes the Nexus path; any other value takes the legacy web-ad path.
        if (adc.adType == 1) {
            Log.i("DetailFragment", "Advertisement TYPE_NEXUS")

            Log.d("DetailFragment", "DetailFragment adc.adBrowseOut : " + adc.adBrowseOut + " | AD_OPEN_EX_BROWSER:" + dm.getConfig(Config.AD_OPEN_EX_BROWSER))


            if (adc.hasPlacements()) {
                // The external browser is used if either the global config value is "1" or this
                // ad's own flag is 1.
                val canOpenBrowserEx = "1" == dm.getConfig(Config.AD_OPEN_EX_BROWSER) || 1 == adc.adBrowseOut
                adc.setOpenExBrowser(canOpenBrowserEx)


                val adn : AdvertisementNexus = AdvertisementNexus.getInstance(c, adc)
                adn.tag = "adnexus"


                adn.setAdvertisementListener (object : AdvertisementNexus.AdvertisementListener {
                    override fun onADSuccess(advertisement: BaseAdvertisement) {
                    }

                    override fun refreshView(advertisement: BaseAdvertisement) {
                        // Sizes come from the capped width captured from buildAdvertisement.
                        // Resizing happens only when the ad card reports a format id.
                        val adWidth = adn.getAdWidth(width)
                        val adHeight = adn.getAdHeight(adWidth)

                        val adFormatId = adn.adCard?.adFormatID
                        if (adFormatId != null) {

                            if (adHeight > 0) {
                                advertisement.getView()?.let { adnView ->
                                    adnView.layoutParams?.let { localAdd ->
                                        localAdd.height = ViewGroup.LayoutParams.WRAP_CONTENT
                                    }
                                }
                            }
                            advertisement.setDimens (adWidth, adHeight)


                            advertisement.getView().layoutParams.width = adWidth
                            advertisement.getView().layoutParams.height = adHeight
                            // If the ad sits in a LinearLayout, that parent shrinks to wrap the ad
                            // and centres it vertically.
                            val adHcontainer = advertisement.getViewParent() as? LinearLayout
                            if (adHcontainer != null) {
                                adHcontainer.gravity = Gravity.CENTER_VERTICAL
                                adHcontainer.layoutParams.width =
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                adHcontainer.layoutParams.height =
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            }
                        }
                    }
                })

                adn.layoutParams = (RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ))

                // The !! throws NullPointerException if no placement is returned for this context.
                val place: Placement = adc.getPlacement(c)!!

                val h : Int = (place.height * Screen.getDensidad(c)).toInt()

                val prop = (place.width.toDouble() / place.height.toDouble())
                // The placement ratio is applied to the scaled height plus padding. For a 320x50
                // placement at density 3 with 24 px paddings: h is 150, the ratio is 6.4, and w is
                // 198*6.4 = 1267. The next line caps w at the 1080 ad width.
                var w = ((h + adPaddingTop + adPaddingBottom) * prop).toInt()

                w = if (width > w)w else width

                layout.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                // The container height is the ad's height at the capped width plus both paddings,
                // set before the ad loads.
                layout.layoutParams.height = adn.getAdHeight(w)+ adPaddingTop + adPaddingBottom

                layout.addView(adn)
            }


        } else {
            Log.i("DetailFragment", "Advertisement TYPE_LEGACY")
            var ligaUniversal =
                Utils.getDataManager(MyApplicationContext.getMyApplicationContext()).getConfig(Config.URL_WS_LIGA_UNIVERSAL)
            // Falls back to the app's string resource when the configured universal link is empty.
            if (ligaUniversal.isEmpty()) {
                ligaUniversal = MyApplicationContext.getMyApplicationContext().getString(R.string.ligaUniversal)
            }
            val ligaUniversalBase = ligaUniversal.toString()
            val urlWsArticulos = Utils.getDataManager(MyApplicationContext.getMyApplicationContext()).getConfig(Config.URL_WS_ARTICULOS)
            // Domains from config are passed to the legacy ad along with a CustomWebViewClient
            // built from the universal link and articles path.
            val domainsToIgnore = Utils.getDataManager(c).getConfig(Config.VAL_IGNORE_DOMAINS)
            val rl =  Advertisement
                .getInstance(c, adUrl, adConfig, object : ADListener{
                    override fun onADSuccess(advertisement: BaseAdvertisement) {
                    }

                    override fun refreshView(advertisement: BaseAdvertisement) {
                        val localView = advertisement.getView()
                        val localContext = localView.context
                        val locDensidad = Screen.getDensidad(localContext).toDouble()
                        // HTML dimensions are multiplied by density, so a 300x250 creative at
                        // density 3 becomes 900x750 px.
                        val advWidth = (advertisement.getHtmlWidth() * locDensidad).toInt()
                        val advHeight = (advertisement.getHtmlHeight() * locDensidad).toInt()


                        if (advHeight > 0) {
                            val lp = advertisement.getView().layoutParams
                            if (lp != null) {
                                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            }
                        }
                        advertisement.setDimens(advWidth, advHeight)
                        // The ad view then spans the parent width, and the parent is asked to lay
                        // out again with the new size.
                        localView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                        localView.parent.requestLayout()

                        val vg = advertisement.getViewParent() as ViewGroup?
                        if (vg != null) {
                            // Padding is applied only when the ad has a height, so an empty ad
                            // leaves no blank gap.
                            if (advHeight > 0) {
                                vg.setPadding(0, adPaddingTop, 0, adPaddingBottom)
                            } else {
                                vg.setPadding(0, 0, 0, 0)
                            }
                        }
                    }
                }, domainsToIgnore, false, CustomWebViewClient(
                    requireContext().applicationContext, ligaUniversalBase,
                    urlWsArticulos))
            layout.addView(rl)
            // The legacy ad starts collapsed at zero height until its refreshView callback sizes
            // it.
            rl.view.layoutParams.height = 0

            (rl.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_TOP)
            (rl.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL)

        }
        // The indicator is attached for both ad types, including a Nexus container left empty.
        AdConfig.attachIndicator(adc.adType, layout, adc)
        return layout
    }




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
                container.addView(buildText(context, textoHtml.substring(0, includes[0].index)))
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
        val width = if (sWidth > MAX_WIDTH_DP * Screen.getDensidad(ctx)) {
            (MAX_WIDTH_DP * Screen.getDensidad(ctx)).toInt()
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


    /**
     * Requires a non-null article, because a!! throws otherwise, and an attached fragment, because
     * requireActivity and requireContext are called inside.
     */
    fun buildUI(rootView: View, a: ArticuloBase?) {
        val context = rootView.context
        val inflater = LayoutInflater.from(context)

        init(context, rootView.findViewById(R.id.detail_lyt_articleContainer))

        // Takes the side margin off maxWidth right after init, so the width comparisons below work
        // on the content width.
        maxWidth -= mainMarginSize

        if (rootView.findViewById<View>(R.id.prime_pager) != null) {
            setupPrime(rootView, a!!)
        }
        calcularAnchoArticulo(rootView)

        val layout = rootView.findViewById<View>(R.id.Detail_lyt_title)
        if (layout != null) {
            val params = layout.layoutParams as LinearLayout.LayoutParams
            // Example: with a 1200 px screen, maxWidth 800 and anchoArticulo 1000, the title is
            // clamped to 800 and centred; with anchoArticulo 600 it stays left-aligned. A negative
            // anchoArticulo is treated like one wider than maxWidth, and a screen no wider than
            // maxWidth always stays left-aligned.
            if (Screen.getWidth(context) > maxWidth) {
                if (anchoArticulo < 0 || maxWidth < anchoArticulo) {
                    params.width = maxWidth
                    params.gravity = Gravity.CENTER_HORIZONTAL
                } else {
                    params.gravity = Gravity.LEFT
                }
            } else {
                params.gravity = Gravity.LEFT
            }
        }

        val txtAuthor = rootView.findViewById<TextView>(R.id.txt_detail_author)
        val txtResumen = rootView.findViewById<TextView>(R.id.txt_detail_summary)

        setText(txtResumen, a!!.resumen, false)
        setTextAsHtml(txtAuthor, a.autor)
        // Prefers fechaHora and falls back to fechaPub when it is null or empty; the Articulo
        // branch overwrites this text later with the city prefix.
        setText(
            rootView.findViewById<View>(R.id.txt_detail_date_time) as TextView,
            if (Utilities.isNullorEmpty(a.fechaHora)) a.fechaPub else a.fechaHora,
            allCaps = true
        )
        setVectorDrawable(rootView.findViewById(R.id.img_detail_play) as ImageView, a.mediaIcon)

        val c = Calendar.getInstance(Utils.LOCALE_MX)
        val strYear = c[Calendar.YEAR].toString()
        val strCopyright =
            context.resources.getString(R.string.copyright) + " " + strYear + " " + context.resources.getString(
                R.string.company
            )
        val txtCopyright = rootView.findViewById<TextView>(R.id.copyright)
        txtCopyright.text = strCopyright

        updateFontSize(rootView, Prefs.getFontSize(context).toFloat())

        // A missing or unparsable config value yields 0 through coarseInt, which hides the card
        // view; only a nonzero value leaves it shown.
        val cardVisible = Utilities.coarseInt(Utils.getDataManager(context).getConfig(Config.VAL_CARDVIEW_VISIBLE), 0)
        if (cardVisible == 0) hideCardView(
            rootView
        )

        if (a is Articulo) {
            val contentText = setupContent(inflater, rootView, a)

            val detailArticleLayout = rootView.findViewById<View>(R.id.detail_lyt_articleContainer)

            (detailArticleLayout as LinearLayout).addView(contentText)

            addRiel(
                rootView, null, a.tituloRiel, a.imagenUrl,
                a.articulosRelacionados2, ContextCompat.getColor(rootView.context, R.color.black), 1
            )
            addRiel(
                rootView, "Articulos Relacionados", null, null,
                a.articulosRelacionados, 0, 1
            )
            addRielCxense(rootView, a.widgetId, a.urlCanonica, a.libre, a.libreReg)

            val llComentarios = rootView.findViewById<LinearLayout>(R.id.container_comentarios)
            // The comments container is made visible only when a count exists; otherwise the label
            // shows "0" and the container keeps the visibility the layout gives it.
            if (!Utilities.isNullorEmpty(a.totalComentarios)) {
                llComentarios.visibility = View.VISIBLE
                (rootView.findViewById(R.id.tvNumeroComentarios) as TextView).text = a.totalComentarios
            } else {
                (rootView.findViewById(R.id.tvNumeroComentarios) as TextView).text = "0"
            }

            allowComments = Utils.getDataManager(requireActivity()).getConfig(Config.ALLOW_VIEW_COMMENTS)
            val chkAllowViewComments = llComentarios.findViewById<CheckBox>(R.id.chkAllowViewComments)
            if (chkAllowViewComments != null) {
                chkAllowViewComments.visibility = View.GONE
                // A non-empty ALLOW_VIEW_COMMENTS swaps the show-comments button for the checkbox;
                // an empty value keeps the checkbox gone.
                if (allowComments.length > 0) {
                    llComentarios.findViewById<View>(R.id.btnMostrarComentarios).visibility = View.GONE
                    chkAllowViewComments.visibility = View.VISIBLE
                }

                chkAllowViewComments.isChecked = true
                // Tapping saves an empty ALLOW_VIEW_COMMENTS, so later builds keep the checkbox
                // hidden; here it also hides the comment list and the checkbox and marks the
                // comments as not loaded.
                chkAllowViewComments.setOnClickListener {
                    Utils.getDataManager(requireActivity()).saveConfig(
                        Config.ALLOW_VIEW_COMMENTS, "", true
                    )
                    llComentarios.findViewById<View>(R.id.llComentarios).visibility = View.GONE
                    chkAllowViewComments.visibility = View.GONE
                    allowComments = "1"
                    commentsLoaded = false
                }
            }

            // Si la ciudad viene vacía, los borramos de la cadena
            val ciudad: String = if (Utilities.isNullorEmpty(a.ciudad)) "" else a.ciudad!!
            val fechaHora: String? = if (Utilities.isNullorEmpty(a.fechaHora)) a.fechaPub else a.fechaHora
            setTextAsHtml(
                rootView.findViewById<View>(R.id.txt_detail_date_time) as TextView,
                "$ciudad $fechaHora",
                false
            )
        }

        val imgDetail = rootView.findViewById<View>(R.id.img_detail_single) as ImageView?
        val imagen: String? = if (!Utilities.isNullorEmpty(a.imagenUrlDetalle)) a.imagenUrlDetalle else a.imagenUrl
        val imgDetailPlay = rootView.findViewById<View>(R.id.img_detail_play) as ImageView?
        if (imgDetail != null && !Utilities.isNullorEmpty(imagen)) {
            // The height is 66% of the width, truncated: anchoArticulo 1000 gives 660; when
            // anchoArticulo is zero or negative, the screen width is used instead.
            val lyAncho = if (anchoArticulo > 0) anchoArticulo else Screen.getWidth(context)
            val lyAlto = (lyAncho * 0.66).toInt()
            val layoutParams = imgDetail.layoutParams
            layoutParams.height = lyAlto
            Utilities.loadImage(imgDetail, imagen!!, "2", lyAncho, lyAlto, true)
            // The tags carry the article, so the shared click listener can tell which article was
            // tapped.
            imgDetailPlay?.tag = a
            imgDetail.tag = a
            imgDetail.setOnClickListener(ocListener)
        }

        val txtDetailPlay = rootView.findViewById<TextView>(R.id.txt_detail_click_info)
        if (txtDetailPlay != null) {
            // Type 2 shows the video hint, type 3 the gallery hint, and any other type leaves the
            // label empty, though it stays clickable.
            when (a.tipo) {
                2 -> txtDetailPlay.setText(R.string.toca_video)
                3 -> txtDetailPlay.setText(R.string.toca_galeria)
                else -> txtDetailPlay.text = ""
            }
            txtDetailPlay.tag = a
            txtDetailPlay.setOnClickListener(ocListener)
            imgDetailPlay?.setOnClickListener(ocListener)
        }

        val nsv = rootView.findViewById<NestedScrollView>(R.id.nestedscroll)

        // The scroll-triggered access check and the FAB toggling are registered only when the
        // navigation status is not 1.
        if (CierreApp.getStatusNav(requireContext()) != 1) {
            nsv.setOnScrollChangeListener(
                NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
                    if (userScroll && Math.abs(scrollY - oldScrollY) > 1) {
                        com.tallevel.grdroid.log.Log.i(
                            TAG,
                            "checkCierre() : nsv.setOnScrollChangeListener() oldScrollY: $oldScrollY ,scrollY: $scrollY"
                        )
                        if (userScroll) {
                            CierreApp.validarAccesoAsync(requireContext(), true)
                            userScroll = false
                            com.tallevel.grdroid.log.Log.w(
                                TAG,
                                "Se ha mostrado el cierre, userScroll: $userScroll"
                            )
                        }
                    }
                    // Shows the FAB when scrolling upward: oldScrollY 300 and scrollY 250 passes
                    // true.
                    if (activity is DetailActivity) {
                        (activity as DetailActivity?)?.showFAB(scrollY < oldScrollY)
                    }
                }
            )
        }

        // Parallax effect: top_view moves by half the scroll offset, so scrollY 400 shifts it 200
        // px. The fragment's view is looked up on each callback and skipped once it is null.
        nsv.viewTreeObserver.addOnScrollChangedListener {
            val mView = view
            if (mView != null) {
                val topView = mView.findViewById<LinearLayout>(R.id.top_view)
                topView?.translationY = (nsv.scrollY / 2.0f)
            }
        }

        if (a !is ArticuloOpinion) {
            // La posición de scroll es restaurada con el NestedScrollView
            restoreScrollPosition(nsv)
            val detailTitle = rootView.findViewById<TextView>(R.id.txt_detail_title)
            detailTitle.text = a.tituloDetalle
        } else {

            val headerInfo = rootView.findViewById<LinearLayout>(R.id.header_info)

            val layoutParams = headerInfo.layoutParams as LinearLayout.LayoutParams
            // Opinion headers are indented 160 dp in landscape and 40 dp in portrait, converted to
            // pixels.
            if (isLandscape) {
                layoutParams.leftMargin = Utils.dpToPx(160.0, rootView.context)
            } else {
                layoutParams.leftMargin = Utils.dpToPx(40.0, rootView.context)
            }

            // A title starting with "<" is treated as a full HTML fragment and shown in a WebView
            // with JavaScript enabled. It is sent as base64 so characters such as '#' or '%' need
            // no URL escaping, and the empty WebViewClient keeps link loads inside the WebView.
            if (a.tituloDetalle != null && a.tituloDetalle!!.startsWith("<")) {
                rootView.findViewById<View>(R.id.txt_detail_title).visibility = View.GONE
                val webView = rootView.findViewById<WebView>(R.id.wv_detail_title)
                rootView.findViewById<View>(R.id.webview_detail_title).visibility = View.VISIBLE
                val encodedHtml = Base64.encodeToString(
                    a.tituloDetalle!!.toByteArray(),
                    Base64.NO_PADDING
                )
                webView.settings.javaScriptEnabled = true
                webView.loadData(encodedHtml, "text/html", "base64")
                webView.webViewClient = object : WebViewClient() {}
                webView.setBackgroundColor(resources.getColor(R.color.detail_bkg))
            } else if (a.tituloDetalle != null) {
                val detailTitle = rootView.findViewById<TextView>(R.id.txt_detail_title)
                detailTitle.text = Utilities.fromHtml(a.tituloDetalle)
            }

            if (!Utilities.isNullorEmpty(a.origen)) {
                rootView.findViewById<View>(R.id.txt_detail_origen).visibility = View.VISIBLE
                val origen = rootView.findViewById<TextView>(R.id.txt_detail_origen)
                origen.text = a.origen
            }

            val imageView = rootView.findViewById<ImageView>(R.id.img_detail)
            val llayoutArticle = rootView.findViewById<LinearLayout>(R.id.detail_lyt_articleContainer)

            val contentText = setupContent(inflater, rootView, a)

            addRiel(
                rootView, null, a.tituloRiel, a.imagenUrl, a.articulosRelacionados2,
                ContextCompat.getColor(rootView.context, R.color.black),
                1
            )
            // The second rail is titled with the author and uses rail type 2; its last flag is
            // true when the opinion has a feed URL.
            addRiel(
                rootView, null, a.autor, a.imagenUrl, a.articulosRelacionados,
                ContextCompat.getColor(rootView.context, R.color.black),
                2, !Utilities.isNullorEmpty(a.feedUrl)
            )
            addRielCxense(rootView, a.widgetId, a.urlCanonica, a.libre, a.libreReg)

            llayoutArticle?.addView(contentText)

            // Uses the same fallback as the hero image: the detail URL first, then the list URL.
            val urlImage: String? = if (!Utilities.isNullorEmpty(a.imagenUrlDetalle)) a.imagenUrlDetalle else a.imagenUrl
            if (imageView != null && !Utilities.isNullorEmpty(urlImage)) {
                // Coil loads the author photo asynchronously and crops it to a circle before
                // setting it on the ImageView.
                val loader = Coil.imageLoader(imageView.context)
                val setImage = ImageRequest.Builder(imageView.context).data(urlImage).target(imageView)
                setImage.transformations(CircleCropTransformation())
                loader.enqueue(setImage.build())
            }

            (imageView.parent as ViewGroup).setOnClickListener { openPortadaOpinion() }
        }

        // Returns false so the scroll view still handles the touch itself; checkScrollOnTouch runs
        // before userScroll is set to true for this event.
        nsv.setOnTouchListener { view, motionEvent ->
            checkScrollOnTouch(view, motionEvent)
            userScroll = true
            false
        }
        // The spacer at the bottom takes its height from overScroll.
        rootView.findViewById<View>(R.id.detail_lyt_air).layoutParams.height = overScroll

        // Comments are initialised last, after the comments container has been configured above.
        initializeComments(rootView)
    }

    /**
     * Compares the latest raw Y against the first recorded one: tempY 400 and lastY 460 differ by
     * 60, which is above 50. If userScroll is set at that point, the touch listener is removed and
     * the flag cleared, so later touches no longer set userScroll and the scroll-driven access
     * check cannot fire again.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun checkScrollOnTouch(v: View, motionEvent: MotionEvent) {
        if (tempY == 0) {
            tempY = motionEvent.rawY.toInt()
        }
        lastY = motionEvent.rawY.toInt()
        com.tallevel.grdroid.log.Log.i(TAG, "checkScrollOnTouch() Y: $tempY , last Y: $lastY")
        if (Math.abs(lastY - tempY) > 50) {
            // posible scroll
            com.tallevel.grdroid.log.Log.w(
                TAG,
                "checkCierreByScrollListener showCierreIfScroll() (Y:$lastY - oldY:$tempY) > 50 ? => checkCierre()"
            )
            if (userScroll) {
                v.setOnTouchListener(null)
                userScroll = false
                com.tallevel.grdroid.log.Log.w(
                    TAG,
                    "checkScrollOnTouch() userScroll == true, call: checkCierre(CierreApp.getStatusNav(context))"
                )
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The position is put into the bundle before calling super.
        outState.putInt("pagerImagePosition", pagerImagePosition)
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when the fragment has no arguments bundle, while a missing
        // "recommendationId" key just leaves the field null.
        recommendationId = requireArguments().getString("recommendationId")
        val context = requireContext()
        // Both personalization URLs default to an empty string when the config lacks them.
        // urlPutEvento holds the PUT_EVENTO URL and is passed ahead of urlGetRecomendacion,
        // so the constructor receives them in that order.
        val urlPutEvento = Utils.getDataManager(context).getConfig(
            Config.URL_PERSONALIZE_PUT_EVENTO,
            ""
        )
        val urlGetRecomendacion = Utils.getDataManager(context).getConfig(
            Config.URL_PERSONALIZE_GET_RECOMENDACION,
            ""
        )
        val plazaDesc = getString(R.string.plazadesc)

        val idGrupo = getString(R.string.idgrupo)

        // The device's Android release string is passed as the OS version.
        val osVersion = Build.VERSION.RELEASE
        personalizeApi = PersonalizeApi(
            context, urlPutEvento, urlGetRecomendacion, plazaDesc, idGrupo, "4.3.2", osVersion
        )
        infoStatsPersonalize = InfoStatsPersonalize()
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed.
        detailActivityViewModel.overscroll.observe(viewLifecycleOwner, overscrollObserver)

        // Retry the put-evento once the credentials change, if a previous attempt was not sent
        detailActivityViewModel.credentialsUpdated.observe(viewLifecycleOwner, Observer {
            // A personalized article wraps the article the event is sent for
            var mainArticle: ArticuloBase? = articulo

            // If the wrapped article is null, the wrapper itself stays the main article.
            if (articulo is ArticuloPersonalize) {
                if ((articulo as ArticuloPersonalize).articulo != null) {
                    mainArticle = (articulo as ArticuloPersonalize).articulo
                }
            }
            if (mainArticle != null) {
                if (mainArticle.sendPutEvento) {
                    if (mainArticle.isOpen(requireContext())) {
                        if (mainArticle.infostatsIdfp != null) {
                            // A credentials change while the page is hidden, or after the event
                            // was already handed off, does nothing here.
                            if (fragmentIsVisible && shouldRetryPutEvento) {
                                // lastPutEventoSent lives in the shared view model, so an idfp
                                // already sent from any page is skipped.
                                if (mainArticle.infostatsIdfp != detailActivityViewModel.lastPutEventoSent) {
                                    val putEvento = personalizeApi?.putEvento(
                                        idfp = mainArticle.infostatsIdfp!!,
                                        rid = mainArticle.recommendationId,
                                        delay = putEventoDelayMs,
                                        scope = viewLifecycleOwner.lifecycleScope,
                                        onSent = {
                                            detailActivityViewModel.lastPutEventoSent =
                                                mainArticle.infostatsIdfp
                                            Log.d(
                                                "DetailFragment", "Se completa putEvento " +
                                                        mainArticle.infostatsIdfp
                                            )
                                        })

                                    // A null result (no personalizeApi) gives false, while
                                    // shallSend false gives true, so the next credentials update
                                    // tries again.
                                    shouldRetryPutEvento = putEvento != null && !putEvento.shallSend
                                    putEventoJob = putEvento?.job
                                }
                            }
                        }
                    }
                }
            }
        })
    }


        /**
         * Runs with true when the page is shown and false when it is left, and decides between
         * starting and cancelling the event.
         */
        override fun setMenuVisibility(menuVisible: Boolean) {
            super.setMenuVisibility(menuVisible)
            fragmentIsVisible = menuVisible

            // A personalized article wraps the article the event is sent for
            var mainArticle: ArticuloBase? = articulo

            if (articulo is ArticuloPersonalize) {
                if ((articulo as ArticuloPersonalize).articulo != null) {
                    mainArticle = (articulo as ArticuloPersonalize).articulo
                }
            }
            // For example, a visible open article with sendPutEvento true and idfp "A" sends only
            // if lastPutEventoSent is not "A".
            if (fragmentIsVisible) {
                if (mainArticle != null) {
                    if (mainArticle.isOpen(requireContext())) {
                        if (mainArticle.sendPutEvento) {
                            if (mainArticle.infostatsIdfp != null) {
                                if (mainArticle.infostatsIdfp != detailActivityViewModel.lastPutEventoSent) {
                                    val putEvento = personalizeApi?.putEvento(
                                        idfp = mainArticle.infostatsIdfp!!,
                                        rid = mainArticle.recommendationId,
                                        delay = putEventoDelayMs,
                                        scope = viewLifecycleOwner.lifecycleScope,
                                        onSent = {
                                            detailActivityViewModel.lastPutEventoSent =
                                                mainArticle.infostatsIdfp
                                            Log.d(
                                                "DetailFragment", "Se completa putEvento " +
                                                        mainArticle.infostatsIdfp
                                            )
                                        })
                                    shouldRetryPutEvento = putEvento != null && !putEvento.shallSend
                                    putEventoJob = putEvento?.job
                                    // Returning skips the cancel below, so the job just started is
                                    // kept.
                                    return
                                }
                            }
                        }
                    }
                }
            }
            // Reached when the page is hidden or any check fails, so any pending job is cancelled
            // and a later credentials update may retry.
            Log.d("DetailFragment", "Se cancela put evento")
            putEventoJob?.cancel()
            shouldRetryPutEvento = true
        }
    

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Only a recreated fragment has saved state; a fresh one keeps the default of 0.
        if (savedInstanceState != null) {
            pagerImagePosition = savedInstanceState.getInt(
                "pagerImagePosition",
                0
            )
        }

        val context = inflater.context
        // Density scales the dp constant to pixels.
        maxWidth = (MAX_WIDTH_DP * Screen.getDensidad(context)).toInt()
        setHasOptionsMenu(true)
        isTablet = Screen.isTablet(context)
        isLandscape = Screen.isLandscape(context)
        // Uses 15% or 10% of the screen height on tablets (landscape or portrait) and 27% or 22%
        // on phones; a 2000 px portrait phone gives 440.
        titleProportion = (Screen.getHeight(context) * if (isTablet) {
            if (isLandscape) {
                TITLE_PROP_TAB_LAND
            } else {
                TITLE_PROP_TAB_PORT
            }
        } else {
            if (isLandscape) {
                TITLE_PROP_LAND
            } else {
                TITLE_PROP_PORT
            }
        }).toInt()
        // With no arguments, articulo stays null and the check further down finishes the activity.
        val arguments = this.arguments
        if (arguments != null) {
            try {
                val keyNotaKey = arguments.getString("keyNotaKey")
                val keyNotaId =
                    arguments.getInt("keyNotaId")
                val callerClass = requireActivity()
                    .javaClass.simpleName
                // The handed-off object is looked up by the note key together with the calling
                // activity's simple name.
                articulo = ExtrasHandler[keyNotaKey, callerClass] as ArticuloBase?
                if (articulo == null && keyNotaId != 0) {
                    articulo = Utils.getDataManager(requireContext())
                        .getArticulo(keyNotaId)
                }
                nombreSeccion = arguments.getString("DFseccionNombre")
                depthLevel = arguments
                    .getInt("depthLevel")
                scrollPosition = arguments
                    .getInt("scrollPosition", scrollPosition)
                idPortada = arguments
                    .getInt("idPortada", idPortada)
                requestTrial = arguments
                    .getBoolean("requestTrial", false)
                isFirstRel = arguments
                    .getBoolean("isFirstRel", false)
                index = arguments.getInt("index", 0)
            } catch (e: RuntimeException) {
                Log.e(
                    CLASS_NAME, "onCreateView() RuntimeException: " +
                            e.message
                )
                requireActivity().finish()
                articulo = Articulo()
            }
        }
        // The configured maximum depth is read with 3 passed as the default.
        val maxDepthLevel = Utilities.coarseInt(
            Utils.getDataManager(context).getConfig(Config.VAL_DETAIL_MAX_DEPTH_LEVEL),
            3
        )
        maxDepthReached = depthLevel >= maxDepthLevel
        val localArticulo = articulo
        // When no article could be obtained, the activity is closed and an empty View is returned,
        // because onCreateView must return a non-null View.
        if (localArticulo == null) {
            Log.e(
                CLASS_NAME,
                "Error, article is null"
            )
            requireActivity().finish()
            return View(this.context)
        }
        // Each article type supplies its own layout through layoutId.
        val rootView = inflater.inflate(
            localArticulo.layoutId, container, false
        )
        createWebviewCierre(rootView, true)
        ccl = rootView.findViewById(R.id.detail_coordinator)
        appBarLayout = rootView.findViewById(R.id.appBarParallax)
        // A partial article is marked as not loaded until its body is present; setLoaded(true)
        // runs only inside the callback.
        if (localArticulo is ArticuloParcial) {
            setLoaded(false)
            val localArticuloParcial = localArticulo
            // A null articulo means the body still has to be fetched; with an empty urlArticulo
            // nothing is downloaded and the loaded flag stays false.
            if (localArticuloParcial.articulo == null) {
                if (!Utilities.isNullorEmpty(localArticuloParcial.urlArticulo)) {
                    val url: String?
                    url = if (localArticuloParcial.urlArticulo!!.startsWith("https:") || localArticuloParcial.urlArticulo!!.startsWith("http:")) {
                        localArticuloParcial.urlArticulo
                    } else {
                        val urlArticuloPrefix = Utils.getDataManager(requireContext())
                            .getConfig(Config.URL_WS_ARTICULOS)
                        val dataFull = urlArticuloPrefix +
                                localArticuloParcial.urlArticulo
                        val idgrupo = this.context?.getString(R.string.idgrupo) ?: ""
                        dataFull.replace("[ID_APP]", idgrupo)
                    }
                    Log.i(
                        CLASS_NAME,
                        "onCreateView()  [PersonalizeAPI]|[Cxense] opening " +
                                "articuloParcial.urlArticulo: $url"
                    )
                    val downloader: Downloader = JsonDownloader()
                        .parser(WsNoticiasParser(requireContext()))
                    // The callback may run after the view has been destroyed, so it reads view
                    // again and checks it for null.
                    downloader.async(url, object : Downloader.DownloadListener {
                        override fun onDownloadReady(
                            success: Boolean,
                            downloadData: Map<String, Any>?
                        ) {
                            // An empty result with the activity still attached shows the download
                            // error and finishes the activity. The rest of the callback still
                            // runs, but articulo is then null, so only setLoaded(true) takes
                            // effect.
                            if (downloadData != null && downloadData.isEmpty() &&
                                activity != null
                            ) {
                                Downloader.onError(activity)
                                requireActivity().finish()
                            }
                            Log.i(
                                CLASS_NAME,
                                "JsonDownloader() downloadData: $downloadData"
                            )
                            val articulo = downloadData
                                ?.get("article") as ArticuloBase?
                            if (articulo != null) {
                                // Saves through the application context, so saving does not depend
                                // on the fragment still being attached.
                                Utils.getDataManager(
                                    MyApplicationContext.getMyApplicationContext()
                                        .applicationContext
                                ).saveArticle(articulo, null)
                            }
                            val correctRootView = view
                            if (success && articulo != null && correctRootView != null) {
                                // A related article takes mp3Url from the downloaded opinion
                                // article or full article. Only the first related item announces a
                                // page change, using its index.
                                if (this@DetailFragment.articulo is ArticuloRel) {
                                    if (articulo is ArticuloOpinion) {
                                        val articuloRel =
                                            this@DetailFragment.articulo as ArticuloRel
                                        articuloRel.mp3Url = articulo.mp3Url
                                        if (this@DetailFragment.isFirstRel) {
                                            viewModelOnPageChanged
                                                .setPageChanged(this@DetailFragment.articulo as ArticuloBase, this@DetailFragment.index)
                                        }
                                    }
                                    if (articulo is Articulo) {
                                        val articuloRel =
                                            this@DetailFragment.articulo as ArticuloRel
                                        articuloRel.mp3Url = articulo.mp3Url
                                        if (this@DetailFragment.isFirstRel) {
                                            viewModelOnPageChanged
                                                .setPageChanged(this@DetailFragment.articulo as ArticuloBase, this@DetailFragment.index)
                                        }
                                    }
                                }
                                // Attaches the body, so a later onCreateView with this same object
                                // takes the direct buildUI branch instead of downloading again.
                                localArticuloParcial.articulo = articulo
                                // For a personalized article, the page change is announced with
                                // the downloaded article, and that article is linked back into a.
                                if (this@DetailFragment.articulo is ArticuloPersonalize) {
                                    viewModelOnPageChanged.setPageChanged(articulo, this@DetailFragment.index)
                                    (this@DetailFragment.articulo as? ArticuloPersonalize)
                                        ?.articulo = articulo
                                    // putEvento is sent only when the fragment is visible, the
                                    // article is open and asks for the event, and its
                                    // infostatsIdfp is non-null and differs from the last id the
                                    // activity view model recorded. This keeps the same id from
                                    // being sent twice in a row.
                                    if (fragmentIsVisible &&
                                        this@DetailFragment.articulo?.isOpen(requireContext()) == true &&
                                        articulo.sendPutEvento && articulo.infostatsIdfp != null &&
                                        articulo.infostatsIdfp != detailActivityViewModel.lastPutEventoSent) {
                                        val putEvento = personalizeApi?.putEvento(
                                            articulo.infostatsIdfp!!,
                                            articulo.recommendationId,
                                            putEventoDelayMs,
                                            viewLifecycleOwner.lifecycleScope,
                                            {
                                                // Runs on completion and records the id that drives
                                                // the duplicate check above.
                                                detailActivityViewModel.lastPutEventoSent = articulo.infostatsIdfp
                                                Log.d(CLASS_NAME, "Se completa putEvento ${articulo.infostatsIdfp}")
                                            }
                                        )
                                        // The returned job is kept for cancellation, and a result
                                        // with shallSend == false marks the event for retry.
                                        shouldRetryPutEvento = putEvento?.shallSend == false
                                        this@DetailFragment.putEventoJob = putEvento?.job
                                    } else {
                                        Log.d(CLASS_NAME,  "Se cancela put evento")
                                        // Any pending job from earlier is cancelled, and the event
                                        // is flagged for retry.
                                        putEventoJob?.cancel()
                                        shouldRetryPutEvento = true
                                    }
                                    // The partial article's libre and libreReg flags replace those
                                    // of the downloaded body, but only in this personalized
                                    // branch.
                                    localArticuloParcial.articulo?.libre =
                                        localArticuloParcial.libre
                                    localArticuloParcial.articulo?.libreReg =
                                        localArticuloParcial.libreReg
                                }
                                val libre =
                                    localArticuloParcial.articulo?.libre
                                val urlArticulo =
                                    localArticuloParcial.urlArticulo
                                val urlCanonica =
                                    localArticuloParcial.urlCanonica
                                Log.d(
                                    CLASS_NAME,
                                    "articuloParcial libre:$libre" +
                                            "|urlArticulo:$urlArticulo|urlCanonica:$urlCanonica"
                                )
                                // The partial's layout is inflated into the placeholder frame
                                // before buildUI runs on the whole root view, and the progress bar
                                // is hidden afterwards.
                                val container = correctRootView.findViewById<FrameLayout>(
                                    R.id.frame_deferred_container
                                )
                                val child: View = LayoutInflater
                                    .from(correctRootView.context)
                                    .inflate(
                                        localArticuloParcial.layoutId, container,
                                        false
                                    )
                                container.addView(child)
                                this@DetailFragment.buildUI(correctRootView, articulo)
                                correctRootView.findViewById<View>(
                                    R.id.detail_deferred_pbr
                                ).visibility = View.GONE
                                // Uses the downloaded body's id, which is non-null here because it
                                // was assigned just above.
                                setArticuloId(
                                    localArticuloParcial.articulo!!.id
                                )
                                val activity = requireActivity()
                                // The audio playlist is set up only when the host is a
                                // DetailActivity.
                                val detailActivity: DetailActivity? = if (activity is DetailActivity)
                                    activity
                                else
                                    null
                                detailActivity?.setupAudioPlaylist(articulo)
                            }
                            // Runs whether or not the download succeeded, so the loaded state is
                            // set even on failure.
                            setLoaded(true)
                        }
                    })
                }
            } else {
                // The body is already present, so the UI is built without downloading.
                buildUI(rootView, localArticuloParcial.articulo)
            }
        } else {
            // The trial is requested before buildUI, and only when the arguments ask for it and
            // the article allows it.
            if (requestTrial && localArticulo.canRequestTrial()) {
                // El tipo 8 se solicita como tipo 1
                CloseBehavior.requestTrial(
                    this.context,
                    (if (localArticulo.tipo == 8) 1 else localArticulo.tipo).toString(),
                    localArticulo.id.toString(),
                    trialListener
                )
            }
            buildUI(rootView, articulo)
            setLoaded(true)
        }
        val llComentariosRoot = rootView
            .findViewById<LinearLayout>(R.id.container_comentarios)
        // The positions are fixed: 0 is the comment limit, 1 the name limit, 2 the location limit.
        val listDefaultValues = mutableListOf(
            DEFAULT_MAX_CHARS_COMMENT,
            DEFAULT_MAX_CHARS_COMMENT_NAME,
            DEFAULT_MAX_CHARS_COMMENT_LOCATION
        )
        // Los valores configurados reemplazan, en orden, a los valores por default
        if (!Utils.getDataManager(requireContext()).getConfig(Config.MAX_CHARS_COMMENTS)
                .isNullOrBlank()
        ) {
            // The comma-separated config value overwrites the defaults by position; "500,40" sets
            // comment 500 and name 40 and keeps the default location limit. mapIndexed is used
            // only for its side effect.
            Utils.getDataManager(requireContext())
                .getConfig(Config.MAX_CHARS_COMMENTS)
                .split(",").mapIndexed { number, value ->
                    listDefaultValues[number] = value.toInt()
                }
        }
        maxCharsComment = listDefaultValues[0]
        maxCharsName = listDefaultValues[1]
        maxCharsLocation = listDefaultValues[2]

        // Aplica los insets de las barras del sistema como padding del scroll
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
            val systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Layouts without this id are skipped by the safe call.
            val nestedScrollView = v.findViewById<NestedScrollView>(R.id.nestedscroll)
            // Keeps the existing top padding and takes left, right and bottom from the system bar
            // insets.
            nestedScrollView?.setPadding(
                systemBarInsets.left,
                nestedScrollView.paddingTop,
                systemBarInsets.right,
                systemBarInsets.bottom
            )
            // Returns the insets unconsumed, so child views still receive them.
            insets
        }
        return rootView
    }

    /**
     * Actualiza los botones de la actividad que utilice este fragmento.
     *
     * @param a [ArticuloBase] cuyo contenido este fragmento muestra actualmente.
     * */
    fun updateActivityButtons(a: ArticuloBase?) {
        // A null article leaves the buttons as they are.
        if (a == null) {
            return
        }
        // The buttons are updated through the shared page-change view model, not directly on the
        // activity.
        viewModelOnPageChanged.setButtonsUpdate(a)
    }

    /**
     * Remueve el listener del cierre por scroll.
     * */
    override fun onContentStatusUpdated(statusOpen: Boolean) {
        // The listener is cleared whatever the value of statusOpen.
        Log.i(CLASS_NAME, "onContentStatusUpdated()")
        checkCierreByScrollListener = null
    }


    override fun onDestroyView() {
        view?.let { v ->
            // Listed first, since destroying an ad changes the view tree being walked.
            v.allViews.filter { "adnexus" == it.tag }.toList().forEach {
                val adParent = it.parent as ViewGroup
                AdvertisementNexus.destroyNexus(adParent)
            }
        }
        val indexes: MutableList<Int> = ArrayList()
        val articleContainer = view?.findViewById<ViewGroup>(R.id.detail_lyt_articleContainer)
        articleContainer?.let {
            // First pass only records WebView positions, because removing children inside this
            // loop would shift childCount and skip views.
            for (i in 0 until it.childCount) {
                if (it.getChildAt(i) is WebView) {
                    indexes.add(i)
                }
            }
        }
        // Se eliminan de atras hacia adelante para que los indices restantes sigan siendo validos
        indexes.asReversed().forEach { index: Int ->
            val view = articleContainer?.getChildAt(index)
            Log.d(TAG, "remove $view")
            articleContainer?.removeViewAt(index)
            Log.d(TAG, "destroy $view")
            (view as? WebView)?.destroy()
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "Se cancela put evento")
        // Only an active job is cancelled; a null, finished or already cancelled job is left
        // alone.
        if (putEventoJob != null && putEventoJob!!.isActive) {
            putEventoJob?.cancel()
        }
    }

    private fun restoreScrollPosition(nsv: NestedScrollView) {
        nsv.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val scrollY = this@DetailFragment.requireArguments().getInt(Constantes.KEY_STATE_SCROLL_Y, 0)
                // Runs before every frame until the saved offset fits within the scroll view's
                // height or its content height. Example: saved 1500 with content height 1000 sets
                // scrollY now and keeps listening; once content height reaches 2000, the key is
                // dropped, the listener removes itself and the scroll is applied 100 ms later.
                val contentHeight = nsv.getChildAt(0)?.height ?: 0
                if (scrollY < maxOf(nsv.height, contentHeight)) {
                    this@DetailFragment.requireArguments().remove(Constantes.KEY_STATE_SCROLL_Y)
                    nsv.viewTreeObserver.removeOnPreDrawListener(this)
                    nsv.postDelayed({ nsv.scrollY = scrollY }, 100)
                } else {
                    nsv.scrollY = scrollY
                }
                // Returning true lets every frame draw, whichever branch ran.
                return true
            }
        })
    }

    private fun enviarComentario() {
        // Only a logged-in subscriber can post. Anyone else gets a toast and the paywall web view,
        // and no request is made.
        if (!Utilities.isNullorEmpty(Cierre.getIdSuscriptor())) {
            comentariosAgregar = ComentariosAgregar()
            val plaza: String
            val tipoElemento: String
            val articulo1 = getArticulo()
            if (articulo1 is ArticuloOpinion) {
                plaza = articulo1.idPlaza.toString()
                tipoElemento = articulo1.tipoElemento.toString()
            } else {
                // Any article that is not an ArticuloOpinion is cast to Articulo, so another
                // ArticuloBase subtype here would throw ClassCastException.
                val articuloNoticia = articulo1 as Articulo
                plaza = articuloNoticia.idPlaza.toString()
                tipoElemento = articuloNoticia.tipoElemento.toString()
            }
            val nombre = etNombre.text.toString()
            val correo = etCorreo.text.toString()
            val localidad = etLocalidad.text.toString()
            val comentario = etComentario.text.toString()
            // Net.buildContentValues takes its arguments as alternating key and value pairs.
            // titularNombre falls back to the account name when the holder name is null or empty.
            val params = Net.buildContentValues(
                "nombre", nombre,
                "email", correo,
                "localidad", localidad,
                "comentario", comentario,
                "idproducto", articulo1.idProducto.toString(),
                "plaza", plaza,
                "idelemento", articulo1.id.toString(),
                "tipoElemento", tipoElemento,
                "usuario", Cierre.getNombreCuenta(),
                "titularId", Cierre.getIdSuscriptor(),
                "titularNombre", if (!Utilities.isNullorEmpty(Cierre.getTitularNombre())) Cierre.getTitularNombre() else Cierre.getNombreCuenta(),
                "idapp", requireActivity().getString(R.string.idgrupo),
                "fpcuenta", Utilities.getReffpUser(requireActivity())
            )
            // ComentarioAgregadoContentHandler fills comentariosAgregar from the XML reply, and
            // insertarComentarioListener is told when the download ends.
            Net.downloadXML(
                Utils.getDataManager(requireActivity()).getConfig(Config.URL_WS_REG_COMENTARIOS) + "InsertaComentarios2020",
                Xml.Encoding.UTF_8, ComentarioAgregadoContentHandler(
                    comentariosAgregar!!
                ), params, null, insertarComentarioListener
            )
            // The form is reset as soon as the request is sent, without waiting for the reply, so
            // the typed text is gone even if the post fails.
            cleanCommentsEditTexts(requireActivity())
        } else {
            val string = resources.getString(R.string.msg_comentario_suscriptor)
            Utilities.showCustomToast(string, Utils.LENGTH_SHORT, Utils.TOAST_CENTER, requireActivity())
            CierreApp.mostrarWebViewCierre(requireActivity(), false, false)
        }
    }

    private fun cleanCommentsEditTexts(c: Context) {
        etCorreo.setText("")
        // The name is not blanked. It goes back to the saved user name, or to empty if none is
        // stored.
        etNombre.setText(if (Utilities.isNullorEmpty(Prefs.getUserComments(c))) "" else Prefs.getUserComments(c))
        etLocalidad.setText("")
        etComentario.setText("")
    }

    private fun compartirComentario(context: Context, comentario: Comentario) {
        val a = articulo as ArticuloBase
        val content = Utils.getShareContent(context, a)
        content.putString("SHARE_TIPOWSS", comentario.tipoWSS)
        // Puts the comment in quotes and adds the author. Example: comentario Hola and nombre Ana
        // give "Hola" - Ana.
        content.putString("COMENTARIO", "\"" + comentario.comentario + "\" - " + comentario.nombre)
        Share.getInstance(Utils.getShareConfigs(context), Utils.getShareKeys(context))
            .share(requireActivity(), content, 0, { share ->
                view?.let {
                    Utils.sendInfostats(
                        it.context,
                        Utils.getSharedModule(share),
                        a.infostatsIdfp,
                        a.infostatsFechapub,
                        false,
                        null
                    )
                }
            }, null, null)
    }

    private fun setComentarios(mainView: View, container: LinearLayout) {
        container.removeAllViews()
        val context = container.context
        val size = Prefs.getFontSize(context)
        var tamanio = listComentarios.size
        // At most ten comments are shown. Example: 25 comments give ten items numbered 1 to 10.
        if (tamanio > MAX_COMMENTS_DETAIL) tamanio = MAX_COMMENTS_DETAIL

        //Anadir vistas
        val inflater = LayoutInflater.from(context)
        val listener = View.OnClickListener { v ->
            val position = v.tag as Int
            // Both report controls go to reportaComentario. Any other tagged control shares the
            // comment, but only if its index is still inside the list.
            if (v.id == R.id.btnReportaComentario || v.id == R.id.tvReportarComentario) {
                Log.i(TAG, "btnReportaComentario")
                reportaComentario(listComentarios[position])
            } else if (position < listComentarios.size) {
                compartirComentario(v.context, listComentarios[position])
            }
        }
        // The index i is stored as each control's tag, so the single listener above can serve
        // every item.
        for (i in 0 until tamanio) {
            val comentario = listComentarios[i]
            val itemView = inflater.inflate(R.layout.item_comentario, container, false)
            //Comentario cometario
            setText(itemView.findViewById<TextView>(R.id.tvComentarioTexto), cleanNewLines(comentario.comentario), size)
            //Comentario usuario
            setText(itemView.findViewById<TextView>(R.id.tvComentariosUsuario), cleanNewLines(comentario.nombre), size)
            //Posicion
            setText(itemView.findViewById<TextView>(R.id.tvComentarioPosicion), (i + 1).toString(), size)

            // Compartir y reportar comentario
            itemView.findViewById<View>(R.id.tvComentarioCompartir).tag = i
            itemView.findViewById<View>(R.id.tvComentarioCompartir).setOnClickListener(listener)
            itemView.findViewById<View>(R.id.btnComentarioCompartir).tag = i
            itemView.findViewById<View>(R.id.btnComentarioCompartir).setOnClickListener(listener)
            itemView.findViewById<View>(R.id.btnReportaComentario).tag = i
            itemView.findViewById<View>(R.id.btnReportaComentario).setOnClickListener(listener)
            itemView.findViewById<View>(R.id.tvReportarComentario).tag = i
            itemView.findViewById<View>(R.id.tvReportarComentario).setOnClickListener(listener)
            container.addView(itemView)
        }

        //Anadir eventos
        mainView.findViewById<View>(R.id.btnMostrarComentarios).setOnClickListener(this)

        //Cargar vistas
        container.visibility = View.VISIBLE
    }

    private fun cleanNewLines(text: String?): String {
        //Limiar saltos de linea al inicio y al final del comentario
        var text = text
        if (text != null) {
            // Trimming removes every leading and trailing character up to and including space,
            // which covers newlines, tabs and other control characters.
            text = text.trim { it <= ' ' } //Eliminar saltos vacios del inicio y el fin
            // Each run of two newline characters becomes one space. A single newline is kept.
            text = text.replace("\\n\\n".toRegex(), " ") // Remplazar 2 saltos por un espacio
        } else {
            // A null comment or name is shown as a single space.
            text = " "
        }
        return text
    }

    private fun setupComentarios(view: View, articulo: ArticuloBase) {
        var labelCaracteres = Utils.getDataManager(requireContext())
            .getConfig(Config.LABEL_MAX_CHARS_COMMENTS)
        // An empty remote label falls back to the bundled string resource.
        if (labelCaracteres.isEmpty()) {
            labelCaracteres = getString(R.string.comments_max_chars)
        }
        etNombre = view.findViewById(R.id.etNombre)
        etNombre.setText(if (Utilities.isNullorEmpty(Prefs.getUserComments(requireActivity()))) "" else Prefs.getUserComments(view.context))
        etNombre.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxCharsName))
        etCorreo = view.findViewById(R.id.etEmail)
        etLocalidad = view.findViewById(R.id.etLocalidad)
        etLocalidad.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxCharsLocation))
        etComentario = view.findViewById(R.id.etComentarios)
        view.findViewById<TextInputLayout>(R.id.tilMaxChars).isErrorEnabled = true
        etComentario.isLongClickable = false
        // The comment field has no length filter. It can go past the limit, and the counter shows
        // how far over it is.
        etComentario.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Sin accion antes del cambio
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Sin accion durante el cambio
            }

            override fun afterTextChanged(s: Editable?) {
                // Actualiza los caracteres restantes del comentario
                val restantes = maxCharsComment - (s?.length ?: 0)
                view.findViewById<TextView>(R.id.tvMaxChar).text = restantes.toString()
                view.findViewById<TextInputLayout>(R.id.tilMaxChars).error =
                    if (restantes < 0) labelCaracteres else null
            }
        })
        // Sets the starting counter value, since afterTextChanged runs only on edits.
        view.findViewById<TextView>(R.id.tvMaxChar).text = maxCharsComment.toString()
        //Usuario
        chkSaveUser = view.findViewById(R.id.chkSaveUser)
        chkSaveUser.isChecked = Prefs.getCheckUserComments(requireActivity())
        // Checkbox clicks are handled by ocListenerCheckbox, which must be assigned before this
        // method runs.
        chkSaveUser.setOnClickListener(ocListenerCheckbox)

        //Listener comentar
        view.findViewById<View>(R.id.btnComentar).setOnClickListener(this)
        val tvReglamentoComentarios = view.findViewById<TextView>(R.id.tvReglamentoComentarios)
        tvReglamentoComentarios.text = Utilities.fromHtml(getString(R.string.art_msg_advertencia))
        tvReglamentoComentarios.setOnClickListener {
            val url = Utils.getDataManager(requireContext()).getConfig(Config.URL_REGLAMENTO)
            WebviewActivity.openWeb(url, requireContext(), "Tipos de suscripciones", true)
        }
        // The comment request starts only after the form is wired, so the fields above exist
        // before any result comes back.
        getComentarios()
    }

    private fun getComentarios() {
        val a = getArticulo()
        var plaza = ""
        var tipoelemento = ""
        // Plaza and element type stay empty strings for any article that is neither an Articulo
        // nor an ArticuloOpinion.
        if (a is Articulo) {
            plaza = a.idPlaza.toString()
            tipoelemento = a.tipoElemento.toString()
        } else if (a is ArticuloOpinion) {
            plaza = a.idPlaza.toString()
            tipoelemento = a.tipoElemento.toString()
        }
        var url = Utils.getDataManager(requireActivity()).getConfig(Config.URL_WS_COMENTARIOS)
        // The article id is sent as both idelemento and idarticulo, and the request always asks
        // for page 1 with elementosXpag=0.
        val resourceParam = ("TotalComentarios?plaza=" + plaza + "&idelemento=" + a?.id + "&idarticulo=" + a?.id
                + "&pagina=1&elementosXpag=0&idproducto=" + a?.idProducto + "&tipoelemento=" + tipoelemento)
        url += resourceParam
        comentariosCantidad = ComentariosCantidad()
        // ComentariosCantidadContentHandler fills comentariosCantidad, and commentsListener gets
        // the result.
        Net.downloadXML(
            url,
            Xml.Encoding.UTF_8,
            ComentariosCantidadContentHandler(
                comentariosCantidad!!
            ),
            commentsListener
        )
    }

    /**
     * Sets all field errors at once so every failure shows, then returns false at the first
     * failing check in the order name, email, location, comment text, comment length; an empty
     * string clears an error. When the view is gone, no check runs and the result is true.
     */
    private fun isComentarioValido(): Boolean {
        view?.let { currentView ->
            val nombre = currentView.findViewById<TextInputLayout>(R.id.tilNombre)
            val correo = currentView.findViewById<TextInputLayout>(R.id.tilEmail)
            val localidad = currentView.findViewById<TextInputLayout>(R.id.tilLocalidad)
            val tilMaxChars = currentView.findViewById<TextInputLayout>(R.id.tilMaxChars)
            nombre.error = if (Utilities.isNullorEmpty(etNombre.text.toString())) {
                getString(R.string.err_nombre)
            } else {
                ""
            }
            correo.error =
                if (!Utils.isEmailValid(etCorreo.text.toString())) getString(R.string.err_correo) else ""
            localidad.error = if (Utilities.isNullorEmpty(etLocalidad.text.toString())) {
                getString(R.string.err_localidad)
            } else {
                ""
            }
            if (Utilities.isNullorEmpty(etNombre.text.toString())) {
                return false
            } else if (!Utils.isEmailValid(etCorreo.text.toString())) {
                correo.setError(getString(R.string.err_correo))
                return false
            } else if (Utilities.isNullorEmpty(etLocalidad.text.toString())) {
                localidad.setError(getString(R.string.err_localidad))
                return false
            } else if (Utilities.isNullorEmpty(etComentario.text.toString())) {
                // An empty comment and an over-length comment are reported by Snackbar rather than
                // by a field error.
                Snackbar.make(currentView, getString(R.string.err_comentario), Snackbar.LENGTH_LONG)
                    .show()
                return false
            } else if (etComentario.length() > maxCharsComment) {
                Snackbar.make(
                    currentView, getString(R.string.comments_max_chars), Snackbar.LENGTH_LONG
                ).show()
                return false
            }
        }
        return true
    }

    /**
     * Called when the app bar is fully collapsed, so the card loses its elevation and takes on the
     * detail background color.
     */
    private fun hideCardView(view: View) {
        ViewCompat.setElevation(view.findViewById<View>(R.id.card_detail), 0F)
        view.findViewById<View>(R.id.card_detail)
            .setBackgroundColor(ContextCompat.getColor(view.context, R.color.detail_bkg))
    }

    /**
     * Re-registers the listeners that onPause removes and pushes the current prime pager position
     * right away, so the selected page is reported without waiting for a page change. requireView
     * throws if the fragment has no view.
     */
    override fun onResume() {
        super.onResume()
        ccl?.also{
            it.setCheckCierreByScrollListener(checkCierreByScrollListener)
        } ?: Log.e(TAG, "Error CustomCoordinatorLayout == null")

        appBarLayout?.addOnOffsetChangedListener(appBarOffsetChangedListener)
        disableSwipeIfCierreListener?.let { setDisableSwipeIfCierreListener(it) }

        view?.let { currentView ->
            val ppv = currentView.findViewById<ViewPager2>(R.id.prime_pager)
            if (null != ppv) {
                ppv.registerOnPageChangeCallback(opcListener)
                // Passes false here, whereas page changes coming through opcListener pass true.
                updatePrimePosition(getArticulo(), ppv.currentItem, false)
            }
        }
        initializeComments(requireView())
    }

    /**
     * Once the comments container exists, commentsLoaded is set and the config is read; a layout
     * without the container keeps retrying on each resume. The view-comments checkbox is shown and
     * checked only when the config value is non-empty and the article is not an ArticuloOpinion.
     */
    private fun initializeComments(rootView: View) {
        if (allowComments!!.isEmpty()) {
            commentsLoaded = false
        }
        if (!commentsLoaded) {
            val container =
                view?.findViewById<LinearLayout>(R.id.container_comentarios)
            if (container != null) {
                commentsLoaded = true
                allowComments =
                    Utils.getDataManager(requireActivity()).getConfig(Config.ALLOW_VIEW_COMMENTS)
                if (allowComments!!.isNotEmpty()) {
                    if (null != articulo && articulo !is ArticuloOpinion) {
                        val chkViewComments = container.findViewById<CheckBox>(R.id.chkAllowViewComments)
                        chkViewComments.visibility = View.VISIBLE
                        chkViewComments.setChecked(true)
                    }
                }
                // Requires articulo to be set by this point, because it is forced non-null.
                setupComentarios(rootView, articulo!!)
            }
        }
    }


    override fun onPause() {
        super.onPause()
        appBarLayout?.removeOnOffsetChangedListener(appBarOffsetChangedListener)
        // Detaches the swipe-disable callback and, below, the pager callback, so a paused fragment
        // stops reacting to paywall swipes and page changes.
        setDisableSwipeIfCierreListener(null)
        view?.let { currentView ->
            val ppv = currentView.findViewById<ViewPager2>(R.id.prime_pager)
            if (null != ppv) {
                ppv.unregisterOnPageChangeCallback(opcListener)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Posting requires navigation status 1; any other status shows a centered
            // subscribers-only toast and skips validation entirely.
            R.id.btnComentar -> if (CierreApp.getStatusNav(context) != 1) {
                Utilities.showCustomToast(
                    v.context.resources.getString(R.string.msg_solo_suscriptor),
                    Toast.LENGTH_LONG,
                    Utils.TOAST_CENTER,
                    requireActivity()
                )
            } else if (isComentarioValido()) {
                if (chkSaveUser.isChecked) Prefs.setUserComments(v.context, etNombre.text.toString())
                enviarComentario()
            }

            R.id.btnMostrarComentarios -> {
                val da = requireActivity()
                // Opening the full comment list is delegated to the host, and nothing happens when
                // the host is not a DetailActivity.
                if ((da is DetailActivity)) {
                    da.openComments()
                }
            }
        }
    }

    /**
     * Builds the behavior with 1 and, when an article exists, marks the content as open if the
     * user is registered and the article isLibreReg, or the article isLibre, or the navigation
     * status is "1". Because && binds tighter than ||, registration only matters for isLibreReg.
     * Type 8 is reported as "1", while type 3 stays "3". The trial listener is passed only when
     * canRequestTrial() is true. With no article, the bare behavior is returned.
     */
    override fun getCloseBehavior(): CloseBehavior {
        val compL = CloseBehavior.build(1)
        getArticulo()?.also { articulo ->
            if (disableLeftRight) Log.d(TAG, "Se llamo cierre al hacer swipe.")
            else if (requestTrial) {
                Log.d(TAG, "ArticuloId:${articulo.id} | titulo:${articulo.titulo}")
                // The article id is handed to the paywall only on a trial request that was not
                // raised by swiping.
                setArticuloId(articulo.id)
            } else Log.d(TAG, "requestTrial: $requestTrial")
            compL.contentExperience(
                CloseBehavior.isRegistered(context) && articulo.isLibreReg || articulo.isLibre || CierreApp.getStatusNavegacion() == "1",
                "${if(articulo.tipo == 8) 1 else articulo.tipo}",
                "${articulo.id}",
                if(articulo.canRequestTrial()) trialListener else null
            ).notifyActivity("DetailActivity", "${articulo.id}")
        }
        return compL
    }

    /**
     * Devuelve la id del contenido del frame.
     *
     * @return id del articulo
     */
    override fun trialContentId(): String? {
        // For example, article id 1234 gives "Article:1234"; with no article, the result is null.
        return getArticulo()?.let { "Article:${it.id}" }
    }

    /**
     * Ignores the success flag and decides from listComentarios. totalComentarios is shown as its
     * raw text but parsed with coarseInt defaulting to 0, so a non-numeric count shows its text
     * while the button stays hidden. A count above 10 labels the button for the next page, so "12"
     * gives SIGUIENTES and "7" gives MOSTRAR.
     */
    override fun onXMLReady(success: Boolean) {
        view?.also { fragView ->
            val numComentarios = fragView.findViewById<TextView>(R.id.tvNumeroComentarios)
            if (!Utils.isNullorEmptyList(listComentarios)) {
                // A non-empty comment list requires the article to be present, since it is forced
                // non-null.
                val totalComentarios: String = getArticulo()!!.totalComentarios
                val comentarios = Utilities.coarseInt(totalComentarios, 0)
                if (comentarios > 0) {
                    fragView.findViewById<View>(R.id.btnMostrarComentarios).visibility = View.VISIBLE
                    fragView.findViewById<View>(R.id.btnMostrarComentarios)
                        .setOnClickListener(this)
                }
                numComentarios.text = totalComentarios

                if (allowComments!!.isNotEmpty()) {
                    val llComentarios =
                        fragView.findViewById<LinearLayout>(R.id.llComentarios)
                    setComentarios(fragView, llComentarios)

                    if (Utilities.coarseInt(totalComentarios, 0) > MAX_COMMENTS_DETAIL) {
                        fragView
                            .findViewById<TextView>(R.id.btnMostrarComentarios).text =
                            "SIGUIENTES COMENTARIOS" //TODO: Revisar
                    } else {
                        fragView
                            .findViewById<TextView>(R.id.btnMostrarComentarios).text =
                            "MOSTRAR COMENTARIOS" //TODO: Revisar
                    }
                }

                fragView.findViewById<LinearLayout>(R.id.container_comentarios)
                    .visibility = View.VISIBLE
            } else {
                // With no comments, only the counter is set, and the container's visibility is
                // left as it was.
                numComentarios.text = "0"
            }
        }
    }


    /**
     * Sends the comment as a Serializable extra under "comentario" to ReportCommentActivity;
     * nothing is started when the fragment is detached and context is null.
     */
    private fun reportaComentario(comentario: Comentario) {
        val bundle = Bundle()
        bundle.putSerializable("comentario", comentario)
        context?.also {
            it.startActivity(
                Intent(
                    context,
                    ReportCommentActivity::class.java
                ).putExtras(bundle)
            )
        }
    }

    /**
     * Requires a non-null url, because it is forced before ctx is checked. The leading "." in each
     * alternative matches any character, and find() searches the whole string, so a listed host
     * anywhere in the url counts as a match. Nothing opens when ctx is null.
     */
    internal fun openLigaUniversal(ctx: Context?, url: String?) {
        Log.i(TAG, "Open link : $url")
        val regex = "(.news-one\\.example)|(.news-two\\.example)|(.news-three\\.example)|(.news-four\\.example)|(.classifieds\\.example)"
        val pattern: Pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(url!!)
        if (ctx != null) {
            // The base URL comes from config, falling back to the ligaUniversal resource when the
            // config value is null or empty.
            var wsLigaUniversal: String? = Utils.getDataManager(ctx).getConfig(Config.URL_WS_LIGA_UNIVERSAL)
            if (Utilities.isNullorEmpty(wsLigaUniversal)) {
                wsLigaUniversal = ctx.getString(R.string.ligaUniversal)
            }
            if (matcher.find()) {
                var linkLigaUniversal = ArticuloParcial()
                // The in-app link is the base URL plus the idgrupo resource plus "?url=" plus the
                // original url, appended encoded.
                linkLigaUniversal.urlArticulo = wsLigaUniversal + ctx.getString(R.string.idgrupo) + "?url=" + Uri.encode(url)
                DetailActivity.open(linkLigaUniversal, 0, ctx)
            } else {
                // Non-matching links open in WebviewActivity with both flags set to true.
                WebviewActivity.openWeb(url, ctx, true, true)
            }
        }
    }

    /**
     * Appends urlPdf as the url query parameter and fetches it asynchronously through
     * WsUrlPrivateKeyParser. A null or empty result is only logged. Otherwise, the
     * "urlWithPrivateKey" entry is cast to String and opened with ACTION_VIEW as application/pdf.
     */
    internal fun openPDF(ctx: Context?, urlPdf: String?) {
        val wsPrivateKey = "https://ws.news.example/wsnoticias/api/busqueda/privatekey"
        val endUrlPdf = "$wsPrivateKey?url=${Uri.encode(urlPdf)}"
        Log.i(TAG, "process urlPdf: $endUrlPdf")
        ctx?.also { gtx ->
            JsonDownloader().parser(WsUrlPrivateKeyParser(gtx)).async(
                endUrlPdf,
                { success, result ->
                    if (result == null || (result?.isEmpty() ?: false)) {
                        Log.e(TAG, "urlPdf has null value!")
                    } else {
                        Log.i(TAG, "downloadData: " + result.toString());
                        var key = result?.get("urlWithPrivateKey") as String
                        Log.i(TAG, "opening urlPdf: $key")
                        val pdfIntent = Intent(Intent.ACTION_VIEW)
                        pdfIntent.setDataAndType(Uri.parse(key), "application/pdf")
                        gtx.startActivity(pdfIntent)
                    }
                }
            )
        }
    }

    /**
     * The image-download callback requires no work for this fragment.
     */
    override fun onImagesReady() {
    }
}
