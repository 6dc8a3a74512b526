/*
 * Shows one front page of articles in a RecyclerView, asks PortadaFragmentViewModel for the page
 * in onCreate, and renders it each time the portadaState LiveData emits. getInstance packs the
 * arguments. onCreate reads them back and requests the page. onViewCreated wires the observers,
 * the retry button, the reader-mode preference flow and the Cxense hit. Each page emission builds
 * a new list or grid adapter from numCols and then downloads the top "arco" ad, whose open and
 * close animators scrollListener drives. The bottom "emergente" ad follows the action bar menu's
 * visibility, and the plain fields below are state shared among these callbacks.
 */
package com.tallevel.noticiasplay.portadas.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.tallevel.grdroid.ads.ADListener
import com.tallevel.grdroid.ads.AdConfig
import com.tallevel.grdroid.ads.Advertisement
import com.tallevel.grdroid.ads.AdvertisementNexus
import com.tallevel.grdroid.ads.Placement
import com.tallevel.grdroid.cierre.paywall.AppExpMgr
import com.tallevel.grdroid.cierre.paywall.CierreFragment
import com.tallevel.grdroid.cierre.paywall.CloseBehavior
import com.tallevel.grdroid.infostats.GRCxense
import com.tallevel.grdroid.infostats.InfoStatsPersonalize
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.utilerias.Connectivity
import com.tallevel.grdroid.utilerias.Screen
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.grdroid.widgets_personalize.PersonalizeApi
import com.tallevel.noticiasplay.MyApplicationContext
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.activities.MainActivity
import com.tallevel.noticiasplay.client.CustomWebViewClient
import com.tallevel.noticiasplay.dataStore
import com.tallevel.noticiasplay.database.DataBaseManager
import com.tallevel.noticiasplay.interfaces.Reloadable
import com.tallevel.noticiasplay.objects.Seccion
import com.tallevel.noticiasplay.portadas.domain.PortadaData
import com.tallevel.noticiasplay.portadas.presentation.main.PortadaFragmentViewModel
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.NestedScrollableHost
import com.tallevel.noticiasplay.utilities.Utils
import com.tallevel.noticiasplay.viewmodels.PortadaPagerFragmentViewModel
import com.tallevel.noticiasplay.views.CustomScrollViewArco
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.map

/**
 * Hilt handles this annotation, so the class extends the generated Hilt_PortadaFragment base; it
 * also implements Reloadable, and getCloseBehavior, trialContentId and onReload are overridden
 * below.
 */
@AndroidEntryPoint(CierreFragment::class)
class PortadaFragment : Hilt_PortadaFragment(), Reloadable {

    companion object {
        /**
         * Log tag for every message in this class.
         */
        val TAG = "PortadaFragment"

        /**
         * The fragment argument representing the section number for this
         * fragment.
         */
        const val KEY_ID_PORTADA = "idPortada"
        /**
         * Set only by getInstance, and only when the URL holds the "[contexto]" token, whether or
         * not a context section was found.
         */
        const val IS_PERSONALIZADA = "isPersonalizada"
        const val KEY_URL_PORTADA = "urlPortada"
        const val KEY_SAVE_TO_DB = "saveToDB"
        const val KEY_FEEDURL = "feedURL"
        const val KEY_FOR_PAGER = "forPager"
        /**
         * onCreate reads this argument with the literal "title", so the two strings must stay
         * equal.
         */
        const val KEY_TITLE = "title"

        const val PORTADA_INTERACTIVA = 9797171
        /**
         * Compared with the AD_OPEN_EX_BROWSER config string; a match makes ads open in the
         * external browser.
         */
        const val ON = "1"

        /**
         * Builds the fragment and its arguments bundle. When the URL holds "[contexto]" and
         * AppExpMgr has a context section for idPortada, the token is replaced by that section's
         * name: "feed/[contexto].json" with name "local" becomes "feed/local.json". Without such a
         * section the token stays in the URL, but the fragment is still flagged as personalized.
         */
        @JvmStatic
        fun getInstance(
                idPortada: Int,
                urlPortada: String,
                saveToDB: Boolean,
                forPager: Boolean = false,
                title: String? = null
        ): PortadaFragment {

            val fragment = PortadaFragment()
            val args = Bundle()
            var urlCadena = urlPortada

            if (urlPortada.contains("[contexto]")) {
                var section: String

                val contextSectionExp = AppExpMgr.get()?.getContextSection(idPortada.toString())

                if(contextSectionExp != null) {
                    // The !! throws if the experience manager returns a context section whose name
                    // is null.
                    section = contextSectionExp.name!!

                    urlCadena = urlPortada.replace("[contexto]", section)
                    Log.i(
                            TAG,
                            "idPortada: $idPortada urlPortada: [contexto] $urlCadena"
                    )
                }

                args.putBoolean(IS_PERSONALIZADA, true)
            }

            args.putInt(KEY_ID_PORTADA, idPortada)
            args.putString(KEY_URL_PORTADA, urlCadena)
            args.putBoolean(KEY_SAVE_TO_DB, saveToDB)
            args.putBoolean(KEY_FOR_PAGER, forPager)
            // The title is stored only when given; otherwise onCreate reads null for it.
            if (title != null) args.putString(KEY_TITLE, title)
            fragment.arguments = args
            return fragment
        }
    }

