/*
 * Runs the news search screen. Two Compose views draw the state of a SearchViewModel. The fragment
 * itself builds the search request bodies, posts them through JsonDownloader and passes the parsed
 * results back to that view model. Each module tab maps to an element type in seccionModuloActual,
 * and that type drives the request, the theme colour and the suggestion feed shown while the query
 * is empty. A first-page search fills busqueda; scrolling raises LoadNextPage, which downloads
 * into nextPage, and onDownloadData sends the reply to attachNextPage whenever nextPage is set.
 * Module, page and suggestions are copied to SearchFragmentViewModel in onPause and read back in
 * onViewCreated.
 */
package com.tallevel.noticiasplay.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.google.android.material.appbar.AppBarLayout
import com.tallevel.grdroid.conexion.Net
import com.tallevel.grdroid.customwebview.WebviewActivity
import com.tallevel.grdroid.infostats.InfoStats3
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.media.MediaVideo
import com.tallevel.grdroid.net.JsonDownloader
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.MyApplicationContext
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.activities.DetailActivity
import com.tallevel.noticiasplay.activities.GalleryActivity
import com.tallevel.noticiasplay.activities.MainActivity
import com.tallevel.noticiasplay.activities.MediaActivity
import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloOpinion
import com.tallevel.noticiasplay.articles.data.ArticuloPersonalize
import com.tallevel.noticiasplay.articles.data.Galeria
import com.tallevel.noticiasplay.articles.data.parser.ArticuloParser
import com.tallevel.noticiasplay.core.presentation.util.ObserveAsEvents
import com.tallevel.noticiasplay.core.presentation.util.toJsonParamDateFormat
import com.tallevel.noticiasplay.objects.Foto
import com.tallevel.noticiasplay.objects.MediaElement
import com.tallevel.noticiasplay.parser.FotosSocialesParser
import com.tallevel.noticiasplay.search.data.Busqueda
import com.tallevel.noticiasplay.search.data.BusquedaResultados
import com.tallevel.noticiasplay.search.data.BusquedaResultadosFotogaleria
import com.tallevel.noticiasplay.search.data.BusquedaResultadosImpreso
import com.tallevel.noticiasplay.search.data.BusquedaResultadosOpinion
import com.tallevel.noticiasplay.search.data.BusquedaResultadosTiempoReal
import com.tallevel.noticiasplay.search.data.BusquedaResultadosVideo
import com.tallevel.noticiasplay.search.data.parser.BusquedaParser
import com.tallevel.noticiasplay.search.domain.Behaviour
import com.tallevel.noticiasplay.search.presentation.SearchMainContent
import com.tallevel.noticiasplay.search.presentation.SearchAction
import com.tallevel.noticiasplay.search.presentation.SearchEvent
import com.tallevel.noticiasplay.search.presentation.SearchViewModel
import com.tallevel.noticiasplay.search.presentation.components.Chips
import com.tallevel.noticiasplay.search.presentation.components.ChooseModuleAnimation
import com.tallevel.noticiasplay.search.presentation.components.LoadingAnimation
import com.tallevel.noticiasplay.search.presentation.components.NoResultsAnimation
import com.tallevel.noticiasplay.search.presentation.components.SearchResults
import com.tallevel.noticiasplay.search.presentation.models.Chip
import com.tallevel.noticiasplay.search.presentation.models.toSearchResult
import com.tallevel.noticiasplay.search.presentation.models.toSuggestion
import com.tallevel.noticiasplay.search.presentation.screens.SearchScreen
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Prefs
import com.tallevel.noticiasplay.utilities.Utils
import com.tallevel.noticiasplay.viewmodels.SearchFragmentViewModel
import java.util.ArrayList
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Also a View.OnClickListener: onClick resets to the all-content module, then reruns the search or
 * the module selection.
 */
class SearchFragment : Fragment(), View.OnClickListener {
    /**
     * Keeps section, page, suggestions and the last busqueda across view recreation. Created in
     * onCreateView, so it is not available during onCreate.
     */
    private lateinit var viewModel: SearchFragmentViewModel
    /**
     * Holds the query, filters, sort, dates, chips and the content shown by both Compose views.
     * Created in onCreate, before any view or Compose content reads it.
     */
    private lateinit var composeViewModel: SearchViewModel
    private lateinit var appBarLayout: AppBarLayout
    private var applyFiltersButton: Button? = null
    private var cvSearchScreen: ComposeView? = null
    private var cvSearchList: ComposeView? = null
    /**
     * Current first-page search; after paging it holds the merged results, and its resultados may
     * end with a null entry marking that more pages exist.
     */
    private var busqueda: Busqueda? = null
    private var busquedaConfig = false
    /**
     * Selected tab, one of the MODULO_ constants, persisted through Prefs; it picks the suggestion
     * feed and the element type.
     */
    private var indexModulo = 0
    /**
     * Element type (TIPO_ constants) sent as the request's elemento and stamped on every Busqueda;
     * attachNextPage drops pages whose type differs.
     */
    var seccionModuloActual = 0
    var tipoFeed = 0
    /**
     * Zero-based index of the last page attached; every new search resets it to 0.
     */
    private var paginaActual = 0
    var listSugerencias: List<ArticuloBase>? = null
    private var sugerenciasJob: Job? = null
    /**
     * Only showSearchResults checks this flag: it is false while its request is in flight and set
     * back to true at the start of onDownloadData.
     */
    private var executionCompleted = true
    /**
     * Text put in the activity's secondary toolbar title when the app bar is fully collapsed.
     */
    private var titleBar = ""
    private var pageSize = 0
    private var mostrarSugerencias = false
    /**
     * Set true after a page has been attached and false while a next-page request is pending.
     */
    private var canRequestPage = false
    /**
     * Target of a pending next-page download. A non-null value is what makes onDownloadData hand
     * the reply to attachNextPage.
     */
    private var nextPage: Busqueda? = null
    /**
     * Page index asked for by requestNextPage, compared with the page the server reports back.
     */
    private var pageRequested = 0

