/*
 * Shows one page of a print-edition section as a horizontal ViewPager2 of its articles, with a
 * floating action button, a bottom ad container, a detail toolbar and a font-size dialog.
 * getInstance supplies the section, and the companion holds the page index. onCreateView passes
 * both into a ViewModel, reads them back, builds the adapter and reports the first article viewed.
 * The page callback is registered in onResume and removed in onStop; it stores the shared article
 * position, requests an ad and reports each article. The table-of-contents dialog calls back
 * through pageListener to swap pages or jump to an article.
 */
package com.tallevel.noticiasplay.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.viewpager2.widget.ViewPager2
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
import com.tallevel.grdroid.ads.ADListener
import com.tallevel.grdroid.ads.AdConfig
import com.tallevel.grdroid.ads.Advertisement
import com.tallevel.grdroid.ads.AdvertisementNexus
import com.tallevel.grdroid.ads.BaseAdvertisement
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.utilerias.Screen
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.MyApplicationContext
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.activities.ImpresaActivity
import com.tallevel.noticiasplay.activities.MainActivity
import com.tallevel.noticiasplay.adapters.ImpresaDetallePagerAdapter
import com.tallevel.noticiasplay.client.CustomWebViewClient
import com.tallevel.noticiasplay.core.presentation.components.FontSizeDialog
import com.tallevel.noticiasplay.dialogs.ImpresaTocDialog
import com.tallevel.noticiasplay.objects.Action
import com.tallevel.noticiasplay.objects.ImpresaSeccion
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Prefs
import com.tallevel.noticiasplay.utilities.Utils
import com.tallevel.noticiasplay.viewmodels.ImpresaDetallePagerFragmentViewModel
import com.tallevel.noticiasplay.views.ExpandingFAB
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ImpresaDetallePagerFragment : Fragment() {
    /**
     * Click handler passed to MainActivity's print menu. onCreateView builds it only when the
     * section has a page at pageIndex that holds articles; otherwise it stays null.
     */
    private var cListener: View.OnClickListener? = null

    /**
     * Set by getInstance before the view exists, then replaced in onCreateView by the ViewModel's
     * copy. All page and article lookups index into its paginas list.
     */
    private var seccion: ImpresaSeccion? = null
    private lateinit var pager: ViewPager2
    /**
     * Pixel height of the loaded ad. showAdvertisement passes it to the adapter as overscroll so
     * the last content can scroll clear of the ad.
     */
    private var adHeight: Int = 0
    /**
     * Epoch milliseconds of the last web ad request. It starts at 0, so the first request always
     * passes the 3000 ms gate in downloadAdvertisement.
     */
    private var adRequested: Long = 0
    /**
     * Becomes true once the user closes an ad. After that, showAdvertisement and
     * downloadAdvertisement do nothing for this fragment instance.
     */
    private var noAd: Boolean = false
    /**
     * Each adapter is built for a single pageIndex, so setPagePosition replaces it whenever the
     * page changes.
     */
    private var adapter: ImpresaDetallePagerAdapter? = null

    private lateinit var viewModel: ImpresaDetallePagerFragmentViewModel
    private var cvFontSizeDialog: ComposeView? = null
    private var popJob: Job? = null

    /**
     * Listener de cambio de página y de artículo desde el índice de la edición.
     */
    private var pageListener: PageChangeListener = object : PageChangeListener() {
        // A page chosen in the index rebuilds the pager for that page through setPagePosition.
        override fun changePage(pageIndex: Int) {
            setPagePosition(pageIndex)
        }

        // An article chosen in the index moves the pager within the current page.
        override fun changeArticle(articleIndex: Int) {
            setArticlePosition(articleIndex)
        }
    }

    /**
     * Contract handed to ImpresaTocDialog. It is inner so that implementations can call this
     * fragment's private position setters.
     */
    abstract inner class PageChangeListener {
        abstract fun changePage(pageIndex: Int)
        abstract fun changeArticle(articleIndex: Int)
    }

    private val pageChangeListener: OnPageChangeCallback = object : OnPageChangeCallback() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageScrollStateChanged(state: Int) {}

        // Here position is the article index within the current page. It is stored in the
        // companion so that the FAB action, getIdNota and later view creation all see the same
        // article.
        override fun onPageSelected(position: Int) {
            Companion.position = position
            // view can be null here; downloadAdvertisement then only logs and requests nothing.
            downloadAdvertisement(view)
            val sccFormat = "cmsei_153_<IDNOTA-IDCOLECCION>"

            // The placeholder is replaced with the article id. getIdNota returns an empty string
            // when the indices are out of range, and the tag then keeps only its prefix.
            val scc = sccFormat.replace(
                "<IDNOTA-IDCOLECCION>",
                getIdNota(seccion, pageIndex, Companion.position)!!
            )

            // pageIndex is zero-based but the report is one-based, e.g. pageIndex 2 is sent as
            // eipagina:3.
            val page = pageIndex + 1
            // The query string carries the page, section name, publication date reformatted by
            // Utilities.dateFormatter between the two patterns, and the cover image URL.
            Utils.sendInfostats(
                context,
                "4",
                scc,
                null,
                seccion!!.isLibre,
                "grcd1=eipagina:${page}&" +
                        "grcd2=eiseccion:${seccion!!.nombre}&" +
                        "grcd3=eidate:${
                            Utilities.dateFormatter(
                                "yyyyMMdd",
                                "yyyy-MM-dd hh:mm:ss",
                                seccion!!.fechaPublicacion
                            )
                        }&" +
                        "grcd4=eipdf:${seccion!!.urlImgPortada}"
            )
        }
    }

    /**
     * Indicador de la pantlla completa de Menu lateral.
     * Oculta o muestra botón y anuncio dependiendo si el menú está visible o no.
     */
    private val menuListener: ActionBar.OnMenuVisibilityListener =
        object : ActionBar.OnMenuVisibilityListener {
            // When the side menu closes, an ad is requested or shown again. While the menu is
            // open, the ad is hidden and the FAB returns.
            override fun onMenuVisibilityChanged(isVisible: Boolean) {
                if (!isVisible) {
                    downloadAdvertisement(view)
                } else {
                    showAdvertisement(false)
                }
            }
        }

    /**
     * Nexus ad views added in downloadAdvertisement are released from the container before super
     * runs, while the view still exists.
     */
    override fun onDestroyView() {
        val v = view
        if (v != null) {
            val lytAdContainer =
                v.findViewById<RelativeLayout>(R.id.ImpresaDetalle_lyt_adContainer)
            AdvertisementNexus.destroyNexus(lytAdContainer)
        }
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Registered on every resume and paired with the unregister in onStop, so the callback is
        // attached only once while visible.
        pager.unregisterOnPageChangeCallback(pageChangeListener)
        pager.registerOnPageChangeCallback(pageChangeListener)
        popJob?.cancel()
        val act = this.activity
        // A MainActivity host shows the print menu wired to cListener, hides its toolbar on scroll
        // and receives menuListener.
        if (act is MainActivity) {
            act.showMenuImpresa(true, true, false, cListener)
            act.hideToolbarOnScroll(true)
            act.setOnMenuVisibility(menuListener)
        }
        if (act is ImpresaActivity) {
            act.setupDetailToolbar()
        }

        // The screen leaves when there are no pages, pageIndex is past the last page, the page has
        // no articles, or position is past its article count. For example, a page with 5 articles
        // and a leftover position of 5 shows the toast and pops back.
        if (
            Utils.isNullorEmptyList(seccion?.paginas)
            || pageIndex >= seccion?.paginas!!.size
            || Utils.isNullorEmptyList(seccion!!.paginas[pageIndex].articulos)
            || position >= seccion!!.paginas[pageIndex].articulos!!.size
        ) {
            Utilities.showCustomToast(
                "No se logró descargar el contenido.",
                Toast.LENGTH_LONG,
                Utils.TOAST_CENTER, requireContext()
            )

            // The pop waits WAIT_DEFAULT milliseconds so the toast is seen before the activity's
            // back stack drops this screen.
            popJob = CoroutineScope(Dispatchers.Main).launch {
                delay(Utils.WAIT_DEFAULT.toLong())
                this@ImpresaDetallePagerFragment.activity?.supportFragmentManager?.popBackStack()
            }
        }
    }

    override fun onStop() {
        pager.unregisterOnPageChangeCallback(pageChangeListener)
        popJob?.cancel()
        popJob = null
        super.onStop()
    }

    /**
     * Stores the article index first, then moves the pager 250 ms later on the main thread without
     * animation. The launched block reads the companion position when it runs, so a later call's
     * value wins.
     */
    private fun setArticlePosition(articlePosition: Int) {
        position = articlePosition
        CoroutineScope(Dispatchers.Main).launch {
            delay(250)
            pager.setCurrentItem(position, false)
        }
    }

    /**
     * Does nothing when the section or its pages are null or empty, or when the index is out of
     * range. Otherwise it updates the companion and ViewModel index, installs a fresh adapter for
     * that page and informs ImpresaSeccionFragment.
     */
    private fun setPagePosition(pagePosition: Int) {
        val paginas = seccion?.paginas ?: return

        if (!Utilities.isNullorEmptyList(paginas) && paginas.size > pagePosition) {
            pageIndex = pagePosition
            viewModel.setIndex(pagePosition)
            adapter =
                ImpresaDetallePagerAdapter(context, this@ImpresaDetallePagerFragment, seccion, pageIndex)
            pager.adapter = adapter

            ImpresaSeccionFragment.setPagePosition(pageIndex)
        }
    }

    /**
     * The action listener resolves the article at the current pageIndex and position at click
     * time, not at setup time, then performs the action and closes the FAB. Actions are laid out
     * in 1 column in portrait and 2 otherwise.
     */
    private fun setFab(v: View) {
        val eFab = v.findViewById<ExpandingFAB>(R.id.ImpresaDetalle_fab_eFab)
        eFab.setActionListener { id: Int ->
            Action.perform(
                id,
                requireActivity(),
                seccion!!.paginas[pageIndex].articulos!![position]
            )
            eFab.close(true)
        }
        eFab.setup(
            FAB_ACTIONS,
            (if (Screen.isPortrait(v.context)) 1 else 2),
            orientationChanged = true,
            smallIcons = false
        )

    }

    /**
     * Dispatches toolbar clicks by view id. Any other id is ignored.
     */
    fun execute(context: Context, id: Int) {
        when(id) {
            R.id.ei_detail_toolbar_back_button -> {
                requireActivity().onBackPressed()
            }
            R.id.ei_detail_toolbar_list_button -> {
                // On tablets the index opens as a dialog. On phones it is loaded as a back-stack
                // fragment, and only when the host is ImpresaActivity, which then hides its
                // toolbar. Both are seeded with the pages, the page index, the pager's current
                // item and pageListener for callbacks.
                if (Screen.isTablet(requireContext())) {
                    val tocDialog = ImpresaTocDialog()
                    tocDialog.setPageListener(pageListener)

                    tocDialog.setPaginas(seccion!!.paginas)
                    tocDialog.setPagePosition(pageIndex)
                    tocDialog.setArticlePosition(pager.currentItem)
                    tocDialog.show(parentFragmentManager, "ei_toc")
                } else {
                    val activity = activity
                    if (activity is ImpresaActivity) {
                        val tocDialog = ImpresaTocDialog()
                        tocDialog.setPageListener(pageListener)
                        tocDialog.setPaginas(seccion!!.paginas)
                        tocDialog.setPagePosition(pageIndex)
                        tocDialog.setArticlePosition(pager.currentItem)
                        activity.loadFragment(tocDialog, "IDPF_TOC", true)
                        activity.hideToolbar()
                    }
                }
            }
            // Flips the stored night-mode preference, applies the matching AppCompat mode and
            // recreates the activity. The ViewModel keeps the section and page index across the
            // recreation.
            R.id.ei_detail_toolbar_day_night_button -> {
                val isNightMode = Prefs.getNightMode(context)
                Prefs.setNightMode(context, !isNightMode)
                AppCompatDelegate.setDefaultNightMode(if (!isNightMode) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
                requireActivity().recreate()
            }
            R.id.ei_detail_toolbar_font_size_button -> {
                // Only raises a flag in the ViewModel state. The ComposeView set up in
                // onCreateView observes it and shows the dialog.
                viewModel.showFontSizeDialog()
            }
        }
    }

    /**
     * Muestra u oculta un anuncio.
     * @param show `true` si debe mostrarse
     */
    private fun showAdvertisement(show: Boolean) {
        // No-op without a view or after the user closed an ad. Showing hides the FAB, slides the
        // container up and sets overscroll to adHeight; hiding reverses all three with an
        // overscroll of 0.
        val v = view
        if (v != null && !noAd) {
            val lytAd =
                v.findViewById<View>(R.id.ImpresaDetalle_lyt_adContainer)

            val overscrollHeight: Int
            if (show) {
                val fab: ExpandingFAB = v.findViewById(R.id.ImpresaDetalle_fab_eFab)
                fab.hide()
                lytAd.animation =
                    AnimationUtils.loadAnimation(v.context, R.anim.slide_up_menu)
                lytAd.visibility = View.VISIBLE
                overscrollHeight = adHeight
            } else {
                val fab = v.findViewById<ExpandingFAB>(R.id.ImpresaDetalle_fab_eFab)
                fab.show()
                lytAd.animation = AnimationUtils
                    .loadAnimation(v.context, R.anim.slide_down_media_menu)
                // INVISIBLE rather than GONE keeps the container's layout size while it is hidden.
                lytAd.visibility = View.INVISIBLE
                overscrollHeight = 0
            }
            // adapter is null until onCreateView builds it, so early calls skip the overscroll.
            adapter?.setOverScroll(overscrollHeight)
        }
    }

    /**
     * Descarga y muestra un anuncio publicitario.
     */
    private fun downloadAdvertisement(v: View?) {
        // Ads are requested only when a view exists and the user profile allows them; every other
        // case falls to the log at the end.
        if (v != null && Utils.showAdsByUserProfile(v.context, 2)) {

            val now = System.currentTimeMillis()
            val diff = now - adRequested
            // Evitar varias solicitudes simultáneas
            if (diff > 3000 && !noAd) {
                val context = v.context
                val dbManager = Utils.getDataManager(context)
                val adConfig = dbManager.getAdConfig(Config.AD_ARTICULOS)
                // adType 1 selects the Nexus path; any other value uses the web Advertisement
                // path.
                val isNexusAd = (adConfig.adType == 1)

                // The placement check runs before any view work and returns without touching
                // adRequested.
                if (!adConfig.shouldShowAd(adConfig.getPlacement(context), isNexusAd)) {
                    return
                }
                // Listener del botón de cerrar.
                val onCloseListener = View.OnClickListener { view ->
                    // Al presionar el botón de cierre a desaparecer.
                    showAdvertisement(false)
                    // Closing hides the ad, stores the close time under AD_ARTICULOS and sets
                    // noAd, so this fragment stops showing ads.
                    val db = Utils.getDataManager(view.context)
                    db.saveAdConfigTimestamp(Config.AD_ARTICULOS, System.currentTimeMillis())
                    noAd = true
                }
                // View donde se mostrará el anuncio
                val lytAd =
                    v.findViewById<View>(R.id.ImpresaDetalle_lyt_adContainer) as RelativeLayout
                if (isNexusAd) {
                    if (adConfig.hasPlacements()) {
                        // The config value opens links in an external browser only when it is
                        // exactly "1".
                        val openExBrowser = "1" == dbManager.getConfig(Config.AD_OPEN_EX_BROWSER)
                        adConfig.setOpenExBrowser(openExBrowser)
                        val nexus = AdvertisementNexus.getInstance(context, adConfig)
                        nexus.setAdvertisementListener(object : AdvertisementNexus.AdvertisementListener {
                            // Once loaded, the ad height is computed from the root view's width
                            // and applied to the container before showing it. The listener ignores
                            // the callback if the view is already gone.
                            override fun onAdLoaded(an: AdvertisementNexus) {
                                val rootView = view
                                if (rootView != null) {
                                    adHeight = nexus.getAdHeight(rootView.measuredWidth)
                                    val nexusParams =
                                        rootView.findViewById<View>(R.id.ImpresaDetalle_lyt_adContainer).layoutParams
                                    nexusParams.height = adHeight
                                    showAdvertisement(true)
                                }
                            }

                            override fun onAdFailed() {
                                Log.w("AdvertisementNexus", "On portada emergente Ad Failed")
                            }
                        })
                        nexus.setCloseListener(onCloseListener)
                        // Limpiar vista antes de agregar nuevo anuncio
                        AdvertisementNexus.destroyNexus(lytAd)

                        // Obtener altura dinámica del nexus
                        val adHeight = nexus.getAdHeight(lytAd.measuredWidth)

                        lytAd.layoutParams.height = adHeight
                        lytAd.addView(nexus)
                    }
                } else {
                    // Falls back to the bundled string resource when the configured URL is empty.
                    // Both this URL and urlComentario configure the CustomWebViewClient used by
                    // the ad.
                    val liga =
                        Utils.getDataManager(MyApplicationContext.myApplicationContext).getConfig(Config.URL_WS_LIGA_UNIVERSAL).ifEmpty { MyApplicationContext.myApplicationContext.getString(R.string.ligaUniversal) }
                    val urlComentario =  Utils.getDataManager(MyApplicationContext.myApplicationContext).getConfig(Config.URL_WS_ARTICULOS)
                    val adUrl = adConfig.url
                    val siempreVisible = adConfig.isSiempreVisible

                    // Marked before loading so that calls within the next 3000 ms are throttled
                    // even while this ad is still loading.
                    adRequested = now

                    // The screen size is converted to density-independent units for the ad URL,
                    // e.g. 1080 px at density 3.0 gives an adWidth of 360.
                    val density = Screen.getDensidad(context)
                    val w = Screen.getWidth(context)
                    val h = (Screen.getHeight(context) / density).toInt()
                    val adWidth = (w / density).toInt()
                    val url = Utils.processAdUrl(v.context, adUrl, adWidth, h, null, null)
                    val ignoredDomains = dbManager.getConfig(Config.VAL_IGNORE_DOMAINS)
                    val admListener: ADListener = object : ADListener {
                        // Clears the container and detaches the ad view from any previous parent,
                        // since Android rejects adding a child that already has one. An
                        // always-visible ad is centred. Showing the container is left to
                        // refreshView.
                        override fun onADSuccess(advert: BaseAdvertisement) {
                            val rootView = view
                            if (rootView != null) {
                                val lyt = rootView.findViewById<View>(R.id.ImpresaDetalle_lyt_adContainer) as RelativeLayout
                                lyt.removeAllViews()
                                val parent = advert.viewParent as? ViewGroup
                                parent?.removeView(advert.view)
                                lyt.addView(advert.view)

                                // Si se debe mostrar sin interacción cambiar reglas
                                // para centrar.
                                if (siempreVisible) {
                                    val params =
                                        (advert as Advertisement).layoutParams as RelativeLayout.LayoutParams
                                    params.addRule(RelativeLayout.CENTER_IN_PARENT)
                                }
                            }
                        }

                        // Acts only while the view exists and its first child is an Advertisement.
                        // It refreshes the throttle timestamp and converts the HTML size to
                        // pixels, e.g. 320x50 at density 2.0 gives 640x100.
                        override fun refreshView(advert: BaseAdvertisement) {
                            val rootView = view
                            if (rootView == null) {
                                return
                            }
                            val lyt = rootView.findViewById<View>(R.id.ImpresaDetalle_lyt_adContainer) as RelativeLayout
                            if (lyt.childCount <= 0 || lyt.getChildAt(0) !is Advertisement) {
                                return
                            }

                            adRequested = System.currentTimeMillis()
                            val advWidth = (advert.htmlWidth * density).toInt()
                            val advHeight = (advert.htmlHeight * density).toInt()

                            if (advert.htmlHeight > 0) {
                                val adView = advert as Advertisement

                                adView.layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
                                adView.setDimens(advWidth, advHeight)

                                adHeight = advHeight
                                // An always-visible container keeps its fixed height from the
                                // config; otherwise it wraps the resized ad.
                                if (!siempreVisible) {
                                    val params = lyt.layoutParams
                                    params.height = RelativeLayout.LayoutParams.WRAP_CONTENT
                                }
                            }
                            lyt.requestLayout()
                            showAdvertisement(true)
                        }
                    }
                    val instance = Advertisement.getInstance(
                        context,
                        url,
                        adConfig,
                        admListener,
                        ignoredDomains,
                        false,
                        CustomWebViewClient(
                            requireContext().applicationContext, liga,
                            urlComentario
                        )
                    )
                    instance.setCloseListener(onCloseListener)

                    // An always-visible ad reserves the configured container height at once and
                    // sets the overscroll. Otherwise the container stays at 0 until refreshView
                    // makes it wrap content.
                    if (siempreVisible) {
                        val lph = adConfig.getAdContainerHeight(context)

                        lytAd.layoutParams.height = lph
                        adHeight = lph
                        adapter?.setOverScroll(lph)
                    } else {
                        lytAd.layoutParams.height = 0
                    }
                    // The ad view starts at zero height; refreshView switches it to WRAP_CONTENT
                    // once the HTML reports a height.
                    instance.layoutParams.height = 0
                }

                // Dibujar Indicadores para detérminar tipo de anuncio
                AdConfig.attachIndicator(adConfig.adType, lytAd, adConfig)
            }
        } else {
            Log.e(
                "ImpresaDetallePager",
                "Anuncios PerfilSuscriptor: NO Muestra anuncios Detalle Edición Impresa!"
            )
        }
    }

    /**
     * The factory is used only when no ViewModel exists yet for this fragment. Afterwards seccion
     * and pageIndex are read back from it, so a recreation keeps them even though getInstance
     * never runs again.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel = ViewModelProvider(
            this,
            ImpresaDetallePagerFragmentViewModel.Factory(seccion, pageIndex)
        )[ImpresaDetallePagerFragmentViewModel::class.java]

        seccion = viewModel.getSeccion()
        pageIndex = viewModel.getIndex()

        // Same bounds rules as the check in onResume, minus the position test, so menu clicks are
        // wired only when the page has articles.
        cListener = if (seccion != null
            && !Utils.isNullorEmptyList(seccion!!.paginas)
            && pageIndex < seccion!!.paginas.size
            && !Utils.isNullorEmptyList(seccion!!.paginas[pageIndex].articulos)
        ) View.OnClickListener { view -> execute(view.context, view.id) } else null

        val v = inflater.inflate(R.layout.fragment_ei_detalle_pager, container, false)
        pager = v.findViewById(R.id.ImpresaDetalle_vpg_main)
        // Saving is off, so the pager does not restore its own item; the companion position
        // restores it below.
        pager.isSaveEnabled = false
        // Keeps up to three pages built on each side of the current one.
        pager.offscreenPageLimit = 3

        adapter = ImpresaDetallePagerAdapter(v.context, this, seccion, pageIndex)
        pager.adapter = adapter
        pager.setCurrentItem(position, false)

        setFab(v)


        // Reports the article shown on creation. Unlike onPageSelected, it falls back to an empty
        // id when getIdNota gives null.
        val sccFormat = "cmsei_153_<IDNOTA-IDCOLECCION>"

        val scc = sccFormat.replace(
            "<IDNOTA-IDCOLECCION>",
            getIdNota(seccion, pageIndex, position) ?: ""
        )

       // No report is sent when there is no section.
       seccion?.let {
            val page = pageIndex + 1

           Utils.sendInfostats(
               context,
               "4",
               scc,
               null,
               it.isLibre,
               "grcd1=eipagina:${page}&" +
                       "grcd2=eiseccion:${it.nombre}&" +
                       "grcd3=eidate:${
                           Utilities.dateFormatter(
                               "yyyyMMdd",
                               "yyyy-MM-dd hh:mm:ss",
                               it.fechaPublicacion
                           )
                       }&" +
                       "grcd4=eipdf:${it.urlImgPortada}"
           )
        }

        // Configuración de toolbar vista detalle y listener
        val activity = this.activity
        if (activity is ImpresaActivity) {
            activity.setupDetailToolbar()
        }

        cvFontSizeDialog = v.findViewById(R.id.cv_font_size_dialog)
        // The dialog state is collected with lifecycle awareness. Applying saves the chosen
        // size, clears the flag and recreates the activity to apply it; cancelling only clears the
        // flag.
        cvFontSizeDialog?.setContent {
            val state by viewModel.state.collectAsStateWithLifecycle()

            if (state.showFontSizeDialog) {
                FontSizeDialog(
                    isPrintedDetail = true,
                    initialFontSize = Prefs.getFontSize(requireContext()),
                    onApply = { fontSize ->
                        Prefs.setFontSize(requireContext(), fontSize)
                        viewModel.hideFontSizeDialog()
                        requireActivity().recreate()
                    },
                    onCancel = { viewModel.hideFontSizeDialog() })
            }

        }

        return v
    }

    companion object {
        const val KEY: String = "EI_detalle_Data"
        /**
         * Action ids passed in this order to ExpandingFAB.setup.
         */
        private val FAB_ACTIONS = intArrayOf(1, 2, 4, 3)

        const val TAG: String = "ImpresaDetallePager"

        /**
         * Companion values are shared by every instance. getInstance writes pageIndex before the
         * fragment exists, and position is updated by page selection and the index dialog.
         */
        private var pageIndex: Int = 0
        var position: Int = 0

        /**
         * The section goes to the new instance, while the index goes to the shared companion
         * field.
         */
        fun getInstance(seccion: ImpresaSeccion?, index: Int): ImpresaDetallePagerFragment {
            val f = ImpresaDetallePagerFragment()
            f.seccion = seccion
            pageIndex = index
            return f
        }
    }

    /**
     * Bounds-checks the page and article indices and returns the article's idArticulo, or an empty
     * string when out of range. For example, pageIndex 1 in a one-page section gives an empty
     * string.
     */
    private fun getIdNota(
        seccion: ImpresaSeccion?,
        pageIndex: Int,
        position: Int
    ): String? {
        if (seccion != null
            && !Utils.isNullorEmptyList(seccion.paginas)
            && pageIndex < seccion.paginas.size
            && !Utils.isNullorEmptyList(seccion.paginas[pageIndex].articulos)
            && position < seccion.paginas[pageIndex].articulos!!.size
        ) {
            return seccion.paginas[pageIndex].articulos!![position].idArticulo
        }

        return ""
    }
}