    private var idPortada: Int = 0
    private var mRecycler: RecyclerView? = null
    /**
     * Replaced on every portadaState emission and released in onDestroy, so any reference to it
     * must be read fresh.
     */
    internal var mAdapter: PortadaAdapter<*>? = null
    private var recyclerContainer: RelativeLayout? = null
    /**
     * Comes from Utils.getNumCols in onCreate; 1 selects PortadaListAdapter with a linear layout,
     * and any other value selects BlockAdapter on a grid with that many spans.
     */
    internal var numCols: Int = 0
    private var retryScreen: ConstraintLayout? = null
    private var urlPortada = ""
    private var allowSaveToDB: Boolean = false
    private var forPager: Boolean = false
    private var isPersonalizada: Boolean = false
    /**
     * True while the arco ad is expanded; showAdArco sets it, and scrollListener flips it so each
     * animation starts only once per change.
     */
    private var arcoShown: Boolean = false
    /**
     * Gates scrollListener. It is false while an arco ad loads and true only after showAdArco has
     * created oaOpen and oaClose.
     */
    private var adArcoLoaded: Boolean = false
    /**
     * Height of the last web emergente placement divided by screen density; menuListener reuses it
     * as the bottom overscroll when it shows the ad again.
     */
    private var adHeight: Int = 0
    /**
     * Built in showAdArco; they animate csvArco between its collapsed and expanded heights.
     */
    private var oaClose: ObjectAnimator? = null
    private var oaOpen: ObjectAnimator? = null
    private var adArcoContainer: RelativeLayout? = null
    /**
     * Compared with the current time in menuListener to choose between downloading a new emergente
     * ad and showing the current one again.
     */
    private var lastAdTimestamp: Long = 0
    /**
     * Last visibility reported by menuListener; ad load callbacks pass it to showAdvertisement, so
     * an ad that loads while the menu is open stays hidden.
     */
    private var menuVisible: Boolean = true
    /**
     * Once true, showAdvertisement returns at once, so the emergente ad stays hidden for the rest
     * of this fragment instance.
     */
    private var noAd: Boolean = false
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private val viewModel: PortadaFragmentViewModel by viewModels()
    private var seccion: Seccion? = null
    /**
     * Read only through safe calls, so the text-mode observer and posts are skipped while it is
     * null.
     */
    private var viewModelPager: PortadaPagerFragmentViewModel? = null
    private var csvArco: CustomScrollViewArco? = null
    private var cvCover: ComposeView? = null
    private var personalizeApi: PersonalizeApi? = null
    private var infoStatsPersonalize: InfoStatsPersonalize? = null

    /**
     * When the menu hides, a new emergente ad is downloaded if more than 3000 ms passed since
     * lastAdTimestamp. Otherwise the bottom overscroll is set back to adHeight and the existing ad
     * slides in again. When the menu shows, the ad slides out. With lastAdTimestamp at 0 the
     * difference is always above 3000, so the download path runs.
     */
    val menuListener: ActionBar.OnMenuVisibilityListener =
            ActionBar.OnMenuVisibilityListener { isVisible ->
                menuVisible = isVisible
                if (!isVisible) {
                // Mostrar Ad Emergente si pasaron más de 3 segundos desde el último
                    if (System.currentTimeMillis() - lastAdTimestamp > 3000L) {
                        lastAdTimestamp = System.currentTimeMillis()
                        // Passes the fragment's current view; downloadAdEmergente does nothing
                        // with its ad when that view is null.
                        downloadAdEmergente(view)
                    } else { // ya se mostró recientemente: se vuelve a mostrar
                        setAdapterOverScroll(adHeight)
                        showAdvertisement(true)
                    }
                } else {
                    showAdvertisement(false)
                }
            }

    /**
     * GridLayoutManager extends LinearLayoutManager, so this check covers both the list and the
     * grid. Scrolling past item 0 collapses the arco, and coming back to item 0 expands it again.
     */
    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        var position: Int = 0
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (adArcoLoaded) {
                recyclerView.layoutManager?.let { layoutManager ->
                    if (layoutManager is LinearLayoutManager) {
                        position = layoutManager.findFirstVisibleItemPosition()
                        if (arcoShown) {
                            if (position > 0) {
                                arcoShown = false
                                // The !! relies on showAdArco having created both animators before
                                // adArcoLoaded was set to true.
                                oaClose!!.start()
                            }
                        } else {
                            if (position < 1) {
                                arcoShown = true
                                oaOpen!!.start()
                            }
                        }
                    }
                }
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {}
    }

