/*
 * Declares the state of a CierreFragment that is also a click and download listener: screen
 * measurements, layout sizes, scroll and paging positions, the comment-form inputs and their
 * length limits, related-article and prime-rail state, and a set of listener objects. The
 * companion object groups text-size factors, title proportions, key strings and regular
 * expressions shared with other code.
 */
package com.tallevel.noticiasplay.detail.ui

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.tallevel.grdroid.cierre.paywall.CierreFragment
import com.tallevel.grdroid.cierre.paywall.TrialManager
import com.tallevel.grdroid.infostats.InfoStatsPersonalize
import com.tallevel.grdroid.interfaces.DownloadListener
import com.tallevel.grdroid.widgets_personalize.PersonalizeApi
import com.tallevel.noticiasplay.adapters.PrimePagerAdapter
import com.tallevel.noticiasplay.adapters.RielAdapter
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.comentarios.Comentario
import com.tallevel.noticiasplay.comentarios.ComentariosAgregar
import com.tallevel.noticiasplay.comentarios.ComentariosCantidad
import com.tallevel.noticiasplay.views.CustomCoordinatorLayout
import kotlin.Lazy
import kotlinx.coroutines.Job

/**
 * The class acts as its own View.OnClickListener and DownloadListener, and it also keeps separate
 * listener fields for other callbacks.
 */
class DetailFragment : CierreFragment(), View.OnClickListener, DownloadListener {
    // Assigned in the class initializer.
    private val listComentarios: List<Comentario>
    /**
     * A Lazy computes its Long once, on first access through value, and returns that same number
     * afterwards.
     */
    private val putEventoDelayMs: Lazy<Long>

    private var primeRielVisible = false
    private var primeChevronVisible = false
    private var index = 0
    private var idPortada = 0
    private var depthLevel = 0
    private var pagerImagePosition = 0

    /**
     * A Double so it can hold fractional counts such as ARTS_REL_CEL (1.5) or ARTS_REL_TABLET
     * (2.5).
     */
    private var numRelatedVisible = 0.0

    private var scrWidth = 0
    private var scrHeight = 0
    private var scrMinSide = 0
    private var maxWidth = 0
    private var overScroll = 0

    private var mainPadding = 0
    private var mainMarginSize = 0
    private var cardMargin = 0
    private var anchoArticulo = 0
    private var titleProportion = 0
    private var commentsLoaded: Boolean = false
    private var ipListener: PrimePagerAdapter.ImagePagerListener? = null


    var scrollPosition = 0

    /**
     * Nullable, so each field holds no view until it is assigned, and every read must handle null.
     */
    private var etNombre: EditText? = null
    private var etCorreo: EditText? = null
    private var etLocalidad: EditText? = null
    private var etComentario: EditText? = null



    private var chkSaveUser: CheckBox? = null






    private var lastY = 0
    private var userScroll = false


    /**
     * Readable from outside but writable only inside this class, as is nombreSeccion.
     */
    var adPaddingTop = 0
        private set
    var adPaddingBottom = 0
        private set





    // Flag para saber si el DetailFragment está expuesto.
    private var fragmentIsVisible = false


    private var maxDepthReached = false
    private var articulo: ArticuloBase? = null



    var nombreSeccion: String? = null
        private set




    private var disableLeftRight = false
    private var disableSwipeWhenClosed = false

    private var infoStatsPersonalize: InfoStatsPersonalize? = null
    private var tempY = 0
    private var requestTrial = false

    private var appBarLayout: AppBarLayout? = null
    private var ccl: CustomCoordinatorLayout? = null
    private var comentariosAgregar: ComentariosAgregar? = null
    private var comentariosCantidad: ComentariosCantidad? = null
    private var isFirstRel = false
    private var isLandscape = false
    private var isTablet = false
    private var personalizeApi: PersonalizeApi? = null
    private var putEventoJob: Job? = null
    private var recommendationId: String? = null
    private var recyclerPrime: RecyclerView? = null
    private var shouldRetryPutEvento = false
    private var txtCountPrime: TextView? = null

    /**
     * Declared as vals, so each default is set once during construction and never changes, while
     * the maxChars fields below start at 0 and may be reassigned.
     */
    private val DEFAULT_MAX_CHARS_COMMENT: Int
    private val DEFAULT_MAX_CHARS_COMMENT_NAME: Int
    private val DEFAULT_MAX_CHARS_COMMENT_LOCATION: Int
    var maxCharsComment = 0
    private var maxCharsLocation = 0
    private var maxCharsName = 0

    private var allowComments: String? = null

    /**
     * These listeners are non-null vals that stay fixed for the life of the instance;
     * checkCierreByScrollListener is the only nullable var among them, so it can be replaced or
     * cleared.
     */
    private val ocListener: View.OnClickListener
    private val onItemClickListener: RielAdapter.OnItemClickListener
    private val commentsListener: DownloadListener
    private val insertarComentarioListener: DownloadListener
    private val ocListenerCheckbox: View.OnClickListener
    private val opcListener: ViewPager2.OnPageChangeCallback
    private val trialListener: TrialManager.TrialListener
    private var checkCierreByScrollListener: CustomCoordinatorLayout.CheckCierreByScrollListener? = null
    private val disableSwipeIfCierreListener: CierreFragment.DisableSwipeIfCierre
    private val appBarOffsetChangedListener: AppBarLayout.OnOffsetChangedListener
    private val overscrollObserver: Observer<Int>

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
        const val TITLE_PRO_PORT = 0.22f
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
    }

}