    /**
     * The compose view model must exist before onCreateView, which calls setBehaviour on it and
     * sets Compose content that collects its state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val applicationContext = (requireActivity().applicationContext as MyApplicationContext)
        composeViewModel = ViewModelProvider(
            this,
            SearchViewModel.SearchViewModelFactory(applicationContext.detailPreferencesRepository)
        )[SearchViewModel::class.java]

        // Reads the search configuration here, once per fragment instance, so sort options and
        // behaviour rules are in place before the first request body is built.
        setComposeViewModelParams()
    }

    /**
     * Copies sort keys and behaviour rules from the search configuration JSON into the compose
     * view model. A missing ordering object gives null strings. A missing field inside a behaviour
     * entry gives optInt's 0 or optString's empty string.
     */
    private fun setComposeViewModelParams() {
        val dm = Utils.getDataManager(requireContext())
        // The configuration text must be a JSON object: the constructor throws JSONException
        // otherwise, and nothing in this method catches it.
        val objBusquedas =
            JSONObject(dm.getConfig(Config.CONFIGURACION_BUSQUEDAS))
        val objOrdenamiento = objBusquedas.optJSONObject(Config.BUSQUEDAS_ORDENAMIENTO)
        val objTipoOrdenamiento = objBusquedas.optJSONObject(Config.BUSQUEDAS_TIPO_ORDENAMIENTO)
        val arrComportamiento = objBusquedas.optJSONArray(Config.BUSQUEDAS_COMPORTAMIENTO)

        val lstComportamiento = mutableListOf<Behaviour>()

        // With no behaviour array in the config the list stays empty, and setParams still receives
        // it.
        arrComportamiento?.let { arrComportamiento ->
            for (i in 0 until arrComportamiento.length()) {
                val comportamiento = arrComportamiento.getJSONObject(i)
                lstComportamiento.add(
                    Behaviour(
                        comportamiento.optInt(Config.TIPO_ELEMENTO_BUSQUEDA),
                        comportamiento.optInt(Config.VALOR),
                        comportamiento.optInt(Config.VALOR_BUSQUEDA_AMPLIA),
                        comportamiento.optString(Config.ELEMENTO)
                    )
                )
            }
        }

        // Date and relevance ordering keys and the descending and ascending sort-type keys are
        // passed separately, so the view model can later place them in the request's ordenamiento
        // and tipoOrdenamiento fields.
        composeViewModel.setParams(
            sortByDate = objOrdenamiento?.optString(Config.FECHA),
            sortByScore = objOrdenamiento?.optString(Config.RELEVANCIA),
            sortDescending = objTipoOrdenamiento?.optString(Config.DESCENDENTE),
            sortAscending = objTipoOrdenamiento?.optString(Config.ASCENDENTE),
            behaviours = lstComportamiento
        )
    }

    /**
     * Restores the fields saved by onPause and onDownloadData. Runs from onViewCreated, after
     * onCreateView has loaded indexModulo from Prefs; the remapping below depends on that order.
     */
    private fun restoreData() {
        busquedaConfig = viewModel.busquedaConfig
        mostrarSugerencias = viewModel.mostrarSugerencias
        listSugerencias = viewModel.sugerenciasModulo
        seccionModuloActual = viewModel.seccionActual
        // A saved section of TIPO_TODOS is derived again from the tab index. For example,
        // indexModulo 3 (MODULO_VIDEOS) gives TIPO_VIDEOS, 5. An unknown index keeps TIPO_TODOS.
        if (seccionModuloActual == TIPO_TODOS) {
            seccionModuloActual = when (indexModulo) {
                MODULO_TODOS -> TIPO_TODOS
                MODULO_EI -> TIPO_IMPRESO
                MODULO_FOTOS_SOCIALES -> TIPO_CMS_FOTOS
                MODULO_VIDEOS -> TIPO_VIDEOS
                MODULO_OPINION -> TIPO_OPINION
                MODULO_FOTOGALERIAS -> TIPO_FOTOGALERIA
                MODULO_FOTOS -> TIPO_FOTO
                else -> seccionModuloActual
            }
        }
        paginaActual = viewModel.paginaActual
        busqueda = viewModel.busqueda
    }

    /**
     * Scoped to this fragment, so the same instance comes back after a configuration change.
     */
    private fun initViewModel() {
        viewModel = ViewModelProvider(this)[SearchFragmentViewModel::class.java]
    }

    /**
     * Wraps one image, caption and it value into a single-element media list, used as an article's
     * prime media.
     */
    private fun getPrime(imgUrl: String?, pie: String?, it: String?): List<MediaElement> {
        val lista: MutableList<MediaElement> = ArrayList()
        lista.add(buildFoto(imgUrl, pie, it))
        return lista
    }

    /**
     * Turns a search hit into a one-article list and opens DetailActivity on it. tipoElemento
     * picks both the article class and the subclass fields that are copied, so br must be the
     * BusquedaResultados subclass that matches that type.
     */
    private fun openDetail(ctx: Context, br: BusquedaResultados, tipoElemento: Int) {
        // A blank tipowss becomes "0". That gives id 0 below and later sets the byte flag passed
        // to DetailActivity.
        val tipowss = if (Utilities.isNullorEmpty(br.tipowss)) "0" else br.tipowss
        // The id is the text after the first '/': "abc/123" gives "123". A value with no '/' is
        // kept whole, because indexOf returns -1 and the substring then starts at 0.
        val idStr = if (Utilities.isNullorEmpty(tipowss)) "0" else tipowss!!.substring(
            tipowss.indexOf('/') + 1, tipowss.length
        )
        // Only TIPO_CARTON gets its own article type; every other hit is created as type 1. If
        // createArticle returns null, the method ends without opening anything.
        val tipo = if (tipoElemento == TIPO_CARTON) TIPO_CARTON else 1
        val ab = ArticuloBase.createArticle(tipo)
        if (ab == null) return
        ab.id = idStr.toInt()
        ab.tipowss = tipowss
        // The detail title takes priority. The plain title is used only when tituloDetalle is
        // blank.
        ab.titulo = if (Utilities.isNullorEmpty(br.tituloDetalle)) br.titulo else br.tituloDetalle
        ab.tituloDetalle = br.tituloDetalle
        ab.resumen = br.resumen
        ab.categoria = br.seccion
        ab.fechaPub = br.fechaPublicacion
        ab.urlCanonica = br.urlCanonica
        ab.cxSiteIndex = br.cxSiteIndex
        ab.libre = if (br.isLibre) 1 else 0
        ab.libreReg = br.libreReg
        ab.idSistema = br.idSistema
        ab.idCatalogo = br.luceneId
        if (ab is Articulo) ab.tipoElemento = br.tipoElementoCMS
        ab.idProducto = br.idProducto
        // Blank infostats values are stored as empty strings rather than null.
        ab.infostatsFechapub = if (Utilities.isNullorEmpty(br.infostatsFechapub)) "" else
            br.infostatsFechapub
        ab.infostatsIdfp =
            if (!Utilities.isNullorEmpty(br.infostatsIdfp)) br.infostatsIdfp else ""

        // Parse especificos
        if ((tipoElemento == TIPO_CMS_PROMO || tipoElemento == TIPO_CMS_GRAFICO || tipoElemento == TIPO_TIEMPO_REAL) && ab is Articulo) {
            val tiempoReal = br as BusquedaResultadosTiempoReal
            ab.imagenUrl = tiempoReal.urlImagen
            ab.texto = tiempoReal.texto
            ab.autor = tiempoReal.autor
            ab.prime = getPrime(tiempoReal.urlImagen, tiempoReal.titulo, tiempoReal.it)
            ab.ciudad = tiempoReal.ciudad
            ab.lstIncludeRS = tiempoReal.includeRS
        } else if (tipoElemento == TIPO_IMPRESO && ab is Articulo) {
            val impreso = br as BusquedaResultadosImpreso
            ab.prime = getPrime(impreso.urlImagen, impreso.titulo, impreso.it)
            ab.texto = impreso.texto
            ab.autor = impreso.autor
            ab.imagenUrlDetalle = impreso.resourceURL
        } else if (tipoElemento == TIPO_CARTON && ab is ArticuloOpinion) {
            val opinion = ab
            val br = br as BusquedaResultadosOpinion
            opinion.texto = br.texto
            opinion.autor = br.autor
            opinion.origen = br.origen
            opinion.tipoElemento = br.tipoElementoCMS
            opinion.imagenUrl = br.urlImagen
        }
        val articuloList: MutableList<ArticuloBase> = ArrayList()
        articuloList.add(ab)
        // The byte argument is 2 when tipowss was blank and replaced by "0", and 0 otherwise. The
        // list always holds exactly the one article that is opened.
        DetailActivity.open(
            articuloList, ab, ctx, -1,
            (if (tipowss == "0") 2 else 0).toByte(), false
        )
    }