    /**
     * Hides the emergente ad, stores the close time under AD_PORTADAS, and only then sets noAd. If
     * noAd were set first, showAdvertisement would return early and the ad would stay on screen.
     */
    private val closeListener: View.OnClickListener =
        View.OnClickListener { v ->
            showAdvertisement(false)

            Utils.getDataManager(v.context)
                .saveAdConfigTimestamp(Config.AD_PORTADAS, System.currentTimeMillis())
            noAd = true
        }

    /**
     * Builds the personalization API from two config URLs (each empty when not set), reads the
     * arguments, computes numCols, and asks the view model for the page. The offline flag comes
     * from the current connectivity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        personalizeApi = PersonalizeApi(
                MyApplicationContext.getMyApplicationContext().applicationContext,
                Utils.getDataManager(requireContext())
                        .getConfig(Config.URL_PERSONALIZE_PUT_EVENTO, ""),
                Utils.getDataManager(requireContext())
                        .getConfig(Config.URL_PERSONALIZE_GET_RECOMENDACION, ""),
                getString(R.string.plazadesc),
                getString(R.string.idgrupo),
                "4.3.2",
                Build.VERSION.RELEASE
        )
        infoStatsPersonalize = InfoStatsPersonalize()

        arguments?.let { args ->
            idPortada = args.getInt(KEY_ID_PORTADA)
            urlPortada = args.getString(KEY_URL_PORTADA) ?: ""
            allowSaveToDB = args.getBoolean(KEY_SAVE_TO_DB)
            forPager = args.getBoolean(KEY_FOR_PAGER)
            isPersonalizada = args.getBoolean(IS_PERSONALIZADA)
        }
        seccion = Utils.getDataManager(requireContext()).getSeccion(idPortada)

        // numCols must be known before getPortada, which receives it, and before
        // portadaStateObserver uses it to pick the adapter type.
        numCols = Utils.getNumCols(requireContext())

        val title = arguments?.getString("title")
        viewModel.getPortada(
                idPortada,
                numCols,
                bypassDownload = !Connectivity.isOnline(requireContext()),
                feedUrl = urlPortada,
                title
        )
    }

    /**
     * Inflates the layout, looks up the recycler, swipe layout and arco views, sets the toolbar
     * buttons for pager or non-pager use, and returns the view. Observers are attached later, in
     * onViewCreated.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val view: View? = inflater.inflate(R.layout.fragment_portada, container, false)

        mRecycler = view?.findViewById(R.id.recycler_test)


        // On Refresh listener
        swipeRefreshLayout = view?.findViewById(R.id.swipeContainer)
        swipeRefreshLayout?.apply {
            this.setBackgroundColor(Color.TRANSPARENT)
            this.setOnRefreshListener {
                // A pull-to-refresh forces a reload with an empty title; portadaStateObserver then
                // stops the spinner.
                onReload(0)
            }
        }

        adArcoContainer = view?.findViewById(R.id.Portada_lyt_adArco)
        csvArco = view?.findViewById(R.id.Portada_CSV_adArco)

        // currentModule is read only from MainActivity; the avisos button and label show only when
        // it equals 1.
        var module: Int? = null
        if (activity is MainActivity) {
            module = (activity as MainActivity).currentModule
        }

        // Outside a pager the main toolbar buttons show and the back button hides; inside a pager
        // the secondary title and back button show and most buttons hide.
        if (!forPager) {
            activity?.findViewById<TextView>(R.id.secondary_title)?.visibility = View.GONE
            activity?.findViewById<ImageView>(R.id.btnSearchFromSection)?.visibility = View.VISIBLE
            activity?.findViewById<TextView>(R.id.tvSearchFromSection)?.visibility = View.VISIBLE

            activity?.findViewById<ImageView>(R.id.btnPlaylist)?.visibility = View.VISIBLE
            activity?.findViewById<TextView>(R.id.tvPlayList)?.visibility = View.VISIBLE

            activity?.findViewById<ImageView>(R.id.btnAvisos)?.visibility =
                    if (module != null && 1 == module) View.VISIBLE else View.GONE
            activity?.findViewById<TextView>(R.id.tvAvisos)?.visibility =
                    if (module != null && 1 == module) View.VISIBLE else View.GONE

            activity?.findViewById<ImageView>(R.id.btnUtilerias)?.visibility = View.VISIBLE
            activity?.findViewById<TextView>(R.id.tvUtilerias)?.visibility = View.VISIBLE

            activity?.findViewById<ImageView>(R.id.back)?.visibility = View.GONE
        } else {
            // Dentro del pager se muestran el título secundario y el botón de regreso

            activity?.findViewById<TextView>(R.id.secondary_title)?.visibility = View.VISIBLE
            activity?.findViewById<ImageView>(R.id.btnSearchFromSection)?.visibility = View.VISIBLE

            activity?.findViewById<ImageView>(R.id.btnPlaylist)?.visibility = View.GONE
            activity?.findViewById<TextView>(R.id.tvPlayList)?.visibility = View.GONE

            activity?.findViewById<ImageView>(R.id.btnAvisos)?.visibility = View.GONE
            activity?.findViewById<TextView>(R.id.tvAvisos)?.visibility = View.GONE

            activity?.findViewById<ImageView>(R.id.btnUtilerias)?.visibility = View.GONE
            activity?.findViewById<TextView>(R.id.tvUtilerias)?.visibility = View.GONE

            activity?.findViewById<ImageView>(R.id.back)?.visibility = View.VISIBLE
        }

        setLoaded(true)

        return view

    }

    /**
     * Does nothing without a view or after noAd was set. Showing slides the container up. Hiding
     * runs only if the container is not already INVISIBLE, so the slide-down does not replay, and
     * it also clears the bottom overscroll. INVISIBLE keeps the container's layout space, unlike
     * GONE.
     */
    private fun showAdvertisement(show: Boolean) {
        val view = view
        if (view != null && !noAd) {

            val layout =
                view.findViewById<View>(R.id.Portada_lyt_adContainer)
            if (show) {
                layout.animation =
                    AnimationUtils.loadAnimation(view.context, R.anim.slide_up_menu)
                layout.visibility = View.VISIBLE
            } else {
                if (layout.visibility != View.INVISIBLE) {
                    layout.animation =
                        AnimationUtils.loadAnimation(
                            view.context,
                            R.anim.slide_down_media_menu
                        )
                    layout.visibility = View.INVISIBLE
                    setAdapterOverScroll(0)
                }
            }
        }
    }

