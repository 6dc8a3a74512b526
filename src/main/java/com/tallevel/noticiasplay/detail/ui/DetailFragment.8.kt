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
package com.tallevel.noticiasplay.detail.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.AppBarLayout
import com.tallevel.grdroid.cierre.paywall.CierreFragment
import com.tallevel.grdroid.cierre.paywall.CloseBehavior
import com.tallevel.grdroid.cierre.paywall.TrialManager
import com.tallevel.grdroid.interfaces.DownloadListener
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.net.Downloader
import com.tallevel.grdroid.net.JsonDownloader
import com.tallevel.grdroid.utilerias.Screen
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.grdroid.widgets_personalize.PersonalizeApi
import com.tallevel.noticiasplay.MyApplicationContext
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.activities.DetailActivity
import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloOpinion
import com.tallevel.noticiasplay.articles.data.ArticuloParcial
import com.tallevel.noticiasplay.articles.data.ArticuloPersonalize
import com.tallevel.noticiasplay.articles.data.ArticuloRel
import com.tallevel.noticiasplay.articles.data.parser.WsNoticiasParser
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.ExtrasHandler
import com.tallevel.noticiasplay.utilities.Utils
import com.tallevel.noticiasplay.utilities.isOpen
import com.tallevel.noticiasplay.views.CustomCoordinatorLayout
import kotlinx.coroutines.Job

/**
 * Log tag used by every log call in this fragment.
 */
private const val CLASS_NAME = "DetailFragment"

/**
 * Converted to pixels in onCreateView; at density 2.0 the 600 dp limit becomes maxWidth = 1200 px.
 */
private const val MAX_WIDTH_DP = 600

class DetailFragment : CierreFragment(), View.OnClickListener, DownloadListener {

    /**
     * Filled in onCreateView from the handed-off extras or from the stored article with the given
     * id. The download callback compares its type against ArticuloRel and ArticuloPersonalize.
     */
    private var a: ArticuloBase? = null
    private var appBarLayout: AppBarLayout? = null
    private var ccl: CustomCoordinatorLayout? = null
    /**
     * Compared with the configured maximum detail depth to set maxDepthReached.
     */
    private var depthLevel = 0
    /**
     * Read only inside the download callback, as the first gate for sending putEvento.
     */
    private var fragmentIsVisible = false
    private var idPortada = 0
    private var index = 0
    private var isFirstRel = false
    private var isLandscape = false
    private var isTablet = false
    /**
     * True when depthLevel is at or above the configured limit; with the fallback of 3, depth 3
     * gives true and depth 2 gives false.
     */
    private var maxDepthReached = false
    private var maxWidth = 0
    internal var nombreSeccion: String? = null
    /**
     * Restored from the saved state when the fragment is recreated; it stays 0 otherwise.
     */
    private var pagerImagePosition = 0
    private var personalizeApi: PersonalizeApi? = null
    /**
     * Keeps the pending putEvento job so a later callback can cancel it.
     */
    private var putEventoJob: Job? = null
    private var recommendationId: String? = null
    private var requestTrial = false
    internal var scrollPosition = 0
    /**
     * Set to true when putEvento was cancelled or reported shallSend == false.
     */
    private var shouldRetryPutEvento = false
    /**
     * Pixel height derived from the screen height and the device kind in onCreateView.
     */
    private var titleProportion = 0
    /**
     * Defaults for the comment, name and location limits, in that order; config values replace
     * them position by position.
     */
    private val DEFAULT_MAX_CHARS_COMMENT: Int
    private val DEFAULT_MAX_CHARS_COMMENT_NAME: Int
    private val DEFAULT_MAX_CHARS_COMMENT_LOCATION: Int
    internal var maxCharsComment = 0
    private var maxCharsLocation = 0
    private var maxCharsName = 0
    /**
     * Passed to CloseBehavior.requestTrial when the arguments ask for a trial.
     */
    private val trialListener: TrialManager.TrialListener
    /**
     * Cleared in onContentStatusUpdated.
     */
    private var checkCierreByScrollListener: CustomCoordinatorLayout.CheckCierreByScrollListener? = null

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
        // Uses 15% or 10% of the screen height on tablets (landscape or portrait) and 27% or 22%
        // on phones; a 2000 px portrait phone gives 440.
        titleProportion = (Screen.getHeight(context) * if (isTablet) {
            if (isLandscape) {
                0.15f
            } else {
                0.1f
            }
        } else {
            if (isLandscape) {
                0.27f
            } else {
                0.22f
            }
        }).toInt()
        // With no arguments, a stays null and the check further down finishes the activity.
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
                a = ExtrasHandler[keyNotaKey, callerClass] as ArticuloBase?
                if (a == null && keyNotaId != 0) {
                    a = Utils.getDataManager(requireContext())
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
                a = Articulo()
            }
        }
        // The configured maximum depth is read with 3 passed as the default.
        val coarseInt = Utilities.coarseInt(
            Utils.getDataManager(context).getConfig(Config.VAL_DETAIL_MAX_DEPTH_LEVEL),
            3
        )
        maxDepthReached = depthLevel >= coarseInt
        val localArticulo = a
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
                    url = if (localArticuloParcial.urlArticulo!!.startsWith("https:")) {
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
                    val downloader = JsonDownloader()
                        .parser(WsNoticiasParser(requireContext())) as Downloader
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
                                if (this@DetailFragment.a is ArticuloRel) {
                                    if (articulo is ArticuloOpinion) {
                                        val articuloRel =
                                            this@DetailFragment.a as ArticuloRel
                                        articuloRel.mp3Url = articulo.mp3Url
                                        if (this@DetailFragment.isFirstRel) {
                                            viewModelOnPageChanged
                                                .setPageChanged(this@DetailFragment.a as ArticuloBase, this@DetailFragment.index)
                                        }
                                    }
                                    if (articulo is Articulo) {
                                        val articuloRel =
                                            this@DetailFragment.a as ArticuloRel
                                        articuloRel.mp3Url = articulo.mp3Url
                                        if (this@DetailFragment.isFirstRel) {
                                            viewModelOnPageChanged
                                                .setPageChanged(this@DetailFragment.a as ArticuloBase, this@DetailFragment.index)
                                        }
                                    }
                                }
                                // Attaches the body, so a later onCreateView with this same object
                                // takes the direct buildUI branch instead of downloading again.
                                localArticuloParcial.articulo = articulo
                                // For a personalized article, the page change is announced with
                                // the downloaded article, and that article is linked back into a.
                                if (this@DetailFragment.a is ArticuloPersonalize) {
                                    viewModelOnPageChanged.setPageChanged(articulo, this@DetailFragment.index)
                                    (this@DetailFragment.a as? ArticuloPersonalize)
                                        ?.articulo = articulo
                                    // putEvento is sent only when the fragment is visible, the
                                    // article is open and asks for the event, and its
                                    // infostatsIdfp is non-null and differs from the last id the
                                    // activity view model recorded. This keeps the same id from
                                    // being sent twice in a row.
                                    if (fragmentIsVisible &&
                                        this@DetailFragment.a?.isOpen(requireContext()) == true &&
                                        articulo.sendPutEvento && articulo.infostatsIdfp != null &&
                                        articulo.infostatsIdfp != detailActivityViewModel.lastPutEventoSent) {
                                        val putEventoJob = personalizeApi?.putEvento(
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
                                        shouldRetryPutEvento = putEventoJob?.shallSend == false
                                        this@DetailFragment.putEventoJob = putEventoJob?.job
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
            buildUI(rootView, a)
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
}