    /**
     * urlMedia must be non-null; the !! throws NullPointerException otherwise.
     */
    private fun openWeb(ctx: Context, urlMedia: String?, titulo: String?) {
        WebviewActivity.openWeb(urlMedia!!, ctx, titulo, false)
    }

    /**
     * Opens the screen matching a result's CMS element type, compared against the TIPO_CMS_
     * constants and not the TIPO_ module types. br must be non-null, and unknown types are only
     * logged.
     */
    internal fun openTODOS(ctx: Context, br: BusquedaResultados?) {
        when (br!!.tipoElementoCMS) {
            TIPO_CMS_PROMO, TIPO_CMS_GRAFICO -> {
                val tiempoReal = br as BusquedaResultadosTiempoReal
                openWeb(ctx, tiempoReal.urlMedia, tiempoReal.titulo)
            }

            // Cartoon items open in the gallery, like the photo types below.
            TIPO_CMS_CARTON -> {
                openGallery(ctx, br)
            }

            // Real-time CMS items open as print articles when the search element type was
            // TIPO_IMPRESO, and as real-time articles otherwise.
            TIPO_CMS_TIEMPO_REAL -> {
                if (br.tipoElementoBusqueda != TIPO_IMPRESO) openDetail(
                    ctx,
                    br,
                    TIPO_TIEMPO_REAL
                ) else openDetail(ctx, br, TIPO_IMPRESO)
            }

            TIPO_CMS_FOTO, TIPO_CMS_FOTOS, TIPO_CMS_FOTOCROP -> {
                openGallery(ctx, br)
            }

            TIPO_CMS_OPINION -> {
                openDetail(ctx, br, TIPO_CARTON)
            }

            // The video result's media object is cast to MediaVideo before MediaActivity plays it.
            TIPO_CMS_VIDEOS -> {
                val brv = br as BusquedaResultadosVideo
                MediaActivity.openVideo(ctx, brv.video as MediaVideo)
            }

            else -> {
                Log.w(TAG, "openTODOS() tipoElementoCMS unknown: " + br.tipoElementoCMS)
            }
        }
    }

    /**
     * Plain holder for one photo; the tipowss value is set by callers that have one.
     */
    private fun buildFoto(imgUrl: String?, pie: String?, it: String?): Foto {
        val f = Foto()
        f.imageUrl = imgUrl
        f.pie = pie
        f.it = it
        return f
    }