    /**
     * Wires the retry button to a forced reload and attaches all observers to viewLifecycleOwner,
     * so they stop when the view is destroyed and rebind if it is rebuilt.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        retryScreen = view.findViewById(R.id.reload_screen)
        recyclerContainer = view.findViewById(R.id.recycler_container)
        retryScreen?.findViewById<Button>(R.id.retry_button)
            ?.setOnClickListener { onReload(0) }

        viewModelPager?.updateTextMode?.observe(viewLifecycleOwner) { enabled ->
            readerModeEnabled(enabled)
        }

        // Page, error and loading states each have their own observer, defined as fields lower
        // down.
        viewModel.getPortadaState().observe(viewLifecycleOwner, portadaStateObserver)
        viewModel.getErrorPortada().observe(viewLifecycleOwner, portadaErrorObserver)
        viewModel.getLoadingPortada().observe(viewLifecycleOwner, portadaLoadingObserver)

        // Sigue el modo texto guardado en las preferencias
        val readerModeDS = requireContext()
            .dataStore
            .data
            .map { settings ->
                settings[PreferenceKeys.READER_MODE] ?: false
            }

        readerModeDS
            .onEach { enabled ->
                Log.d(TAG, "Modo texto updated: $enabled")
                readerModeEnabled(enabled)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Envía el hit de la portada a Cxense
        viewLifecycleOwner.lifecycleScope.launch {
            // The URL, device id and page name are fetched on IO, and then the Cxense hit is sent
            // from the main-thread coroutine.
            val url = withContext(Dispatchers.IO) { Utilities.getInstance().getUrlPortadaSection(seccion) }
            val userId = "api&user&PLACEHOLDER_ID"
            val devId = withContext(Dispatchers.IO) { Utilities.getInstance().getOAID() }
            val pageName = withContext(Dispatchers.IO) {
                // For nombre "Deportes" the argument is "Deportes_" followed by tipoDispositivo;
                // with seccion null, Kotlin's nullable plus yields a "null_" prefix.
                Utilities.modifyPageName(seccion?.nombre + "_" + Utilities.getInstance().tipoDispositivo)
            }
            GRCxense.sendCXenseHit(
                url,
                userId,
                devId,
                pageName,
                Utilities.getReffpUser(requireContext()),
                requireContext().getString(R.string.idgrupo)
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Horizontal scrolling in NestedScrollableHost is enabled again on every resume, because
        // the setting is shared and not tied to this fragment.
        NestedScrollableHost.setAllowHorizontalScroll(true)
    }

    /**
     * Any nexus ad in the bottom container is destroyed while the view still exists, before super
     * tears the view down, and MainActivity's pending intent action is cleared.
     */
    override fun onDestroyView() {
        view?.also { v ->
            AdvertisementNexus.destroyNexus(v.findViewById<View>(R.id.Portada_lyt_adContainer) as ViewGroup)
        }
        (activity as? MainActivity)?.clearIntentAction()
        super.onDestroyView()
    }

    /**
     * Detaches the adapter and scroll listener from the recycler before releasing the adapter, so
     * the recycler no longer holds the released instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        mRecycler?.apply {
            adapter = null
            removeOnScrollListener(scrollListener)
        }
        mAdapter?.release()
        mAdapter = null
    }

    /**
     * Builds the close behavior with value 1, tied to the section experience keyed by idPortada as
     * a string.
     */
    override fun getCloseBehavior(): CloseBehavior? {
        return (
                CloseBehavior.build(1)
                    .sectionExperience (idPortada.toString(),true)
                )
    }

    override fun trialContentId(): String? {
        // Wraps the id in brackets: idPortada 12 gives "[12]".
        return "[$idPortada]"
    }

    /** Reloads the shown cover (retry button, pull-to-refresh); MainActivity calls it when the background download ends. */
    override fun onReload(reloadInfo: Int) {
        viewModel.getPortada(
            idPortada,
            numCols,
            bypassDownload = !Connectivity.isOnline(requireContext()),
            feedUrl = urlPortada,
            "",
            refresh = true
        )
    }

    /**
     * Does nothing with a null root. When saving is allowed, the section and the current state's
     * header (null before any state) are written to the database on IO. The loading animation is
     * turned off right away on the calling thread, without waiting for that write.
     */
    private fun swapData(rootView: View?) {
        if (rootView == null) return
        context?.applicationContext?.let { appContext ->
            lifecycleScope.launch(Dispatchers.IO) {
                if (allowSaveToDB) {
                    val db = DataBaseManager.getInstance(appContext)
                    db.saveSectionIntoDatabase(
                        seccion,
                        if (viewModel.getPortadaState().value != null)
                            viewModel.getPortadaState().value!!.header
                        else null
                    )
                }
            }
        }
        setLoadingAnimation(false, rootView)
    }

    /**
     * The black frame and the pulsing image are shown and hidden together; stopping also clears
     * the image's running animation.
     */
    private fun setLoadingAnimation(enabled: Boolean, rootView: View?) {
        if (rootView == null) return
        val loadingLayout = rootView.findViewById<FrameLayout>(R.id.black_frame)
        val loadingImage = rootView.findViewById<ImageView>(R.id.img_loading)
        loadingLayout.visibility = if (enabled) View.VISIBLE else View.GONE
        loadingImage.visibility = if (!enabled) View.GONE else View.VISIBLE
        if (enabled) {
            Utils.startAnimation(rootView.context, loadingImage, R.anim.pulse)
        } else {
            loadingImage.clearAnimation()
        }
    }

    /**
     * Each emission paints the container white, sends the reader mode to the pager model, stops
     * the refresh spinner, builds a new adapter with that state's night mode, reader mode and
     * config, fills it, and then downloads the arco ad.
     */
    private val portadaStateObserver = Observer<PortadaData> { portadaState ->
        Log.d(TAG, "Carga portada")
        recyclerContainer?.setBackgroundColor(Color.WHITE)
        viewModelPager?.updateTextMode?.postValue(portadaState.readerMode)
        swipeRefreshLayout?.isRefreshing = false
        if (numCols == 1) {
            mAdapter = PortadaListAdapter(
                requireActivity(),
                layoutInflater,
                portadaState.nightMode,
                idPortada,
                portadaState.plecasCineguia,
                personalizeApi,
                infoStatsPersonalize,
                portadaState.adapterConfig
            ).also {
                it.setReaderMode(portadaState.readerMode)
            }

            // A one-column page uses a vertical LinearLayoutManager, and the adapter is created
            // before being attached.
            val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            mAdapter?.apply {
                mRecycler?.apply {
                    adapter = mAdapter
                    this.layoutManager = layoutManager
                    setBackgroundColor(Color.TRANSPARENT)
                    addOnScrollListener(scrollListener)
                }
            }
            mAdapter?.swapData(portadaState.articles, portadaState.header)
        } else {
            mAdapter = BlockAdapter(
                numCols,
                requireActivity(),
                portadaState.nightMode,
                idPortada,
                portadaState.plecasCineguia,
                personalizeApi,
                infoStatsPersonalize,
                portadaState.adapterConfig
            ).also {
                it.setReaderMode(portadaState.readerMode)
            }

            // Set up custom span sizes
            val layoutManager = GridLayoutManager(requireContext(), numCols, RecyclerView.VERTICAL, false).apply {
                // Each cell takes its group's span; a header fills its row while ordinary cards sit
                // numCols to a row.
                spanSizeLookup = PortadaFragmentSpanSizeLookup(this@PortadaFragment)
            }

            mAdapter?.apply {
                mRecycler?.apply {
                    this.adapter = mAdapter
                    this.layoutManager = layoutManager
                    setBackgroundColor(Color.TRANSPARENT)

                    addOnScrollListener(scrollListener)
                }
            }
            mAdapter?.swapData(portadaState.articles, portadaState.header)
        }
        // Force new cards when night mode has been changed. The callback goes on the adapter that
        // this page has just built; it recreates MainActivity only when recreation is requested and
        // its stored orientation differs from the current one.
        mAdapter?.onShouldRecreateActivity = { shouldRecreate ->
            (activity as? MainActivity)?.apply {
                this.shouldRecreate = shouldRecreate
                if (shouldRecreate && orientation != resources.configuration.orientation) {
                    recreate()
                }
            }
        }
        downloadAdArco()
    }
    /**
     * A true error shows the retry screen, and false hides it again, for example after a
     * successful retry.
     */
    private val portadaErrorObserver = Observer<Boolean> { error ->
        Log.d(TAG, "Error getting portada? $error")
        retryScreen?.visibility = if (error) View.VISIBLE else View.GONE
    }
    /**
     * The full-screen loading animation is suppressed when the swipe layout is missing or already
     * showing its own spinner, so two indicators never appear at once.
     */
    private val portadaLoadingObserver = Observer<Boolean> { loading ->
        Log.d(TAG, "Loading portada")
        var enableAnimation = loading
        // The null test comes first and short-circuits, so the !! is reached only when the layout
        // exists.
        if (swipeRefreshLayout == null || swipeRefreshLayout?.isRefreshing!!) enableAnimation = false
        setLoadingAnimation(enableAnimation, view)
    }