    /**
     * Builds a Galeria from a photo-gallery hit and opens it at the first photo. An empty or null
     * photo list opens nothing. Any exception, such as a failed cast or a null photo entry, is
     * logged and no gallery opens.
     */
    internal fun openGallery(ctx: Context, br: BusquedaResultados?) {
        try {
            val fg = br as BusquedaResultadosFotogaleria?
            val elements = fg?.fotos
            if (!Utils.isNullorEmptyList(elements)) {
                val fotos: MutableList<Foto> = ArrayList()
                for (f in elements!!) {
                    val foto = buildFoto(f!!.urlMedia, f.titulo, f.it)
                    foto.tipowss = f.tipoWSS
                    fotos.add(foto)
                }
                val gal = Galeria(*fotos.toTypedArray())
                gal.infostatsFechapub = fg!!.infostatsFechapub
                gal.infostatsIdfp = fg.infostatsIdfp
                gal.libre = if (fg.isLibre) 1 else 0
                gal.libreReg = fg.libreReg
                gal.idCatalogo = fg.luceneId
                gal.idSistema = fg.idSistema
                gal.imagenUrl = fg.urlImagen
                gal.titulo = fg.titulo
                // The gallery id is the last path segment of tipowss: "x/45" gives 45. A
                // non-numeric segment or a null tipowss gives 0.
                gal.id = (fg.tipowss?.substringAfterLast("/")?.toIntOrNull() ?: 0)
                gal.idProducto = fg.idProducto
                GalleryActivity.open(ctx, gal, 0, false, false)
            }
        } catch (e: Exception) {
            Log.e(TAG, "openGallery() " + e.message)
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates without attaching; the fragment manager adds the root to the container.
        val root = inflater.inflate(R.layout.fragment_search, container, false)
        initViewModel()

        // Pads the root's top by the system-bar inset plus the action bar height, for example 24 +
        // 56 = 80 px, so content starts below the activity's toolbar. The insets are returned
        // unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(root) { v, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            val top = insets.top + resources.getDimensionPixelSize(R.dimen.actionbar_size)
            v.setPadding(v.paddingLeft, top, v.paddingRight, v.paddingBottom)
            windowInsets
        }

        // Results per page come from the remote config, with DEF_PAGE_SIZE (20) passed as the
        // default. The value is sent as resultadosPorPagina on every request.
        pageSize = Utilities.coarseInt(
            Utils.getDataManager(inflater.context)
                .getConfig(Config.VAL_SEARCH_PAGE_SIZE),
            DEF_PAGE_SIZE
        )
        // Loaded here, before onViewCreated calls restoreData, which reads indexModulo.
        indexModulo = Prefs.getModBusquedaActiva(activity)

        // Hides the activity's toolbar controls this screen does not use and shows the back
        // button. Each call is skipped if the activity or the view is absent.
        activity?.findViewById<TextView?>(R.id.secondary_title)?.visibility = View.GONE
        activity?.findViewById<ImageView?>(R.id.btnSearchFromSection)?.visibility = View.GONE
        activity?.findViewById<TextView?>(R.id.tvSearchFromSection)?.visibility = View.INVISIBLE
        activity?.findViewById<ImageView?>(R.id.btnPlaylist)?.visibility = View.GONE
        activity?.findViewById<TextView?>(R.id.tvPlayList)?.visibility = View.INVISIBLE
        activity?.findViewById<ImageView?>(R.id.btnUtilerias)?.visibility = View.GONE
        activity?.findViewById<TextView?>(R.id.tvUtilerias)?.visibility = View.INVISIBLE
        activity?.findViewById<ImageView?>(R.id.back)?.visibility = View.VISIBLE
        activity?.findViewById<TextView?>(R.id.tvAvisos)?.visibility = View.INVISIBLE
        activity?.findViewById<ImageView?>(R.id.btnAvisos)?.visibility = View.GONE

        // On first creation seccionModuloActual is still 0 here, because restoreData runs later in
        // onViewCreated.
        composeViewModel.setBehaviour(seccionModuloActual)
        cvSearchScreen = root.findViewById(R.id.cv_search_screen)
        cvSearchScreen?.setContent {
            val state by composeViewModel.state.collectAsStateWithLifecycle()
            val infoPopupState = composeViewModel.infoPopupState
            // Every action goes to the view model first. The fragment then adds the side effects:
            // network searches, module switches, stats and suggestions.
            SearchScreen(
                state = state,
                infoPopupState = infoPopupState,
                onAction = {
                    composeViewModel.onAction(it)
                    when (it) {
                        is SearchAction.ChangeQuery -> {
                            // Clearing the query switches the list back to the most-viewed
                            // suggestions.
                            if (it.query.isEmpty()) showSuggestions()
                        }

                        is SearchAction.ExecuteSearch -> {
                            Utils.hideKeyboard(requireActivity())
                            executeSearch()
                        }

                        is SearchAction.ApplyAdvancedSearch -> executeSearch()
                        is SearchAction.SelectModule -> {
                            // Each module maps to its element type and theme colour.
                            // seccionModuloActual must be set before selectModule runs, because
                            // selectModule passes it to setBehaviour.
                            composeViewModel.scrollListToStart()
                            indexModulo = it.module.id
                            when (it.module.id) {
                                MODULO_TODOS -> {
                                    seccionModuloActual = TIPO_TODOS
                                    selectModule(R.color.colorPrimary)
                                    // The stat uses the query from the state snapshot taken at
                                    // this moment.
                                    Utils.sendInfostats(
                                        context,
                                        "7",
                                        "DesarrolloMovil_14",
                                        null,
                                        false,
                                        "grcd1=busquedapalabras:${composeViewModel.state.value.searchQuery}"
                                    )
                                }

                                MODULO_EI -> {
                                    seccionModuloActual = TIPO_IMPRESO
                                    selectModule(R.color.colorPrimary)
                                    Utils.sendInfostats(
                                        context,
                                        "7",
                                        "DesarrolloMovil_8",
                                        null,
                                        false,
                                        "grcd1=busquedapalabras:${composeViewModel.state.value.searchQuery}"
                                    )
                                }

                                MODULO_FOTOS_SOCIALES -> {
                                    seccionModuloActual = TIPO_CMS_FOTOS
                                    selectModule(R.color.accent_red)
                                }

                                MODULO_VIDEOS -> {
                                    seccionModuloActual = TIPO_VIDEOS
                                    selectModule(R.color.orange_video)
                                }

                                MODULO_OPINION -> {
                                    seccionModuloActual = TIPO_OPINION
                                    selectModule(R.color.colorPrimary)
                                }

                                MODULO_FOTOGALERIAS -> {
                                    seccionModuloActual = TIPO_FOTOGALERIA
                                    selectModule(R.color.colorPrimary)
                                }

                                MODULO_FOTOS -> {
                                    seccionModuloActual = TIPO_FOTO
                                    selectModule(R.color.colorPrimary)
                                }
                            }

                            // The module is persisted first. With a query, the search reruns from
                            // page 0 and the switch is logged as stat "218". Without one,
                            // selectModulo only syncs the view model.
                            Prefs.setModBusquedaActiva(activity, indexModulo)
                            if (!Utilities.isNullorEmpty(composeViewModel.state.value.searchQuery)) {
                                paginaActual = 0
                                searchText(requireContext())
                                val tipoSubModulo = if (indexModulo == MODULO_EI)
                                    "DesarrolloMovil_8"
                                else
                                    "DesarrolloMovil_14"
                                Utils.sendInfostats(
                                    context,
                                    "218",
                                    tipoSubModulo,
                                    null,
                                    false,
                                    "grcd1=busquedapalabras:${composeViewModel.state.value.searchQuery}"
                                )
                            } else selectModulo(requireContext())
                            // Suggestions are reloaded for the new module either way, so the
                            // empty-query list matches the tab.
                            getSugerenciasBusqueda(requireActivity())
                        }

                        is SearchAction.SelectSortOption -> {
                            // Changing the sort restarts at page 0 with the new ordering, which
                            // getParamsJSON reads from state.
                            executeSearch()
                        }

                        is SearchAction.ClickBroadenSearch -> {
                            // Behaviour is reset for the current section before searching again.
                            composeViewModel.setBehaviour(seccionModuloActual)
                            executeSearch()
                        }

                        // A most-viewed suggestion opens on its own, as a linked article does: a
                        // widget suggestion is a partial article that the detail downloads.
                        is SearchAction.ClickSuggestion -> listSugerencias?.getOrNull(it.index)?.let { art ->
                            Utils.open(requireContext(), art, null, -1)
                        }

                        else -> Unit
                    }
                }
            )
        }

        // Second Compose view: shows the loading, empty and no-results animations, the chips and
        // the paged results, and requests further pages.
        cvSearchList = root.findViewById(R.id.cv_search_list)
        cvSearchList?.setContent {
            val context = LocalContext.current
            val state by composeViewModel.state.collectAsStateWithLifecycle()
            ObserveAsEvents(flow = composeViewModel.events) { event ->
                when (event) {
                    is SearchEvent.LoadNextPage -> {
                        // Counts only the loaded results in the fragment's own list, skipping the
                        // null placeholder. For example, with 45 total results and a first page of
                        // 20, 20 ≠ 45, so page 1 is requested. Nothing is requested once the
                        // counts match.
                        if (busqueda?.resultados?.count { it != null } != state.totalResults) {
                            composeViewModel.showResultsLoadingIndicator()
                            requestNextPage(context)
                        }
                    }
                }
            }
            // Animates between the states of mainContent; only the Results state shows chips and
            // the list.
            AnimatedContent(
                state.mainContent,
                label = "SearchListAnimation"
            ) { mainContent ->
                when (mainContent) {
                    SearchMainContent.SUGGESTIONS -> Unit
                    SearchMainContent.LOADING -> LoadingAnimation(modifier = Modifier)
                    SearchMainContent.NO_RESULTS -> NoResultsAnimation(state.searchQuery)
                    SearchMainContent.RESULTS -> {
                        Column(modifier = Modifier.fillMaxSize()) {
                            // Tapping a chip toggles its category or publication in the view
                            // model. The next search sends the selected ones as agregados.
                            Chips(
                                items = state.categories.map { Chip.Category(it) } + state.publications.map { Chip.Publication(it) },
                                themeResId = state.theme,
                                onClear = { composeViewModel.clearChips() },
                                onSelectChip = {
                                    when (it) {
                                        is Chip.Category -> composeViewModel.onAction(SearchAction.SelectCategory(it.category))

                                        is Chip.Publication -> composeViewModel.onAction(SearchAction.SelectPublication(it.publication))
                                    }
                                }
                            )
                            SearchResults(
                                items = state.results,
                                canSeeResults = true,
                                isLoading = state.nextPageLoading,
                                showPlaylistIcon = false,
                                showFeedback = MyApplicationContext.getMyApplicationContext().canSeeFeedback(),
                                trailingIcon = null,
                                themeResId = state.theme,
                                onElementClick = { item ->
                                    busqueda?.resultados?.firstOrNull { it?.infostatsIdfp == item.id }
                                        ?.let { openTODOS(context, it) }
                                },
                                removeQueueItem = {

                                },
                                onDownload = {

                                },
                                onFeedback = {

                                },
                                onShare = {

                                },
                                listState = composeViewModel.resultsListState
                            )
                        }
                    }
                }
            }
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // restoreData must run before selectModulo and the suggestion check, which read the
        // restored module and suggestions.
        restoreData()
        if (listSugerencias != null && mostrarSugerencias) {
            showSuggestions()
        }
        selectModulo(view.context)
        // With no query yet, the toolbar title becomes the most-viewed label and that feed is
        // loaded.
        if (Utilities.isNullorEmpty(composeViewModel.state.value.searchQuery)) {
            titleBar = getString(R.string.lo_mas_visto)
            getSugerenciasBusqueda(view.context)
        }

        appBarLayout = view.findViewById(R.id.appBarLayout)
        var refElement = false
        // refElement remembers the last state, so the toolbar title is set or cleared only once
        // per transition, not on every scroll offset.
        appBarLayout.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            val search = ((appBarLayout.totalScrollRange + verticalOffset) < 5)
            if (search) {
                if (!refElement) (requireActivity() as? MainActivity)?.setSecondaryTitleToolbar(
                    titleBar
                )
                refElement = true
            } else {
                if (refElement) (requireActivity() as? MainActivity)?.setSecondaryTitleToolbar(null)
                refElement = false
            }
        }
        applyFiltersButton = view.findViewById(R.id.btn_apply)
        // The filters button runs the same search path as the Search action, from page 0.
        applyFiltersButton?.setOnClickListener {
            executeSearch()
        }
    }