    /**
     * Skips the ad when the user's profile excludes ads. Otherwise it builds an AdConfig from the
     * AD_PORTADAS config and copies in the section's nexus indexes, placements and top padding.
     * adType 1 places a nexus view in the bottom container; any other type loads a web
     * Advertisement sized from the screen in density-independent units. An indicator is attached
     * to the container whenever shouldShowAd passes.
     */
    private fun downloadAdEmergente(view: View?) {
        // The profile check applies only while the activity is alive; if it is not, the method
        // goes on.
        if (Utilities.isActivityAlive(activity) &&
                !Utils.showAdsByUserProfile(activity, 2)) {
            Log.e(TAG,"Anuncios PerfilSuscriptor: NO Muestra anuncio EMERGENTE!")
            return
        }

        view?.also { v ->
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {

                val context = requireActivity()
                val dataManager = Utils.getDataManager(context.applicationContext)
                val feedAdc = withContext(Dispatchers.IO) {
                    AdConfig.buildAdConfigFromSection(dataManager, seccion?.nombre)
                }

                val adc = withContext(Dispatchers.IO) {
                    AdConfig(dataManager.getConfig(Config.AD_PORTADAS), Config.AD_PORTADAS)
                }
                // The base config holds the ad settings, and the section's feed config supplies
                // where and how the ads are placed.
                adc.arrNexusIndex = feedAdc.arrNexusIndex
                adc.arrPlacements = feedAdc.arrPlacements
                adc.setArrTopPadding(feedAdc.arrTopPadding)

                val placement = adc.getPlacement(context)

                if (adc.shouldShowAd(placement, adc.adType == 1)) {
                    val nombre = seccion?.nombre

                    if (adc.adType == 1) {
                        if (adc.hasPlacements()) {
                            Log.d(TAG, "PortadaFragment AdEmergente: adc.adBrowseOut : " + adc.adBrowseOut + " | AD_OPEN_EX_BROWSER:" +dataManager.getConfig(Config.AD_OPEN_EX_BROWSER))
                            val adContainer = v.findViewById<RelativeLayout>(R.id.Portada_lyt_adContainer)
                            // External browser opening is enabled by the global config flag or by
                            // the ad's own adBrowseOut value of 1.
                            adc.openExBrowser = ON == dataManager.getConfig(Config.AD_OPEN_EX_BROWSER) || 1 == adc.adBrowseOut
                            adc.setUseRandomDelay(true)
                            val nexus =
                                AdvertisementNexus.getInstance(context, adc, adc.autoRefresh)
                            nexus.setAdvertisementListener(object : AdvertisementNexus.AdvertisementListener {
                                override fun onAdLoaded(adTopPadding: Int, adPlacement: Placement) {
                                    showAdvertisement(menuVisible)
                                }

                                override fun onAdFailedToLoad(errCode: Int) {
                                }
                            })
                            nexus.setCloseListener(closeListener)
                            // The old nexus is destroyed before the new one is added, so only one
                            // ad view lives in the container.
                            AdvertisementNexus.destroyNexus(adContainer)
                            adContainer.layoutParams.height = nexus.getAdHeight(adContainer.measuredWidth)
                            adContainer.addView(nexus)
                        }
                    } else {
                        val urlWS =
                            Utils.getDataManager(MyApplicationContext.getMyApplicationContext())
                                .getConfig(Config.URL_WS_LIGA_UNIVERSAL)
                        val urlWSLU: String
                        // Falls back to the ligaUniversal string resource when the config value is
                        // empty.
                        urlWSLU = if (urlWS.length == 0) {
                            MyApplicationContext.getMyApplicationContext()
                                .getString(R.string.ligaUniversal)
                        } else {
                            urlWS
                        }
                        val urlArticulos =
                            Utils.getDataManager(MyApplicationContext.getMyApplicationContext())
                                .getConfig(Config.URL_WS_ARTICULOS)
                        val density = Screen.getDensidad(context)
                        // Pixels are divided by density: 1080 px at density 3.0 gives 360.
                        val screenWidth = (Screen.getWidth(context) / density).toInt()
                        val screenHeight = (Screen.getHeight(context) / density).toInt()
                        val adUrl = Utils.processAdUrl(
                            requireActivity(), adc.url, screenWidth, screenHeight, nombre, null
                        )
                        val ignorableDoms =
                            Utils.getDataManager(MyApplicationContext.getMyApplicationContext())
                                .getConfig(Config.VAL_IGNORE_DOMAINS)
                        Advertisement.getInstance(
                            requireActivity(),
                            adUrl,
                            adc,
                            object : ADListener {
                                override fun onAdLoaded(adTopPadding: Int, adPlacement: Placement) {
                                    showAdvertisement(menuVisible)
                                    Advertisement.setDensidad(density)
                                    // Bottom overscroll is applied when the first visible row has
                                    // a child, or when the page uses the one-column list adapter.
                                    val item = (mRecycler!!.layoutManager!!
                                        .findViewByPosition(0) as ViewGroup?)
                                        ?.getChildAt(0)
                                    if (item != null) {
                                        setAdapterOverScroll(adTopPadding)
                                    } else if (numCols == 1) {
                                        setAdapterOverScroll(adTopPadding)
                                    }
                                    // Stores the placement height divided by density, for example
                                    // 150 at density 2.0 gives 75; menuListener reuses it.
                                    adHeight = (adPlacement.height / density).toInt()
                                }

                                override fun onAdFailedToLoad(errCode: Int) {}
                            },
                            ignorableDoms,
                            false,
                            CustomWebViewClient(
                                requireContext().applicationContext,
                                urlWSLU,
                                urlArticulos
                            )
                        )
                            .setCloseListener(closeListener)
                    }
                    AdConfig.attachIndicator(
                            adc.adType,
                            v.findViewById<ViewGroup>(R.id.Portada_lyt_adContainer),
                            adc
                    )
                } else {
                    Log.w(TAG, "Should not show AD anchor.")
                }

            }
        }
    }

    /**
     * Returns the first AdConfig in the current page state whose posicion equals adc, ignoring
     * case, so "ARCO" matches "arco". Returns null when adc is empty, no state has loaded, or
     * nothing matches.
     */
    private fun getAdConfigFromAdConfig(adc: String): AdConfig? {
        val portadaState = viewModel.getPortadaState().value
        val adConfigs = portadaState?.adConfigs
        if (!Utilities.isNullorEmpty(adc) && adConfigs != null) {
            for (adConfigItem: AdConfig in adConfigs) {
                if (adc.equals(adConfigItem.posicion, ignoreCase = true))
                   return adConfigItem
            }
        }
        return null
    }

    /**
     * Skips the arco ad when the user's profile excludes ads or the arco container is missing. It
     * builds the AD_ARCO config, takes placement data from the page state's matching config, drops
     * configs without placements, and applies the one-time rule in shouldShowArco. Only adType 1
     * is handled.
     */
    private fun downloadAdArco() {
        if (Utilities.isActivityAlive(activity) &&
                !Utils.showAdsByUserProfile(activity, 2)) {
            return
        }
        if (adArcoContainer == null)
            return

        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val context = requireActivity()
            val dataManager = Utils.getDataManager(context.applicationContext)
            // The lookup reads LiveData's current value, so it is done on the main thread before
            // the IO block.
            val adConfigAux = getAdConfigFromAdConfig(Config.AD_ARCO)
            val adConfigArco = withContext(Dispatchers.IO) {
                val arco = AdConfig(dataManager.getConfig(Config.AD_ARCO), Config.AD_ARCO)
                arco.arrNexusIndex = adConfigAux?.arrNexusIndex
                arco.arrTopPadding = adConfigAux?.arrTopPadding
                arco.arrPlacements = adConfigAux?.arrPlacements
                arco.removeNoPlacements()
                arco
            }

            // shouldShowArco records the ad as shown, so it must run once per attempt and never
            // merely as a check.
            if (!shouldShowArco(adConfigArco)) return@launch

            adConfigArco.posicion = Config.AD_ARCO
            if (adConfigArco.adType == 1) {
                if (adConfigArco.hasPlacements()) {
                    // Cleared before loading so scrollListener ignores scrolls until showAdArco
                    // has built the animators.
                    adArcoLoaded = false
                    val screenWidth = Screen.getWidth(context)
                    Log.i(
                        TAG, "fetchAdArco() Advertisement Arco: adConfigArco.adBrowseOut:" +
                                adConfigArco.adBrowseOut + "|AD_OPEN_EX_BROWSER:" +
                                dataManager.getConfig(Config.AD_OPEN_EX_BROWSER)
                    )

                    adConfigArco.openExBrowser =
                            ON == dataManager.getConfig(Config.AD_OPEN_EX_BROWSER) || 1 == adConfigArco.adBrowseOut
                    adConfigArco.useAllWidth = true
                    val nexus =
                            AdvertisementNexus.getInstance(context, adConfigArco, adConfigArco.autoRefresh)
                    // The container height is set from the full screen width before the ad loads,
                    // which reserves its space.
                    adArcoContainer?.layoutParams?.height = nexus.getAdHeight(screenWidth)

                    nexus.setAdvertisementListener(object : AdvertisementNexus.AdvertisementListener {
                        override fun onAdLoaded(adTopPadding: Int, adPlacement: Placement) {
                            // adArcoLoaded becomes true only when showAdArco built both
                            // animators, which scrollListener then uses.
                            showAdArco(nexus, adPlacement.width, adPlacement.height, adTopPadding)
                            adArcoLoaded = oaOpen != null && oaClose != null
                        }

                        override fun onAdFailedToLoad(errCode: Int) {
                            Log.e(
                                TAG,
                                "fetchAdArco() onAdFailedtoLoad() Advertisement Arco Failed: " + adConfigArco.title
                            )
                        }
                    })

                    AdvertisementNexus.destroyNexus(adArcoContainer)
                    adArcoContainer?.addView(nexus)
                    AdConfig.attachIndicator(adConfigArco.adType, adArcoContainer!!, adConfigArco)
                } else {
                    Log.w(
                        TAG,
                        "fetchAdArco() onAdLoaded() Advertisement Arco has no placements for section $idPortada"
                    )
                }
            }
        }
    }

    /**
     * Unless adShowAlways is set, a key of adType, idPortada and the nexus indexes joined by ":"
     * is recorded in PortadaAdapter.adsShowed. The first call returns true and later calls with
     * the same key return false. adType 1, idPortada 5 and indexes [0, 2] give "1-5-0:2"; null
     * indexes give "1-5-null".
     */
    fun shouldShowArco(adConfig: AdConfig) : Boolean {
        var shouldShowArco = true
        if (!adConfig.adShowAlways) {
            val tiposAnuncios = adConfig.adType.toString() + "-" + idPortada + "-" + adConfig.arrNexusIndex?.joinToString(separator = ":")
            if (PortadaAdapter.adsShowed.contains(tiposAnuncios)) {
                shouldShowArco = false
            } else {
                PortadaAdapter.adsShowed.add(tiposAnuncios)
            }
        }

        return shouldShowArco
    }

    /**
     * Scales the ad to the screen width to get its expanded height, and scales the top padding by
     * the same ratio to get its collapsed height. A 300×250 ad on a 1080-pixel-wide screen expands
     * to 250/300×1080 = 900, and a top padding of 50 collapses to 50/250×900 = 180.
     */
    private fun showAdArco(adNexus: AdvertisementNexus, adWidth: Int, adHeight: Int, topPadding: Int) {
        if (Utilities.isActivityAlive(activity) &&
                !Utils.showAdsByUserProfile(activity, 2)) {
            Log.e(TAG,"showAdArco() Anuncios PerfilSuscriptor: NO Muestra anuncios!")
            return
        }

        view?.also {
            arcoShown = true
            val context = it.context
            val screenWidth = (adHeight.toDouble() / adWidth * Screen.getWidth(context)).toInt()

            val topPaddingOneToOne = (topPadding / adHeight.toDouble() * screenWidth).toInt()

            Log.i(
                    TAG,
                    "showAdArco() Advertisement Arco AdWidth:" + adWidth +
                            "|AdHeight:" + adHeight + "|Screen.getWidth():" + Screen.getWidth(context) +
                            "|topPadding:" + topPadding + "|topPadding calculado:" + topPaddingOneToOne + " "
            )

            // ObjectAnimator drives the "SVHeight" property through setSVHeight. With a single
            // target value, the start value is read from the view each time the animation starts,
            // so either animator works from the current height.
            oaClose = ObjectAnimator.ofInt(
                    csvArco, "SVHeight",
                    topPaddingOneToOne
            )
            oaClose?.interpolator = AccelerateInterpolator()
            oaClose?.duration = 500L
            oaOpen = ObjectAnimator.ofInt(
                    csvArco, "SVHeight",
                    screenWidth
            )
            oaOpen?.interpolator = AccelerateInterpolator()
            oaOpen?.duration = 500L

            // The arco starts expanded, and the adapter's top overscroll is set to the same height
            // so the first item is not hidden beneath it.
            csvArco?.setSVHeight(screenWidth)

            mAdapter?.setTopOverscroll(screenWidth, 0)
            csvArco?.visibility = View.VISIBLE
            mRecycler?.addOnScrollListener(scrollListener)
        }
    }

    /**
     * Sets only the adapter's bottom overscroll; 0 removes the space kept for the emergente ad.
     */
    private fun setAdapterOverScroll(size: Int) {
        mAdapter?.setBottomOverscroll(size, -1)
    }

    /**
     * Does nothing before an adapter exists. Turning reader mode off also forces night mode on in
     * the adapter. Every change rebinds all items.
     */
    fun readerModeEnabled(enabled: Boolean) {
        mAdapter?.apply {
            setReaderMode(enabled)
            if (!enabled) setNightMode(true)
            notifyDataSetChanged()
        }
    }
}