    /**
     * Called from the suggestion coroutine on the main dispatcher. A null or empty list pushes an
     * empty suggestion list.
     */
    private fun showSugerencias() {
        if (Utils.isNullorEmptyList(listSugerencias)) {
            Log.i(TAG, "No existen sugerencias!")
            composeViewModel.updateSuggestions(emptyList())
        } else {
            composeViewModel.updateSuggestions(
                listSugerencias?.map { it.toSuggestion() } ?: emptyList()
            )
        }
    }

    /**
     * Maps one widget feed item to an ArticuloPersonalize. Missing keys become empty strings
     * through optString.
     */
    private fun parseCxenseSugerencia(obj: JSONObject): ArticuloPersonalize {
        val sugerencia = ArticuloPersonalize()
        sugerencia.titulo = obj.optString("title")
        sugerencia.resumen = obj.optString("description")
        sugerencia.imagenUrl = obj.optString("dominantimage")
        val idfp = obj.optString("articleid")
        sugerencia.is3idfp = idfp
        sugerencia.categoria = obj.optString("category0").uppercase(Locale.ROOT)
        // optString never returns null, so the !! holds. An article id containing "CMS_100" marks
        // a real-time item; anything else is treated as print.
        val tipo = if (!sugerencia.is3idfp!!.contains("CMS_100")) TIPO_IMPRESO else TIPO_TIEMPO_REAL
        sugerencia.tipo = tipo
        val strDate = obj.optString("publishtime")
        // The ISO timestamp with milliseconds and 'Z' is reduced to hour and minute for display.
        val dateToDisplay = Utilities.dateFormatter("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "HH:mm", strDate, false)
        sugerencia.fechaPub = dateToDisplay

        // Builds the article URL from the configured articles base plus a template. [idApp] and
        // [idfpOrUrl] are replaced below.
        val tmpCxenseUrl = Utils.getDataManager(MyApplicationContext.getMyApplicationContext().applicationContext).getConfig(Config.URL_WS_ARTICULOS) + "elementocxense/[idApp]?cxense=[idfpOrUrl]"
        val ctx = this.context
        // When the fragment is detached the group id is an empty string, so the URL still gets
        // built.
        val idGrupo = ctx?.getString(R.string.idgrupo) ?: ""
        val tmpReplace = tmpCxenseUrl.replace("[idApp]", idGrupo)
        val urlArticulo = tmpReplace.replace("[idfpOrUrl]", sugerencia.is3idfp!!)
        sugerencia.urlArticulo = urlArticulo
        return sugerencia
    }

    /**
     * Loads the suggestion list for the current module and publishes it to the view model. The
     * feed format depends on the module and on the URL that getUrlSugerenciasBusqueda chose.
     */
    private fun getSugerenciasBusqueda(ctx: Context) {
        // A new scope on the IO dispatcher runs the blocking download off the main thread. The job
        // is not tied to the fragment's lifecycle; a newer call cancels the previous one.
        sugerenciasJob?.cancel()
        sugerenciasJob = CoroutineScope(Dispatchers.IO).launch {
            var sugerencias: List<ArticuloBase>? = listSugerencias
            val urlSugerenciasBusqueda = getUrlSugerenciasBusqueda()
            Log.i(TAG, "getSugerenciasBusqueda() urlSugerenciasBusqueda: $urlSugerenciasBusqueda")
            // No configured URL means no download, and the previous suggestions stay.
            if (Utilities.isNullorEmpty(urlSugerenciasBusqueda)) return@launch

            val jsonObjResponse = JSONObject()
            // Fills jsonObjResponse in place. If the download fails, the object stays empty and
            // every branch below finds no data.
            Net.downloadSyncJSON(urlSugerenciasBusqueda, null, jsonObjResponse)

            // Social-photo feeds wrap their items as the first inner array of "array". If "array"
            // is missing, listSugerencias keeps its previous value.
            if (indexModulo == MODULO_FOTOS_SOCIALES) {
                val arr = jsonObjResponse.optJSONArray("array")
                arr?.let {
                    val lstResultados = it.optJSONArray(0)
                    val parser = FotosSocialesParser(ctx)
                    parser.parse(lstResultados)
                    sugerencias = parser.elements
                }
            } else {
                // Every other module starts from a new empty list, so stale suggestions are
                // dropped even if parsing finds nothing.
                sugerencias = ArrayList()
                urlSugerenciasBusqueda?.let {
                    val endPoint = it.lowercase(Locale.ROOT)
                    // A URL containing "widget", in any letter case, is read as an items feed. Any
                    // other URL goes through ArticuloParser, which fills the list it is given.
                    if (endPoint.contains("widget")) {
                        val lstResultados = jsonObjResponse.optJSONArray("items")
                        lstResultados?.let { arr ->
                            for (i in 0 until arr.length()) {
                                val objSugerencia = arr.optJSONObject(i)
                                (sugerencias as MutableList<ArticuloBase>?)?.add(parseCxenseSugerencia(objSugerencia))
                            }
                        }
                    } else {
                        val parser = ArticuloParser(ctx, null, sugerencias, null, null)
                        parser.parse(jsonObjResponse, null)
                        sugerencias = parser.lstArticulos
                    }
                }
            }
            // Runs after every path that reached the download, including empty results. The list
            // is published on the main thread, and not at all if a newer call cancelled this one.
            withContext(Dispatchers.Main) {
                listSugerencias = sugerencias
                showSugerencias()
            }
        }
    }

    /**
     * Picks the suggestion source for the current tab and sets tipoFeed as a side effect. Lookup
     * order: the module's entry, then the TIPO_DEFAULT entry, then the URL_LMV config value.
     */
    private fun getUrlSugerenciasBusqueda(): String? {
        val url =
            when (indexModulo) {
                MODULO_TODOS -> {
                    getUrlOrWidgetID(TIPO_TODOS)
                }
                MODULO_EI -> {
                    getUrlOrWidgetID(TIPO_IMPRESO)
                }
                MODULO_FOTOS_SOCIALES -> {
                    getUrlOrWidgetID(TIPO_CMS_FOTOS)
                }
                MODULO_VIDEOS -> {
                    getUrlOrWidgetID(TIPO_VIDEOS)
                }
                MODULO_OPINION -> {
                    getUrlOrWidgetID(TIPO_OPINION)
                }
                MODULO_FOTOGALERIAS -> {
                    getUrlOrWidgetID(TIPO_FOTOGALERIA)
                }
                MODULO_FOTOS -> {
                    getUrlOrWidgetID(TIPO_FOTO)
                }
                else -> {
                    getUrlOrWidgetID(TIPO_DEFAULT)
                }
            }
        var response = url
        if (response == null) {
            response = getUrlOrWidgetID(TIPO_DEFAULT)
            if (response.isNullOrEmpty()) {
                response = Utils.getDataManager(requireContext()).getConfig(Config.URL_LMV)
            }
        }
        return if (Utilities.isNullorEmpty(response))
            null
        else if (response?.startsWith("https:") == true) {
            tipoFeed = TIPO_FEED_SECCION
            response
        } else {
            tipoFeed = TIPO_FEED_CXENSE
            Utils.getDataManager(requireContext()).getConfig(Config.URL_API_CXENSE)
                .replace("[WIDGET_ID]", response!!)
        }
    }

    /**
     * Returns the widget id or URL configured for a module type in the most-viewed config. Returns
     * null when nothing matches, or when the config is not JSON, which throws JSONException and is
     * logged.
     */
    private fun getUrlOrWidgetID(index: Int): String? {
        var tmpURL: String? = null
        try {
            val configLoMasVisto =
                Utils.getDataManager(requireContext()).getConfig(Config.BUSQUEDAS_LO_MAS_VISTO)
            val objLoMasVisto = JSONObject(configLoMasVisto)
            val arrLoMasVisto = objLoMasVisto.optJSONArray(Config.REQUEST_LO_MAS_VISTO)
            var widgetIdStr: String
            var urlStr: String
            var tipoModulo: Int
            var i = 0
            val max = arrLoMasVisto?.length() ?: 0
            // The loop reads indexes 0 through max; index max is out of range, so optJSONObject
            // gives null. With 2 entries and no match: index 0, then 1, then 2 (null fields, tipo
            // -1), then 2 != 2 ends the loop. Both strings are then empty and sugerencia is null.
            // A match breaks out and keeps that entry's values.
            val sugerencia = if (max >= 0) {
                do {
                    val objSugerencia = arrLoMasVisto?.optJSONObject(i)
                    widgetIdStr = objSugerencia?.optString("widgetId") ?: ""
                    urlStr = objSugerencia?.optString("url") ?: ""
                    tipoModulo = objSugerencia?.optInt("tipo") ?: -1
                    if (tipoModulo == index) break
                } while (i++ != max)
                (widgetIdStr.ifEmpty { urlStr.ifEmpty { null } })
            } else {
                null
            }
            // The social-photos type has one more fallback, a dedicated config URL.
            tmpURL =
                sugerencia ?: if (index == TIPO_CMS_FOTOS) Utils.getDataManager(requireContext()).getConfig(
                    Config.URL_SUG_FOTOS_SOCIALES) else null
        } catch (ex: JSONException) {
            Log.e(TAG, "getUrlOrWidgetID() " + ex.message)
        }
        return tmpURL
    }

    /**
     * Every explicit search restarts at page 0 with the query last committed in the view model.
     */
    private fun executeSearch() {
        paginaActual = 0
        showSearchResults(requireContext(), composeViewModel.state.value.currentQuery ?: "")
        Utils.hideKeyboard(activity)
    }

    /**
     * Syncs the view model with the persisted tab. For social photos and videos it also reapplies
     * their theme colour through selectModule.
     */
    private fun selectModulo(context: Context) {
        val subModulo = Prefs.getModBusquedaActiva(context)
        composeViewModel.selectModule(subModulo)
        val tipoSubModulo = when (subModulo) {
            MODULO_EI -> "DesarrolloMovil_8"
            MODULO_FOTOS_SOCIALES -> {
                selectModule(R.color.accent_red)
                "DesarrolloMovil_14"
            }

            MODULO_VIDEOS -> {
                selectModule(R.color.orange_video)
                "DesarrolloMovil_14"
            }

            else -> "DesarrolloMovil_14"
        }

        // Only a non-empty query commits the current query and logs the stat; otherwise only the
        // module selection changes.
        if (!Utilities.isNullorEmpty(composeViewModel.state.value.searchQuery)) {
            composeViewModel.setCurrentQuery()
            InfoStats3.sendInfoStat(
                context,
                "7",
                tipoSubModulo,
                null,
                false,
                "grcd1=busquedapalabras:${composeViewModel.state.value.searchQuery}"
            )
        }
    }

    /**
     * Same publishing as showSugerencias, and it also restores the most-viewed toolbar title.
     */
    private fun showSuggestions() {
        titleBar = requireContext().getString(R.string.lo_mas_visto)
        composeViewModel.updateSuggestions(
            listSugerencias?.map { it.toSuggestion() } ?: emptyList()
        )
    }

    /**
     * Builds the search request body from the state filters, the current element type and the
     * page. Selected categories and publications become entries of the agregados array.
     */
    private fun getParamsJSON(tipoElemento: Int, texto: String?, pagina: Int): JSONObject {
        val chips = composeViewModel.state.value.categories.filter { it.isSelected }
        val pubs = composeViewModel.state.value.publications.filter { it.isSelected }

        val array = JSONArray()
        for (chip in chips) {
            val objetoValor = JSONObject()
            // Type 9 sends categories as "Seccion", otherwise as "CategoriaGenerica".
            // TIPO_CMS_FOTOS is 0x9, so the social-photos module takes the first form. Category
            // chips use their label as both id and name.
            objetoValor.put(TIPO, if (tipoElemento == 9) SECCION_PARAMETER else CATEGORIA_GENERICA)
            objetoValor.put(ID, chip.label)
            objetoValor.put(NOMBRE, chip.label)
            array.put(objetoValor)
        }
        for (chip in pubs) {
            val objetoValor = JSONObject()
            objetoValor.put(TIPO, PRODUCTOS)
            objetoValor.put(NOMBRE, chip.label)
            objetoValor.put(ID, chip.id)
            array.put(objetoValor)
        }
        val requestJSON = JSONObject()
        try {
            requestJSON.put(FUENTE, requireActivity().resources.getString(R.string.busqueda_idFuente))
            requestJSON.put(PRODUCTO, requireActivity().resources.getString(R.string.busqueda_idProducto))
            requestJSON.put(ELEMENTO, tipoElemento)
            // A filtered request turns off chip updates in the view model; selectModule turns them
            // back on. The agregados key is sent only when at least one filter is selected.
            if (chips.isNotEmpty() || pubs.isNotEmpty()) {
                composeViewModel.disableChipUpdates()
                requestJSON.put(AGREGADOS, array)
            }
            // With org.json, putting a null value removes the key, so an unset date leaves that
            // bound out of the body.
            requestJSON.put(FECHA_INICIAL, composeViewModel.state.value.fromDate?.toJsonParamDateFormat())
            requestJSON.put(FECHA_FINAL, composeViewModel.state.value.toDate?.toJsonParamDateFormat())
            requestJSON.put(INDICE_PAGINA, pagina)
            requestJSON.put(RESULTADOS_POR_PAGINA, pageSize)
            requestJSON.put(ORDENAMIENTO, composeViewModel.state.value.sort)
            requestJSON.put(TIPO_ORDENAMIENTO, composeViewModel.state.value.sortType)
            requestJSON.put(COMPORTAMIENTO, composeViewModel.state.value.behaviour)
            // Callers pass null or empty text when the committed query should be used, as
            // searchText and requestNextPage do.
            requestJSON.put(TEXTO, if (Utilities.isNullorEmpty(texto)) composeViewModel.state.value.currentQuery else texto)
            requestJSON.put(HIGHLIGHT, true)
            requestJSON.put(INCLUDERS, true)
            requestJSON.put(RECEIVE_DATE_AGGREGATES, true)
        } catch (ex: JSONException) {
            Log.e(TAG, "getParamsJSON(): " + ex.message)
        }
        // The full body is logged at info level on every request.
        Log.i(TAG, "getParamsJSON(): $requestJSON")
        return requestJSON
    }

    /**
     * Starts a first-page search when the word is non-empty and no request from this method is
     * pending. Otherwise it clears the pending flag and shows the type-a-word toast.
     */
    private fun showSearchResults(context: Context, palabra: String) {
        if (!Utilities.isNullorEmpty(palabra) && executionCompleted) {
            executionCompleted = false
            // A new Busqueda is what the parser fills; onDownloadData later reads it through the
            // busqueda field.
            busqueda = Busqueda(seccionModuloActual)
            nextPage = null
            JsonDownloader()
                .parser(BusquedaParser(seccionModuloActual, busqueda))
                .body(getParamsJSON(seccionModuloActual, palabra, paginaActual).toString())
                .async(
                    Utils.getDataManager(context).getConfig(Config.URL_WS_BUSQUEDAS_V2),
                    { success, _ ->
                        onDownloadData(success)
                    }
                )
            // The loading animation appears right after the request is queued, not when the reply
            // arrives.
            composeViewModel.showMainAnimation()
        } else {
            executionCompleted = true
            Utilities.showCustomToast(
                context.resources.getString(R.string.msg_escriba_palabra),
                Utils.LENGTH_SHORT, Utils.TOAST_CENTER, requireActivity()
            )
        }
    }

    /**
     * Metodo para los controles del cuadro de búsquedas
     */
    override fun onClick(v: View) {
        // Always switches to MODULO_TODOS, so tipoSubModulo below is always "DesarrolloMovil_14".
        // The same module reset and suggestion reload follow as in a tab change.
        indexModulo = 0
        paginaActual = 0
        Prefs.setModBusquedaActiva(activity, indexModulo)
        if (!Utilities.isNullorEmpty(composeViewModel.state.value.searchQuery)) {
            searchText(v.context)
            val tipoSubModulo = if (indexModulo == MODULO_EI)
                "DesarrolloMovil_8"
            else
                "DesarrolloMovil_14"
            Utils.sendInfostats(
                context,
                "218",
                tipoSubModulo,
                null,
                false,
                "grcd1=busquedapalabras:${composeViewModel.state.value.searchQuery}"
            )
        } else selectModulo(v.context)
        getSugerenciasBusqueda(requireActivity())
    }

    /**
     * Applies a module change in the view model. seccionModuloActual must already hold the new
     * type, because it sets the behaviour. Clears the chips and allows chip updates from the next
     * response.
     */
    private fun selectModule(colorRes: Int) {
        composeViewModel.updateTheme(colorRes)
        composeViewModel.setBehaviour(seccionModuloActual)
        composeViewModel.clearChips()
        composeViewModel.enableChipUpdates()
    }

    /**
     * Like showSearchResults but without the empty-text check or the pending flag, so it always
     * sends a request. It uses the committed query and paginaActual, which callers reset to 0.
     */
    private fun searchText(context: Context) {
        busqueda = Busqueda(seccionModuloActual)
        nextPage = null
        composeViewModel.showMainAnimation()
        JsonDownloader()
            .parser(BusquedaParser(seccionModuloActual, busqueda))
            .body(getParamsJSON(seccionModuloActual, null, paginaActual).toString())
            .async(
                Utils.getDataManager(context).getConfig(Config.URL_WS_BUSQUEDAS_V2),
                { success, _ ->
                    onDownloadData(success)
                }
            )
    }

    /**
     * Downloads page paginaActual + 1 into its own Busqueda, so the loaded results are untouched
     * until attachNextPage merges them. It shares onDownloadData as its callback, which it skips
     * once nextPage no longer holds this page.
     */
    private fun requestNextPage(context: Context) {
        canRequestPage = false
        pageRequested = paginaActual + 1
        val page = Busqueda(seccionModuloActual)
        nextPage = page
        JsonDownloader()
            .parser(BusquedaParser(seccionModuloActual, page))
            .body(getParamsJSON(seccionModuloActual, null, pageRequested).toString())
            .async(
                Utils.getDataManager(context).getConfig(Config.URL_WS_BUSQUEDAS_V2),
                { success, _ ->
                    if (page === nextPage) onDownloadData(success)
                }
            )
    }

    /**
     * Merges the downloaded page only if it has results and matches the page and element type that
     * were requested. A reply arriving after a module change or a new search is dropped. nextPage
     * is cleared in every case.
     */
    private fun attachNextPage() {
        val notEmpty = !Utilities.isNullorEmptyList(nextPage!!.resultados)
        val isCorrectPage = nextPage!!.pagina == pageRequested
        val isCorrectModule = nextPage!!.tipo == seccionModuloActual
        if (notEmpty && isCorrectPage && isCorrectModule) {
            paginaActual = nextPage!!.pagina
            // Pages are zero-based: with maximoDePaginas 3, page 1 gives 1 < 2, so more pages
            // remain, and page 2 gives 2 < 2, which is false.
            val hasMoreResults = nextPage!!.pagina < nextPage!!.maximoDePaginas - 1
            val currentResults =
                busqueda!!.resultados.filterNotNull().toMutableList<BusquedaResultados?>().let { results ->
                    results.addAll(nextPage!!.resultados)
                    if (hasMoreResults) {
                        results.add(null)
                    }
                    results
                }
            busqueda?.resultados = currentResults
            // The view model gets only the new page's non-null results, appended to what it
            // already shows.
            composeViewModel.addResults(nextPage!!.resultados.mapNotNull { it?.toSearchResult() })
            composeViewModel.hideResultsLoadingIndicator()
            canRequestPage = true
        }
        nextPage = null
    }

    /**
     * Selects the tab for a module index; only onActivityCreated calls it, on restore.
     */
    private fun setButtonSelectedBySection(section: Int) {
        composeViewModel.selectModule(section)
    }

    /**
     * On restore it allows paging if results were kept and reselects the module's button. On a
     * fresh start it clears the stored search date range to empty strings.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (savedInstanceState != null) {
            //retenemos la lista de resultados y verificamos si debe permitir paginación.
            if (busqueda != null) {
                if (this.busqueda!!.resultados.size > 0) canRequestPage = true
            }
            //seleccionamos el botón de búsqueda de acuerdo a el modulo actual.
            setButtonSelectedBySection(indexModulo)
            (activity as? MainActivity)?.hideToolbarOnScroll(false)
        } else {
            Prefs.setSearchStartDate(this.context, "")
            Prefs.setSearchEndDate(this.context, "")
        }
    }

    /**
     * Saves section, page and suggestions for restoreData. busqueda itself is saved in
     * onDownloadData.
     */
    override fun onPause() {
        viewModel.seccionActual = seccionModuloActual
        viewModel.paginaActual = paginaActual
        viewModel.sugerenciasModulo = listSugerencias
        super.onPause()

    }

    override fun onDetach() {
        // Hides the keyboard before the fragment leaves its activity.
        Utils.hideKeyboard(activity)
        super.onDetach()
    }

    /**
     * Método response a la descarga de datos.
     * @param success
     */
    private fun onDownloadData(success: Boolean) {
        // Clears the pending flag first, so a later showSearchResults call can run even if this
        // reply is ignored below.
        executionCompleted = true
        //carga de artículos
        if (activity != null) {
            if (success) {
                if (busqueda != null) {
                    viewModel.busqueda = busqueda
                    // Totals, chips and the oldest date come from busqueda, which is still the
                    // first-page search while a next page is attached. The aggregate whose tipo is
                    // 9 supplies that date.
                    composeViewModel.setTotalResults(busqueda!!.totalDeResultados)
                    if (busqueda!!.totalDeResultados > 0) {
                        composeViewModel.showResults()
                        composeViewModel.setChips(busqueda?.agregados ?: emptyList())
                        composeViewModel.setOldestDateInResults(busqueda?.agregados?.find { it.tipo == 9 }?.fecha)
                    }
                    // A pending next page means this reply filled nextPage, not busqueda.
                    if (nextPage != null) {
                        attachNextPage()
                    } else {
                        // The view model receives the results before the null placeholder is
                        // added, so only the fragment's list holds it.
                        composeViewModel.updateResults(busqueda!!.resultados.mapNotNull { it?.toSearchResult() })
                        val resultadosList = busqueda!!.resultados
                        // One placeholder marks that more pages exist. For example, 20 results
                        // with maximoDePaginas 3 leave 21 entries.
                        if (busqueda!!.maximoDePaginas > 1) {
                            resultadosList.add(null)
                        }
                        if (busqueda!!.resultados.isEmpty()) {
                            composeViewModel.showNoResultsBox()
                        }
                        canRequestPage = true
                    }
                }
            } else {
                // A failed download shows the no-internet toast and leaves the current results in
                // place.
                Toast.makeText(requireContext(), R.string.nointernet, Toast.LENGTH_SHORT).show()
                nextPage = null
            }
        }
    }

    /**
     * Request body keys for the search service, plus the element type, module and feed codes
     * shared across the fragment.
     */
    companion object {
        const val RECEIVE_DATE_AGGREGATES = "recibirAgregadosFechas"
        const val FUENTE = "fuente"
        const val PRODUCTO = "producto"
        const val ELEMENTO = "elemento"
        const val AGREGADOS = "agregados"
        const val TIPO = "tipo"
        const val SECCION = "seccion"
        const val SECCION_PARAMETER = "Seccion"
        const val CATEGORIA_GENERICA = "CategoriaGenerica"
        const val PRODUCTOS = "Productos"
        const val NOMBRE = "nombre"
        const val ID = "id"
        const val FECHA_INICIAL = "fechaInicial"
        const val FECHA_FINAL = "fechaFinal"
        const val INDICE_PAGINA = "indiceDePagina"
        const val RESULTADOS_POR_PAGINA = "resultadosPorPagina"
        const val ORDENAMIENTO = "ordenamiento"
        const val TIPO_ORDENAMIENTO = "tipoOrdenamiento"
        const val COMPORTAMIENTO = "comportamiento"
        const val TEXTO = "texto"
        const val HIGHLIGHT = "highlight"
        const val INCLUDERS = "separarRedesSociales"
        const val DEF_PAGE_SIZE = 20

        /**
         * Valores de tipo
         **/
        const val TIPO_TODOS = 0
        /**
         * Element types sent as elemento and stored in seccionModuloActual.
         */
        const val TIPO_IMPRESO = 1
        const val TIPO_TIEMPO_REAL = 2
        const val TIPO_FOTO = 3
        const val TIPO_FOTOGALERIA = 4
        const val TIPO_VIDEOS = 5
        const val TIPO_CARTON = 8
        const val TIPO_OPINION = 7
        const val TIPO_FOTOS_SOCIALES = 9
        /**
         * The TIPO_CMS_ values are compared with tipoElementoCMS only. Some equal the element
         * types (0x8 is TIPO_CARTON, 0x9 is TIPO_FOTOS_SOCIALES), so the two sets must not be
         * mixed.
         */
        const val TIPO_CMS_FOTO = 0x8
        const val TIPO_CMS_FOTOS = 0x9
        const val TIPO_CMS_VIDEOS = 0x64
        const val TIPO_CMS_PROMO = 0x84
        const val TIPO_CMS_TIEMPO_REAL = 0xC
        const val TIPO_CMS_CARTON = 0x90
        const val TIPO_CMS_OPINION = 0xCB
        const val TIPO_CMS_FOTOCROP = 0xC8
        const val TIPO_CMS_GRAFICO = 0xCA

        /**
         * Tipo de Módulo (Pestañas)
         */
        const val MODULO_TODOS = 0
        /**
         * Tab indexes persisted through Prefs; note that MODULO_FOTOS is 5 and MODULO_FOTOGALERIAS
         * is 6.
         */
        const val MODULO_EI = 1
        const val MODULO_FOTOS_SOCIALES = 2
        const val MODULO_VIDEOS = 3
        const val MODULO_OPINION = 4
        const val MODULO_FOTOS = 5
        const val MODULO_FOTOGALERIAS = 6

        /**
         * Tipo de Feed
         */
        const val TIPO_FEED_SECCION = 1
        /**
         * Set as tipoFeed by getUrlSugerenciasBusqueda: the section value for direct https URLs,
         * the last value for widget ids.
         */
        const val TIPO_FEED_LMV_FOTOTIENDA = 2
        const val TIPO_FEED_CXENSE = 3
        /**
         * Lookup key for the fallback entry in the most-viewed config, used when a module has none
         * of its own.
         */
        const val TIPO_DEFAULT = 10

        val TAG: String = SearchFragment::class.java.simpleName

        /**
         * Takes no arguments; all state comes from Prefs, the remote config and the view models.
         */
        fun newInstance(): SearchFragment {
            return SearchFragment()
        }
    }
}
