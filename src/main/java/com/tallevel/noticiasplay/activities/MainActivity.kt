/*
 * Main screen activity: it holds the bottom menu buttons and their module ids, the drawer, the
 * toolbars, a surveys popup and a listener that returns the screen to the primary home. Several
 * pieces of shared state tie these together. currentModule and lastModule track module switches,
 * openDrawerCount tells whether the sections drawer counts as open, and popInclusive is a
 * read-once flag. The back-stack listener reads currentModule to decide whether to go back to the
 * MODULE_TR home. surveysViewModel is lateinit, so initSurveysViewModel must run before anything
 * reads it.
 */
package com.tallevel.noticiasplay.activities

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.UrlQuerySanitizer
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Layout
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.Insets
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import coil.Coil
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.fetch.SourceResult
import coil.request.ImageRequest
import coil.request.Options
import com.github.amlcurran.showcaseview.ShowcaseView
import com.github.amlcurran.showcaseview.targets.ViewTarget
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import com.tallevel.grdroid.GRDroid
import com.tallevel.grdroid.cierre.Cierre
import com.tallevel.grdroid.cierre.CierreApp
import com.tallevel.grdroid.cierre.FBHelper
import com.tallevel.grdroid.cierre.SwGHelper
import com.tallevel.grdroid.cierre.WebviewCierreDialog
import com.tallevel.grdroid.cierre.paywall.CloseBehavior
import com.tallevel.grdroid.customwebview.WebviewActivity
import com.tallevel.grdroid.customwebview.WebviewDialog
import com.tallevel.grdroid.grid.GRID
import com.tallevel.grdroid.infostats.GRCxense
import com.tallevel.grdroid.infostats.InfoStatsVariables
import com.tallevel.grdroid.interfaces.DownloadListener
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.media.Audio
import com.tallevel.grdroid.media.PlaybackService
import com.tallevel.grdroid.playbilling.PlayBillingService
import com.tallevel.grdroid.utilerias.App
import com.tallevel.grdroid.utilerias.Connectivity
import com.tallevel.grdroid.utilerias.Screen
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.grshare.Share
import com.tallevel.noticiasplay.MyApplicationContext
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.adapters.RightMenuAdapter
import com.tallevel.noticiasplay.appmenu.ui.AppMenuActivity
import com.tallevel.noticiasplay.articles.data.ArticuloParcial
import com.tallevel.noticiasplay.dataStore
import com.tallevel.noticiasplay.database.DataBaseManager
import com.tallevel.noticiasplay.database.RoomDB
import com.tallevel.noticiasplay.fragments.EdicionImpresaFragment
import com.tallevel.noticiasplay.fragments.SearchFragment
import com.tallevel.noticiasplay.interfaces.Reloadable
import com.tallevel.noticiasplay.interfaces.ShakeDetector
import com.tallevel.noticiasplay.loMasVisto.ui.LoMasVistoActivity2
import com.tallevel.noticiasplay.main.presentation.MainViewModel
import com.tallevel.noticiasplay.menu.data.MenuRepositoryImpl
import com.tallevel.noticiasplay.menu.domain.LeftMenu
import com.tallevel.noticiasplay.menu.ui.MenuFragment
import com.tallevel.noticiasplay.objects.CategoriaSeccion
import com.tallevel.noticiasplay.objects.ItemMenuDerecho
import com.tallevel.noticiasplay.objects.RedSocial
import com.tallevel.noticiasplay.objects.Seccion
import com.tallevel.noticiasplay.objects.SeccionLite
import com.tallevel.noticiasplay.objects.Tutorial
import com.tallevel.noticiasplay.playlists.PlaylistActivity
import com.tallevel.noticiasplay.playlists.services.PlaylistPlaybackService
import com.tallevel.noticiasplay.portadas.ui.PortadaActivity
import com.tallevel.noticiasplay.portadas.ui.PortadaFragment
import com.tallevel.noticiasplay.portadas.ui.PortadaOpinionFragment
import com.tallevel.noticiasplay.portadas.ui.PortadaPagerFragment
import com.tallevel.noticiasplay.preferences.GPreferences
import com.tallevel.noticiasplay.radio.presentation.services.RadioPlaybackService
import com.tallevel.noticiasplay.services.DetailPlaybackService
import com.tallevel.noticiasplay.services.NewsBroadcastReceiver
import com.tallevel.noticiasplay.sharedauto.media.MusicService
import com.tallevel.noticiasplay.splash.SplashActivity
import com.tallevel.noticiasplay.surveys.data.remote.SondeosApi
import com.tallevel.noticiasplay.surveys.data.repository.SondeoRepositoryImpl
import com.tallevel.noticiasplay.surveys.domain.use_case.GetSondeos
import com.tallevel.noticiasplay.surveys.domain.use_case.SaveResponse
import com.tallevel.noticiasplay.surveys.presentation.SurveysPopup
import com.tallevel.noticiasplay.surveys.presentation.SurveysViewModel
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Prefs
import com.tallevel.noticiasplay.utilities.Utils
import dagger.hilt.android.AndroidEntryPoint
import org.json.JSONObject
import java.lang.InterruptedException
import java.net.URLEncoder
import java.util.Locale
import java.util.Timer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val LOG_TAG = "MainActivity"

/**
 * Lets Hilt supply dependencies to this activity, while the surveys view model is built by hand
 * with its own factory in initSurveysViewModel.
 */
@AndroidEntryPoint(BaseActivity::class)
class MainActivity : Hilt_MainActivity(),
    View.OnClickListener,
    RightMenuAdapter.RightMenuListener {

    companion object {
        private const val TAG = "MainActivity"
        private const val TAG_QS_ID = "id"
        private const val TAG_QS_URL = "url"

        const val KEY_LAST_MODULE = "lastModule"
        const val KEY_CURR_MODULE = "currModule"
        const val KEY_CURR_PORTADA = "currPortada"
        private const val KEY_SECTITLE = "secondaryTitle"
        const val KEY_SPLASH = "keySplash"
        const val KEY_OPEN_DRAWER_COUNT = "openDrawerCount"
        private const val KEY_TUTORIAL_POSITION = "tutorialPosition"
        private const val KEY_DISABLE_TOOLBAR = "disableToolbar"
        private const val KEY_DISABLE_SECTOOLBAR = "disableSecondaryToolbar"
        private const val KEY_OPEN_MODULE = "keyOpenModule"
        const val KEY_ID_SECCION = "idSeccion"
        const val KEY_URL_SECCION = "urlSeccion"
        const val KEY_ID_PROGRAMA = "idPrograma"
        const val KEY_URL_PROGRAMA = "urlPrograma"
        private const val KEY_OPEN_EI_SC = "open_ei_shortcut"
        private const val KEY_LAST_LEVEL_ON_BACKTACK = "lastlevel"

        /**
         * The back-stack listener compares these names with back stack entry names, and an empty
         * back stack is treated as LEVEL_HOME_PRIMARY.
         */
        const val LEVEL_HOME_PRIMARY = "homePrimary"
        const val LEVEL_HOME_SECONDARY = "homeSecondary"
        const val LEVEL_HOME_TERTIARY = "homeTertiary"
        const val LEVEL_HOME_QUATERNARY = "homeQuaternary"

        /**
         * No module here has the value 6, and 0 is used in MENU_MODULES as the entry that is not a
         * module.
         */
        const val MODULE_TR = 1
        const val MODULE_EI = 2
        const val MODULE_PLAY = 3
        const val MODULE_PT = 4
        const val MODULE_UTILERIAS = 5
        const val MODULE_OPINION = 7
        const val MODULE_SEARCH = 8

        const val ID_ICON_AVISOS = 1
        const val ID_ICON_MI_CARPETA = 2
        const val ID_ICON_CLIMA = 3
        const val ID_ICON_LOMASVISTO = 4
        const val ID_ICON_ESCUCHAR_NOTAS = 5
        const val ID_ICON_OJO_CIUDADANO = 6
        const val ID_ICON_DIVISAS = 7
        const val ID_ICON_SONDEOS = 8
        const val ID_ICON_ALERTAS = 9
        const val ID_ICON_TELEFONOS_EMERGENCIAS = 10
        const val ID_ICON_FOTOTIENDA = 11
        const val ID_ICON_HOROSCOPOS = 12
        const val ID_ICON_CONTACTANOS = 13
        const val ID_ICON_SETTINGS = 14
        const val ID_ICON_TEMPERATURE = 15
        const val ID_ICON_PLAY = 16
        const val ID_ICON_VIDEO = 17
        const val ID_ICON_NEWS = 18
        const val ID_ICON_EARTH = 19
        const val ID_ICON_INFORMATION = 20
        const val ID_ICON_HELP = 21
        const val ID_ICON_APP_TOUR = 22
        const val ID_ICON_RADIO = 23

        const val RM_ICON_FB = 1
        const val RM_ICON_X = 2
        const val RM_ICON_INSTAGRAM = 3
        const val RM_ICON_SPOTIFY = 4

        private const val FOTOTIENDA_TITLE = "Fotos Sociales"
        private const val MENU_TEXT_AVAILABLE = "MENU_ITEMS_AVAILABLE"

        /**
         * Companion fields belong to the class, not to one instance, so their values outlive
         * recreate() and are shared by every MainActivity instance.
         */
        private var period: Long = 0

        private var timer: Timer? = null

        const val ACTION_ARTICLE = 2
        const val ACTION_PN_ARTICLE = 5
        const val ACTION_MMD = 6
        const val ACTION_PN_SETTINGS = 7

        private const val ON = "1"
        private const val OFF = "0"

        private const val CURRENT_IV_SELECTED = "IMAGEVIEW_SELECTED"

        /** Identificadores de las flechas con base en su ubicacion dentro del layout: */
        private const val ARROW_LEFT = 0
        private const val ARROW_CENTER = 1
        private const val ARROW_RIGHT = 2
        private const val ARROW_LEFT_BOTTOM = 3
        private const val ARROW_CENTER_BOTTOM = 4
        private const val ARROW_RIGHT_BOTTOM = 5

        private const val TUT_BTN_NEXT = 6849641
        private const val SCHEME_FEEDURL = "feedurl"
        private const val SCHEME_ID = "id"
        private const val SCHEME_NAME = "nombre"
        private const val TAG_SHORTCUTS = "SHORTCUTS"

        /** [IntArray] con los botones del menu principal. */
        private val MENU_BUTTONS = intArrayOf(
            R.id.btnSecciones,
            R.id.btnHome,
            R.id.btnEdicionImpresa,
            R.id.btnVideos,
            R.id.btnMisTemas,
            R.id.btnPlaylist,
            R.id.llAvisos,
            R.id.llSearchFromSection,
            R.id.llUtilerias
        )

        /**
         * [IntArray] con los modulos principales, la posicion del modulo conincide con
         * su posicion en [MENU_BUTTONS].
         */
        val MENU_MODULES = intArrayOf(
            0,
            MODULE_TR,
            MODULE_EI,
            MODULE_PLAY,
            MODULE_PT,
            MODULE_SEARCH
        )
        /**
         * Returns true unless the update preference is 1 (Wi-Fi only). In that case, the result is
         * whether Wi-Fi is connected. Example: state 0 or 2 gives true; state 1 on mobile data
         * gives false.
         */
        @JvmStatic
        fun shouldUpdateData(ctx: Context?): Boolean {
            var response = true
            val state = GPreferences.getUpdateData(ctx)
            if (state == 1) { //Descargar solo en wifi
                // ctx must be non-null on this branch because of the `!!`.
                response = Connectivity.isConnectedWifi(ctx!!)
            }
            return response
        }

        /**
         * Action and extra keys shared by the builders below and the activity that reads them.
         * With FLAG_ACTIVITY_SINGLE_TOP, a MainActivity already on top of the task receives the
         * intent instead of a new instance being stacked.
         */
        object Intents {
            const val ACTION_OPEN_PORTADA = "open_portada"
            const val ACTION_OPEN_PORTADA_FROM_SCHEME = "open_portada_from_scheme"
            const val ACTION_OPEN_PORTADA_OPINION = "open_portada_opinion"
            const val ACTION_OPEN_TUTORIAL = "open_tutorial"
            const val ACTION_OPEN_EDICION_IMPRESA = "open_edicion_impresa"
            const val ACTION_OPEN_CONTENT = "open_content"
            const val ACTION_OPEN_WEBVIEW_DIALOG = "webview_dialog"
            const val ACTION_OPEN_SECTION = "open_section"
            const val ACTION_OPEN_SONDEOS = "open_sondeos"
            const val ACTION_OPEN_LEFT_MENU = "open_left_menu"
            const val ACTION_LOAD_PORTADAS = "load_portadas"
            const val EXTRA_TITLE = "title"
            const val EXTRA_DATA = "data"
            const val EXTRA_FROM_SCHEME = "from_scheme"
            const val EXTRA_URL = "url"
            const val EXTRA_LEVEL = "level"
            const val EXTRA_SONDEO_ID = "sondeo_id"
            const val EXTRA_ID_SECCION = "extra_id_programa"
            const val EXTRA_MODULE_ID = "extra_module_id"

            /**
             * Dispatches on type. Types 7/9, 1, 3, 6 and non-modal 4 launch their target
             * themselves and return. Types 2, 8 and modal 4 set an action on the MainActivity
             * intent and fall through to start it. Any other type does nothing.
             */
            fun openContent(
                context: Context, type: Int, packageToLoad: String, title: String?,
                item: ItemMenuDerecho? ,currentPortada :Int = 0
            ) {
                val intent = Intent(context, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                // Stays "" when item is null, and that empty id is what openExpModuleWeb receives.
                var moduleId: String? = ""
                when (type) {
                    RightMenuAdapter.TIPO_FEED, RightMenuAdapter.TIPO_WIDGET -> {
                        val loMasVistoIntent = Intent(context, LoMasVistoActivity2::class.java)
                        loMasVistoIntent.putExtra(EXTRA_TITLE, title)
                        loMasVistoIntent.putExtra(EXTRA_URL, packageToLoad)
                        // The `if` governs only the next line, so only type 9 adds the "widget"
                        // flag.
                        if(type  == RightMenuAdapter.TIPO_WIDGET)
                        loMasVistoIntent.putExtra("widget",true)
                        // With a null item, both exp extras are put as null.
                        loMasVistoIntent.putExtra("expContentId", item?.expModuleId)
                        loMasVistoIntent.putExtra("expOpenByDef", item?.expOpenByDef)
                        context.startActivity(loMasVistoIntent)
                        return
                    }

                    RightMenuAdapter.TIPO_ACTIVIDAD -> {
                        // Opens the activity whose class name is given in packageToLoad
                        val activityIntent: Intent?
                        try {
                            // The target class is resolved by name at runtime. An unknown name is
                            // logged and nothing is started.
                            activityIntent = Intent(context, Class.forName(packageToLoad))
                            activityIntent.putExtra(EXTRA_TITLE, title)
                            // currentPortada defaults to 0 when the caller omits it.
                            activityIntent.putExtra("idSeccion", currentPortada)
                            activityIntent.putExtra("audio_index",0)
                            if (null != item) {
                                activityIntent.putExtra("libre", item.isLibre)
                                activityIntent.putExtra("expOpenByDef", item.expOpenByDef)
                                activityIntent.putExtra("expContentId", item.expModuleId)
                            }
                            context.startActivity(activityIntent)
                        } catch (e: ClassNotFoundException) {
                            Log.e(
                                "MainActivity",
                                "Error al intentar instanciar clase '$packageToLoad', favor de revisar el correcto " +
                                        "nombramiento de la clase en el atributo \"contenido\" en el xml que contiene la estructura " +
                                        "del menú derecho.${e.message}"
                            )
                        }
                        return
                    }

                    RightMenuAdapter.TIPO_WEBVIEW -> {
                        // Example: a URL with openModal=1 becomes a webview dialog inside
                        // MainActivity. openModal=0, or no such parameter, opens WebviewActivity
                        // instead.
                        val url = UrlQuerySanitizer(packageToLoad)
                        if (url.hasParameter("openModal") && url.getValue("openModal") == "1") {
                            intent.action = ACTION_OPEN_WEBVIEW_DIALOG
                            intent.putExtra(EXTRA_DATA, packageToLoad)
                        } else {
                            if (null != item)
                                moduleId = item.expModuleId
                            WebviewActivity.openExpModuleWeb(
                                packageToLoad, context, title, moduleId,
                                item == null || item.expOpenByDef
                            )
                            return
                        }
                    }

                    RightMenuAdapter.TIPO_TUTORIAL -> intent.action = ACTION_OPEN_TUTORIAL
                    RightMenuAdapter.TIPO_FRAGMENT -> {
                        intent.action = ACTION_OPEN_CONTENT
                        intent.putExtra(EXTRA_DATA, packageToLoad)
                        // An exact title match sets the search-mode preference to 2 before
                        // MainActivity is started.
                        if (title == "Fotos Sociales") {
                            Prefs.setModBusquedaActiva(context, 2)
                        }
                    }
                    3 -> {
                        // An empty sondeo id is passed.
                        openSondeos(context, "")
                        return
                    }

                    RightMenuAdapter.TIPO_PLAYSTORE -> {
                        Utils.openApplication(packageToLoad, context)
                        return
                    }

                    else -> {
                        return
                    }
                }
                // Reached only by types 2, 8 and modal 4, which each set an action above.
                context.startActivity(intent)
            }


            /**
             * The builders from here on differ only in the action and extras they attach.
             */
            fun openSondeos(context: Context, sondeoId: String) {
                val intent = Intent(context, MainActivity::class.java)
                intent.action = ACTION_OPEN_SONDEOS
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                intent.putExtra(EXTRA_SONDEO_ID, sondeoId)
                context.startActivity(intent)
            }

            fun openSection(context: Context, s: SeccionLite) {
                val intent = Intent(context, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                intent.action = ACTION_OPEN_SECTION
                // Here EXTRA_DATA holds a SeccionLite, while other builders store an Int or a
                // String under the same key. Its type therefore depends on the action.
                intent.putExtra(EXTRA_DATA, s)
                context.startActivity(intent)
            }

            fun openPortadaOpinion(
                context: Context,
                portadaId: Int,
                feedUrl: String?,
                level: String = "homeTertiary"
            ) {
                val intent = Intent(context, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                intent.action = ACTION_OPEN_PORTADA_OPINION
                intent.putExtra(EXTRA_URL, feedUrl)
                // EXTRA_DATA carries the cover id as an Int here.
                intent.putExtra(EXTRA_DATA, portadaId)
                intent.putExtra(EXTRA_LEVEL, level)
                context.startActivity(intent)
            }

            fun openEdicionImpresa(context: Context, fromScheme: Boolean, name: String?) {
                val intent = Intent(context, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                intent.action = ACTION_OPEN_EDICION_IMPRESA
                intent.putExtra(EXTRA_DATA, name)
                // Tells the receiver whether the request came from a scheme URL; name may be null.
                intent.putExtra(EXTRA_FROM_SCHEME, fromScheme)
                context.startActivity(intent)
            }

            fun openPortadaWithScheme(context: Context, url: String) {
                val intent = Intent(context, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                intent.action = ACTION_OPEN_PORTADA_FROM_SCHEME
                // The whole URL is passed on; loadPortadaWithScheme parses its "id", "feedurl" and
                // "nombre" parameters.
                intent.putExtra(EXTRA_URL, url)
                context.startActivity(intent)
            }

            /**
             * Sends feed URL and title along with module and section ids, unlike loadPortadas,
             * which sends only the two ids.
             */
            fun loadPortada(
                context: Context,
                moduleId: Int,
                idSeccion: Int,
                feedUrl: String?,
                nombre: String?
            ) {
                val intent = Intent(context, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                intent.action = ACTION_OPEN_PORTADA
                intent.putExtra(EXTRA_URL, feedUrl)
                intent.putExtra(EXTRA_TITLE, nombre)
                intent.putExtra(EXTRA_MODULE_ID, moduleId)
                intent.putExtra(EXTRA_ID_SECCION, idSeccion)
                context.startActivity(intent)
            }

            /**
             * Carries no extras; the action alone identifies the request.
             */
            fun openLeftMenu(context: Context) {
                val intent = Intent(context, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                intent.action = ACTION_OPEN_LEFT_MENU
                context.startActivity(intent)
            }

            fun loadPortadas(context: Context, idSeccion: Int, module: Int) {
                val intent = Intent(context, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                intent.action = ACTION_LOAD_PORTADAS
                intent.putExtra(EXTRA_MODULE_ID, module)
                intent.putExtra(EXTRA_ID_SECCION, idSeccion)
                context.startActivity(intent)
            }
        }
    }

    //region Vistas
    private var bottomBar: FrameLayout? = null
    private var secondaryToolbar: Toolbar? = null
    private lateinit var toolbar: Toolbar
    private lateinit var secondaryTitle: TextView
    private lateinit var containerButtonsMenu: LinearLayout
    private lateinit var drawerLayout: DrawerLayout
    private var modoTextoSwitch: SwitchMaterial? = null
    private var appbar: AppBarLayout? = null
    private lateinit var rvRightMenu: RecyclerView

    //ComposeView for surveys
    private lateinit var cvSurveysPopup: ComposeView

    //Menu principal
    private lateinit var ivHome: ImageView
    private lateinit var ivSecciones: ImageView
    private lateinit var ivEdicionImpresa: ImageView
    private lateinit var ivVideos: ImageView
    private lateinit var ivParaTi: ImageView
    private var menuListener: ActionBar.OnMenuVisibilityListener? = null

    //Iconos para la tab bar del menu principal
    private var buscadorOff: Drawable? = null
    private var buscadorOn: Drawable? = null
    private var sectionsOn: Drawable? = null
    private var sectionsOff: Drawable? = null
    private var videoOn: Drawable? = null
    private var videoOff: Drawable? = null
    private var paraTiOn: Drawable? = null
    private var paraTiOff: Drawable? = null
    private var impresaOn: Drawable? = null
    private var impresaOff: Drawable? = null
    private var launcherOff: Drawable? = null
    private var icHeader: Drawable? = null

    /**
     * Plain ints that stay 0 until they are assigned.
     */
    private var colorVideo = 0
    private var colorAccent = 0
    private var colorWhite = 0

    private var lastLevelOnBackstack = ""
    private var openDrawerCount = 0
    private var mAccelerometer: Sensor? = null
    private var mSensorManager: SensorManager? = null
    private var snackbar: Snackbar? = null
    private var showcaseView: ShowcaseView? = null
    /**
     * Read-once flag: after it is set to true, the first read returns true and every later read
     * returns false until it is set again.
     */
    private var popInclusive = false
        get() {
            val result = field
            field = false // Se reinicia despues de cada lectura.
            return result
        }

    private var menuTextItemsVisible = false
    private var newsBroadcastReceiver: NewsBroadcastReceiver? = null
    //endregion

    lateinit var surveysViewModel: SurveysViewModel

    /**
     * The drawer counts as open while openDrawerCount is 1 or more, and as closed at 0.
     */
    private val sectionsOpen get(): Boolean = openDrawerCount > 0
    private var systemBarsInsets: Insets? = null

    /** Flag para saber quien es la ultima seleccion hecha en el menu principal. */
    private val lastIvSelected = R.id.ivHome

    /** Flag para ignorar los clics. */
    private var disableClicks = false

    /** Ultimo modulo seleccionado dentro del menu. */
    private var lastModule: Int = MODULE_TR
    /** Modulo seleccionado dentro del menu. */
    var currentModule: Int = MODULE_TR
        set(value) {
            lastModule = field
            field = value
        }

    private val viewModel: MainViewModel by viewModels()

    /**
     * Se recrea el activity cuando cambia la configuracion, si [shouldRecreate] es true.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        Log.d(TAG, "onConfigurationChanged: newConfig: $newConfig")
        // When shouldRecreate is false, the change is passed only to super, and orientation keeps
        // its last recorded value.
        if (shouldRecreate) {
            // Orientation is stored before recreate(), so the value is already updated when the
            // activity is rebuilt.
            orientation = newConfig.orientation
            recreate()
        }
    }

    /**
     * Variable que funciona como bandera, si es true (por defecto) se produce
     * un recreate por un cambio de configuracion, si es false el cambio se
     * maneja sin recrear el activity.
     * Para poner en false se tiene que definir mediante el metodo setShouldRecreate(false);
     */
    var shouldRecreate = true
    var orientation = 0 //orientacion registrada en el ultimo cambio de configuracion.
    /**
     * Returns 0 when there is no view with id toolbar. It also returns 0 before the first layout
     * pass, because an unmeasured view has height 0.
     */
    val headerHeight get() = findViewById<View?>(R.id.toolbar)?.height ?: 0
    private var fromSplash = false

    /**
     * Variable para manejar las posiciones del [ShowcaseView]
     * */
    /** Starts at -1, which means no tutorial step has been reached yet. */
    var indexTutorial = -1

    /**
     * Dialogo de la suscripcion de prueba.
     * */
    private var mSubTrialDialog: WebviewCierreDialog? = null
    private var currentPortada = 0

    private var playBillingService: PlayBillingService? = null

    private var mShakeDetector: ShakeDetector? = null

    /**
     * Builds the dependency chain by hand: the Room DAO and the API feed one repository, which
     * both use cases share, and the factory builds the view model from them.
     */
    private fun initSurveysViewModel() {
        val dao = RoomDB.getDatabase(this).sondeoRespuestaDao()
        val api = SondeosApi(this)
        val repository = SondeoRepositoryImpl(api, dao)
        val factory = SurveysViewModel.SurveysViewModelFactory(
            GetSondeos(repository),
            SaveResponse(repository)
        )
        // The provider is scoped to this activity's ViewModelStore. Calling this again, including
        // after a configuration-change recreate, returns the same SurveysViewModel instead of
        // building a new one.
        surveysViewModel =
            ViewModelProvider(this, factory)[SurveysViewModel::class.java]
    }

    /**
     * Runs after every back stack change and records the name of the top entry as the current
     * level.
     */
    private val mOnBackStackChangedListener = FragmentManager.OnBackStackChangedListener {
        val fm = supportFragmentManager
        val backStackCount = fm.backStackEntryCount
        if (backStackCount > 0) {
            val entry = fm.getBackStackEntryAt(backStackCount - 1)
            // An entry added without a name gives "", which matches no LEVEL_ constant, so the
            // home reset below is skipped.
            lastLevelOnBackstack = entry.name ?: ""
        } else {
            // An empty back stack counts as the primary home level.
            lastLevelOnBackstack = LEVEL_HOME_PRIMARY
        }

        // The reset happens only when both conditions hold. For example, popping the last entry
        // with currentModule == MODULE_TR resets the home, while doing the same with currentModule
        // == MODULE_EI changes nothing here.
        if (lastLevelOnBackstack == LEVEL_HOME_PRIMARY) {
            if (currentModule == MODULE_TR) {
                // currentPortada is refreshed before setModule is called, so the portada id is
                // already set when setModule runs.
                currentPortada = getIdPortadaPrincipal(MODULE_TR)
                setModule(MODULE_TR)
                // The nullable lookups skip their views quietly when they are not in the current
                // layout.
                findViewById<ImageView?>(R.id.btnAvisos)?.visibility = View.VISIBLE
                findViewById<TextView?>(R.id.tvAvisos)?.visibility = View.VISIBLE
                // Unlike the lines above, this lookup assumes tvSearchFromSection exists and sets
                // its text with no null check.
                findViewById<TextView>(R.id.tvSearchFromSection).text =
                    getString(R.string.buscador)
            }
        }
    }

    /*
     * Main screen activity that builds the app shell around a drawer layout: edge-to-edge insets, the
     * toolbars, the bottom module bar, the account drawer and the subscription and billing setup.
     * onCreate sets up the library, restores the saved module and then, on a fresh start only, loads
     * that module's first screen into main_frame. Several fields are shared by callbacks registered
     * here, such as the saved system-bar insets, the menu visibility listener and the current module.
     * The incoming intent's action is handled last, once the views, billing and surveys are ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enabled from the start, so every system back press goes to handleOnBackPressedCustom,
        // the same path as the toolbar back view.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleOnBackPressedCustom()
            }
        })
        enableEdgeToEdge(statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT))
        setContentView(R.layout.activity_main)
        appbar = findViewById(R.id.appbar)
        bottomBar = findViewById(R.id.bottombar_container)
        val rootLayout = findViewById<View>(R.id.drawer_layout)
        // Runs on each insets dispatch, for example on rotation. It pads the bottom bar and the
        // right drawer and gives the toolbar a top margin so none of them sit under the
        // transparent bars. Returning insets unconsumed lets child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout) { _, insets ->
            val systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            systemBarsInsets = systemBarInsets
            bottomBar?.setPadding(
                bottomBar!!.paddingLeft,
                bottomBar!!.paddingTop,
                bottomBar!!.paddingRight,
                systemBarInsets.bottom
            )
            val toolbar = findViewById<View>(R.id.toolbar)
            val params = toolbar.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = systemBarInsets.top
            toolbar.layoutParams = params
            val rightDrawer = findViewById<View>(R.id.rightDrawer)
            rightDrawer.setPadding(
                rightDrawer.paddingLeft,
                systemBarInsets.top,
                rightDrawer.paddingRight,
                systemBarInsets.bottom
            )
            // The showcase exists only while a tutorial is shown, so the safe call skips the
            // padding otherwise.
            showcaseView?.setPadding(
                showcaseView!!.paddingLeft,
                systemBarInsets.top,
                showcaseView!!.paddingRight,
                systemBarInsets.bottom
            )
            insets
        }
        initSurveysViewModel()
        createDynamicShortcut()
        val r = applicationContext.resources
        GRDroid.libreriaCompleta(
            this,
            r.getString(R.string.idgrupo),
            "4.3.2",
            r.getString(R.string.app_name_gr),
            r.getString(R.string.idPlaza),
            r.getString(R.string.grcidcom),
            r.getString(R.string.grcidelem)
        )
        initINFOSTATS()

        // Inicializa assets
        initAssets(r)
        secondaryTitle = findViewById(R.id.secondary_title)

        toolbar = findViewById(R.id.toolbar)
        secondaryToolbar = findViewById(R.id.secondary_toolbar)
        setSupportActionBar(toolbar)

        // Restaura información
        restoreData(intent.extras, savedInstanceState)

        // inicializa variables
        init()
        // Module 8 opens search without going through setModule.
        if (currentModule != MODULE_SEARCH) {
            setModule(currentModule)
        }

        // Muestra home por defecto
        if (
            supportFragmentManager.findFragmentById(R.id.main_frame) == null &&
            savedInstanceState == null
        ) {
            when (currentModule) {
                MODULE_TR -> goHome()
                MODULE_EI -> openEdicionImpresa(false, null)
                MODULE_PLAY -> openModulePlay()
                MODULE_PT -> loadPortadaPrincipal(MODULE_PT)
                MODULE_SEARCH -> loadFragment(
                    SearchFragment.newInstance(),
                    R.id.main_frame,
                    SearchFragment.TAG,
                    true,
                    "homePrimary"
                )

                else -> Log.e("MainActivity", "Módulo no reconocido al cargar: $currentModule")
            }
            // Actualiza íconos y textos de menú
            updateMenuImages()
            updateMenuText()
            // Set only on the fresh-launch path, after the icons and texts have been refreshed.
            menuTextItemsVisible = true
        }
        orientation = resources.configuration.orientation


        // Inicialización de listeners
        findViewById<View>(R.id.back).setOnClickListener { handleOnBackPressedCustom() }
        findViewById<View>(R.id.rlAccount).setOnClickListener {
            drawerLayout.closeDrawer(GravityCompat.END)

            // hasGrAccount chooses the subscriber services page for a linked account and the
            // access options page otherwise. Both path getters must return non-null, or the !!
            // throws inside the click.
            mSubTrialDialog =
                if (CierreApp.hasGrAccount(this@MainActivity)) {
                    // Cuenta configurada, se despliega cuenta.
                    Log.i("MainActivity", "Cierre | loadServiciosSubscriptor()")
                    CierreApp.showCierreDialog(
                        this@MainActivity, Cierre.getPathServiciosSubscriptor()!!,
                        false, true, false
                    )
                } else {
                    // Cuenta sin configurar, se despliega login.
                    Log.i("MainActivity", "Cierre | loadServiciosAccesoOpciones()")
                    CierreApp.showCierreDialog(
                        this@MainActivity, Cierre.getPathAccesoOpciones()!!,
                        false, false, false
                    )
                }
        }
        findViewById<View>(R.id.btnUtilerias).setOnClickListener(this)
        findViewById<View>(R.id.btnSearchFromSection).setOnClickListener(this)

        // Si existe el link al boton de avisos
        val avisos_url = Utils.getDataManager(this)
            .getConfig(Config.URL_AVISOS_ICON)
        // Si existe el link al boton de playlist
        val playlist_url = Utils.getDataManager(this)
            .getConfig(Config.URL_PLAYLIST_ICON)
        // The notices and playlist entries get a click listener and are shown only when their
        // configured URL is non-empty.
        if (avisos_url.isNotEmpty()) {
            findViewById<View>(R.id.btnAvisos).setOnClickListener(this)
            findViewById<View>(R.id.llAvisos).visibility = View.VISIBLE
        }
        if (playlist_url.isNotEmpty()) {
            findViewById<View>(R.id.btnPlaylist).setOnClickListener(this)
            findViewById<View>(R.id.llPlaylist).visibility = View.VISIBLE
        }

        /**
         * Ajusta la visibilidad del actionbar dependiendo del estado de los listeners.
         */
        if (appbar != null) {
            // verticalOffset is 0 only when the app bar is fully expanded. lastVisibility starts
            // true, so scrolling to -56 reports false once and a later -100 reports nothing.
            // lastVisibility updates only while menuListener is set, so a change seen with no
            // listener is reported to the next one.
            appbar!!.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
                var lastVisibility = true
                var visibility = false

                override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                    visibility = verticalOffset == 0
                    if (menuListener != null && lastVisibility != visibility) {
                        lastVisibility = visibility
                        menuListener?.onMenuVisibilityChanged(visibility)
                    }
                }
            })
        }

        // A fresh screen has no back button and no secondary title.
        findViewById<View>(R.id.back).visibility = View.GONE
        findViewById<TextView>(R.id.secondary_title).text = ""
        inicializaSensores()

        // Muesra tutorial si se está abriendo la aplicación por primera vez
        if (Prefs.getTutorial(applicationContext)) {
            // The tutorial loads on the IO dispatcher and shows on the main thread. The preference
            // is cleared only after showTutorial returns, so if lifecycleScope is cancelled first
            // the tutorial shows again on the next launch.
            lifecycleScope.launch {
                val tutorial = withContext(Dispatchers.IO) {
                    loadTutorial()
                }
                showTutorial(0, tutorial)
                Prefs.setTutorial(applicationContext, false)
            }
        }

        // Inicializa librería de suscripciones
        val urlRegistro =
            Utils.getDataManager(applicationContext).getConfig(Config.URL_REGISTRO_COMPRA)
        val idGrupo = getString(R.string.idgrupo)
        val idPlaza = getString(R.string.idPlaza)
        val grid = GRID.getStoredGRID(applicationContext)
        val packageName = applicationContext.packageName
        playBillingService = PlayBillingService(
            applicationContext,
            urlRegistro,
            idGrupo,
            "4.3.2",
            idPlaza,
            grid,
            packageName
        )
        // Runs on the main dispatcher after 1.5 s, once playBillingService has been created above.
        CoroutineScope(Dispatchers.Main).launch {
            delay(1500)
            checkForPurchases(applicationContext, Utils.getDataManager(applicationContext))
        }

        if (intent.extras != null) {
            // A missing key reads as false.
            fromSplash = intent.extras!!.getBoolean("keySplash")
            intent.extras!!.remove("keySplash")
        }

        // Activa la utilidad de SwGHelper para persistencia de compras.
        SwGHelper.savePurchaseAsyncPlayBilling(applicationContext, null, null)

        val screenLandcape = Screen.isLandscape(this@MainActivity)
        val flowOrientation = when(screenLandcape){
            true -> LinearLayout.HORIZONTAL
            false -> LinearLayout.VERTICAL
        }
        // Icon size in dp: with density 2.0 portrait gives 60 px and landscape gives 40 px.
        val dp = when(screenLandcape){
            true -> 20
            false -> 30
        }
        val landWidth = Math.round(resources.displayMetrics.density * dp)

        // Landscape puts each button's icon and label side by side, while portrait stacks them.
        findViewById<LinearLayout>(R.id.btnHome).orientation = flowOrientation
        findViewById<LinearLayout>(R.id.btnEdicionImpresa).orientation = flowOrientation
        findViewById<LinearLayout>(R.id.btnSecciones).orientation = flowOrientation
        findViewById<LinearLayout>(R.id.btnVideos).orientation = flowOrientation
        findViewById<LinearLayout>(R.id.btnMisTemas).orientation = flowOrientation

        // Landscape uses a fixed 36 dp bar, for example 108 px at density 3.0. Portrait uses the
        // action bar dimension.
        findViewById<LinearLayout>(R.id.containerButtonsMenu).layoutParams.height = when(screenLandcape){
            true -> Math.round(resources.displayMetrics.density * 36)
            false -> resources.getDimensionPixelSize(R.dimen.actionbar_size)
        }

        findViewById<ImageView>(R.id.ivHome).layoutParams.apply {
            height = landWidth
            width = landWidth
        }
        findViewById<ImageView>(R.id.ivEdicionImpresa).layoutParams.apply {
            height = landWidth
            width = landWidth
        }
        findViewById<ImageView>(R.id.ivSecciones).layoutParams.apply {
            height = landWidth
            width = landWidth
        }
        findViewById<ImageView>(R.id.ivVideos).layoutParams.apply {
            height = landWidth
            width = landWidth
        }
        findViewById<ImageView>(R.id.ivParaTi).layoutParams.apply {
            height = landWidth
            width = landWidth
        }




        // The start drawer cannot be opened by a swipe, while the end drawer with the account row
        // is left alone.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START)

        // The intent runs here unless its action is "open_sondeos" and the surveys state is not
        // yet shown. surveysViewModel must be set before this line.
        if (surveysViewModel.state.value.isShown || intent.action != "open_sondeos") {
            doActionFromIntent(intent)
        }
    }

    /*
     * Runs the main screen's lifecycle. On every return to the foreground, onResume stops the three
     * playback services. It then routes whatever launched the activity (a deep link, a
     * push-notification intent or a shortcut) to an article, a web view, audio playback, alerts or
     * surveys, and finally decides whether stored data is stale enough to reload. The launch data is
     * consumed as it is handled, so a later resume does not replay it. Receiver registration is paired
     * across onStart and onStop, while the shake detector and back-stack listener are paired across
     * onResume and onPause.
     */
    override fun onResume() {
        // All three services are stopped on every resume whether or not they are running; stopping
        // one that is not running has no effect.
        stopService(Intent(this, PlaylistPlaybackService::class.java))
        stopService(Intent(this, DetailPlaybackService::class.java))
        stopService(Intent(this, RadioPlaybackService::class.java))

        val extras = intent.extras
        val uriDeepLinkCont = intent.data

        try {
            when {
                uriDeepLinkCont != null -> {
                    //Al lío con el Deep-Link!!!

                    Log.i(TAG, "Article from deep link")
                    // Cleared at once, before any step that could throw, so the same deep link is
                    // not handled again on the next resume.
                    intent.data = null
                    // The comma-separated config value becomes the list given to urlBanned; when
                    // urlBanned returns true, the link goes to the browser instead of opening in
                    // the app.
                    val urlsConDeSC  = Utils.getDataManager(this).getConfig(Config.URLS_CON_DESC).split(",").toTypedArray()
                    val urlDeepLink = uriDeepLinkCont.toString()

                    when {
                        !urlBanned(urlDeepLink, urlsConDeSC) -> {
                            // Sacar el artículo
                            //La app se inicia via un deeplink.
                            CierreApp.validarAccesoAsync(applicationContext, false)
                            val artRequest = ArticuloParcial()
                            when {
                                // For the custom scheme, a link without a url parameter uses its
                                // URL-encoded id with DEEPLINK_APPNAME, otherwise its encoded url
                                // parameter with DEEPLINK. The contains test is a plain substring
                                // match on the whole link.
                                uriDeepLinkCont.toString().startsWith(this.getString(R.string.plazadesc)+"://")-> {
                                    Log.i(TAG, "uriDeepLink scheme plaza:// -> $uriDeepLinkCont")
                                    if (!uriDeepLinkCont.toString().contains(TAG_QS_URL)) {
                                        //Get el id si es que el url no esta en la query
                                        val id = Utilities.getQueryString(uriDeepLinkCont.toString(), TAG_QS_ID)
                                        Log.i(TAG, "uriDeepLink scheme plaza:// -> id: $id")
                                        when {
                                            !Utilities.isNullorEmpty(id) -> {
                                                artRequest.urlArticulo = Utils.buildArticleUrl(this, Utils.DEEPLINK_APPNAME, "", URLEncoder.encode(id!!, Charsets.UTF_8.name()))
                                            }
                                            else -> {
                                                // With neither parameter present, urlArticulo stays
                                                // unset and the request is still passed to
                                                // Utils.open below.
                                                Log.e(TAG, "No contiene url ni tampoco contiene id $uriDeepLinkCont")
                                            }
                                        }
                                    } else {
                                        // If the url parameter cannot be read, the !! below
                                        // throws, and the outer catch only logs it.
                                        val urlTmp = Utilities.getParamsFromQueryString(uriDeepLinkCont.toString(), TAG_QS_URL)
                                        Log.i(TAG, "Url Deeplink: $urlTmp")
                                        artRequest.urlArticulo = Utils.buildArticleUrl(this, Utils.DEEPLINK, "",
                                            URLEncoder.encode(
                                                urlTmp!!, Charsets.UTF_8.name()
                                            ))
                                    }
                                }
                                else -> {
                                    Log.i(TAG, "uriDeepLink: $uriDeepLinkCont")
                                    // Other schemes rebuild path plus query, e.g. path /a/b and
                                    // query x=1 give /a/b?x=1, and no query gives /a/b; the whole
                                    // string is then URL-encoded.
                                    val pathAndQuery = (uriDeepLinkCont.path +(uriDeepLinkCont.query?.let { "?$it" } ?: ""))
                                    Log.i(TAG, "Url Deeplink: $pathAndQuery")
                                    artRequest.urlArticulo = Utils.buildArticleUrl(this, Utils.DEEPLINK, "",
                                         URLEncoder.encode(
                                            pathAndQuery, Charsets.UTF_8.name()
                                           )
                                    )
                                }
                            }
                            // The section id passed here is 0, while the push branch passes the
                            // parsed idSec.
                            Utils.open(this, artRequest, null, 0)
                        }
                        else -> {
                            Log.i(TAG, "forwardToBrowser() url: $uriDeepLinkCont")
                            forwardToBrowser(Intent(Intent.ACTION_VIEW, uriDeepLinkCont))
                        }
                    }
                }
                extras != null && extras.getBoolean("intentPn") -> {
                    //la aplicacion inicio con el intent del PN, vamos a ver cual es
                    CierreApp.validarAccesoAsync(applicationContext, false)
                    val saveArt = extras.getBoolean("saveArt")
                    val typeInt = extras.getInt("action")
                    val typeArt = extras.getInt("typeArt")
                    val sondeo = extras.getInt("sondeo")
                    // idSec arrives as a string and is converted with 0 as the default.
                    val idSec = Utilities.coarseInt(extras.getString("idSec"), 0)
                    val idArt = extras.getString("idArtlaunchPlaybackService")
                    val notifExternalUrl = extras.getString("notifExternalUrl")
                    val idSondeo = extras.getString("idSondeo")
                    val notifParcBundle = extras.getParcelable<Audio>("audio")

                    // Action 7 opens the alerts screen whatever the other extras hold. Otherwise
                    // the first matching case wins, in order: external URL, audio payload,
                    // article, surveys.
                    when (typeInt) {
                        7 -> PushActivity.open(this, "Alertas")
                        else -> when {
                            !Utilities.isNullorEmpty(notifExternalUrl) ->
                                WebviewActivity.openWeb(notifExternalUrl!!, this, "",true)
                            notifParcBundle != null -> {
                                if (Connectivity.isOnline(applicationContext)){
                                    Utils.sendInfostats(this, "47", "DesarrolloMovil_407", null)
                                    // From Android O a service started this way must go through
                                    // startForegroundService, and the service must then call
                                    // startForeground promptly.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        startForegroundService(PlaybackService.getIntent(this, notifParcBundle, true))
                                    } else {
                                        startService(PlaybackService.getIntent(this, notifParcBundle, true))
                                    }
                                } else {
                                    showSnackBar(resources.getString(R.string.description_no_conexion), Snackbar.LENGTH_LONG, true)
                                }
                            }
                            // An article opens when sondeo is non-zero or idSondeo is null or "0";
                            // e.g. sondeo 0 with idSondeo "12" falls through to openSurveys.
                            sondeo != 0 || idSondeo == null || idSondeo == "0" -> {
                                // viene un artículo de la pn
                                val artRequest = ArticuloParcial().apply {
                                    this.save = saveArt
                                    this.urlArticulo = Utils.buildArticleUrl(this@MainActivity, typeArt, idArt as String, "")
                                }
                                Utils.open(this, artRequest, null, idSec)
                            }
                            else -> openSurveys()
                        }
                    }
                    // The push flag is removed from the intent itself; the extras bundle read
                    // above is a separate copy, so later resumes see no intentPn.
                    intent.putExtra("keyOpenModule", false)
                    // remover campos del PN
                    intent.removeExtra("intentPn")
                }
                extras != null && extras.getInt("open_ei_shortcut") == 1 -> {
                    Log.e(TAG, "Carga EI from shortcut!")
                    // The shortcut selects module 2 through all three setters before opening the
                    // print edition.
                    currentModule = MODULE_EI
                    updateModule(MODULE_EI)
                    setModule(MODULE_EI)
                    openEdicionImpresa(false, null)
                    intent.removeExtra(KEY_OPEN_EI_SC)
                }
            }
        } catch (e: Exception) {
            // Any routing failure, such as a !! or cast on a missing extra, is only logged, and
            // the rest of onResume still runs.
            Log.e(TAG, "Exception message: ${e.message}")
        }

        val dataManager = Utils.getDataManager(this).apply {
            // Records this resume time under VAL_LAST_OPEN.
            saveConfig(Config.VAL_LAST_OPEN, System.currentTimeMillis().toString(), true)
        }

        when {
            Prefs.getAudioShake(applicationContext) -> registerShakeDetector()
            else -> unregisterShakeDetector()
        }

        when {
            !fromSplash -> {
                // A missing or non-numeric TSTAMP_INIT counts as 0, which makes the elapsed time
                // exceed any normal restart window and forces a reload.
                val timeStop = dataManager.getConfig(Config.TSTAMP_INIT).run {
                    if (Utilities.isNumeric(this)) toLong() else 0L
                }
                // VAL_TIME_RESTART is read as minutes with a default of 240; e.g. 240 × 60000 =
                // 14,400,000 ms, so more than four hours since TSTAMP_INIT calls reloadAppData.
                val timeToRestart = dataManager.getConfig(Config.VAL_TIME_RESTART).run {
                    (if (Utilities.isNumeric(this)) this.toLong() else 240L) * 60000L
                }
                if ((System.currentTimeMillis() - timeStop) > timeToRestart) {
                    SplashActivity.reloadAppData(this)
                }
            }
            else -> CierreApp.validarAccesoAsync(this, false)
        }
        fromSplash = false

        // Menu visibility is updated only when a PortadaFragment currently fills main_frame, using
        // its menuListener.
        val visibleFm: Fragment? = supportFragmentManager.findFragmentById(R.id.main_frame)
        if (visibleFm is PortadaFragment) {
            setOnMenuVisibility(visibleFm.menuListener)
        }
        // Added on each resume and removed in onPause, so the listener is attached only while the
        // activity is in the foreground.
        supportFragmentManager.addOnBackStackChangedListener(mOnBackStackChangedListener)

        // This scope is not tied to the activity's lifecycle, so the call still runs 2.5 s later
        // even if the activity is paused or finishing meanwhile; it receives applicationContext
        // rather than the activity.
        CoroutineScope(Dispatchers.Main).launch {
            delay(2500)
            acknowledgePurchaseIfNeeded(applicationContext)
        }

        // The base resume runs only after all the routing and checks above.
        super.onResume()
        if (openDrawerCount > 0 ){
            // Menu images and text are refreshed only once the drawer has been opened at least
            // once.
            updateMenuImages()
            updateMenuText()
        }

    }


    @Suppress("DEPRECATION")
    override fun onStart() {
        super.onStart()
        updateMenu(this)
        // A new receiver is created on each start, and onStop unregisters it and clears the field,
        // so the two calls must stay paired.
        newsBroadcastReceiver = NewsBroadcastReceiver { onDownloadNewsFinish() }
        val intentFilterNews = IntentFilter("com.tallevel.noticiasplay.services.NEWS_UPDATED")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // A partir de Android 13 (API nivel 33) es necesario indicar el flag
            // RECEIVER_EXPORTED o el flag RECEIVER_NOT_EXPORTED para registrar el
            // broadcast receiver. Se define que sea RECEIVER_NOT_EXPORTED.
            registerReceiver(
                newsBroadcastReceiver,
                intentFilterNews,
                RECEIVER_NOT_EXPORTED
            )
        } else {
            // Para Android 12 y anteriores se mantiene el funcionamiento anterior.
            registerReceiver(newsBroadcastReceiver, IntentFilter("com.tallevel.noticiasplay.services.NEWS_UPDATED"))
        }
    }

    override fun onStop() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this depends on onStart having registered it.
        unregisterReceiver(newsBroadcastReceiver)
        newsBroadcastReceiver = null
        super.onStop()
    }

    override fun onPause() {
        unregisterShakeDetector()
        supportFragmentManager.removeOnBackStackChangedListener(mOnBackStackChangedListener)
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        CierreApp.onDestroy()

    }

    /**
     * These keys must match the ones read when state is restored. secondaryTitle must already be
     * initialized here, or the lateinit read throws.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("currModule", currentModule)
        outState.putInt("currPortada", currentPortada)
        outState.putInt("IMAGEVIEW_SELECTED", lastIvSelected)
        outState.putBoolean("MENU_ITEMS_AVAILABLE", menuTextItemsVisible)
        outState.putString("secondaryTitle", secondaryTitle.text.toString())
        outState.putInt("tutorialPosition", indexTutorial)
        outState.putString("lastlevel", lastLevelOnBackstack)
        outState.putInt("lastModule", lastModule)
        outState.putInt("openDrawerCount", openDrawerCount)
        super.onSaveInstanceState(outState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar home button goes through the same custom back handling as the back
                // action instead of the default up navigation.
                handleOnBackPressedCustom()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /*
     * Turns the main screen's button taps, back presses and incoming intent actions into fragment
     * loads, drawer changes and module switches. onClick and handleOnBackPressedCustom share
     * currentModule, lastModule, openDrawerCount and lastLevelOnBackstack. openDrawerCount rises when
     * search is opened from a section and falls as modules are reopened or back closes a drawer, so
     * buttons use it to decide whether to just reopen the left menu. Back handling first checks
     * sectionsOpen, then picks a pop target from the back stack names "homePrimary" through
     * "homeQuaternary". doActionFromIntent reads an intent's action and extras and sends it to the
     * matching loader.
     */
    /**
     * ----------------------------------OnClickListener Buttons----------------------------------
     */
    override fun onClick(v: View) {
        if (disableClicks) return
        when (v.id) {
            R.id.btnAvisos -> WebviewActivity.openWeb(
                Utils.getDataManager(this).getConfig(Config.URL_AVISOS_ICON),
                this,
                true,
                true
            )

            // Closes only the END (right) drawer. The left menu has its own opener.
            R.id.btnCloseDrawer -> drawerLayout.closeDrawer(GravityCompat.END)
            R.id.btnEdicionImpresa -> {
                // In module 2 with no pending count, the tap does nothing.
                if (currentModule == MODULE_EI && openDrawerCount <= 0) return
                if (currentModule == MODULE_EI) {
                    // In module 2 with a pending count, the left menu is reopened and the count is
                    // left unchanged.
                    if (openDrawerCount > 0) {
                        openLeftMenu()
                        return
                    }
                    openEdicionImpresa(false, null)
                    if (openDrawerCount > 0) openDrawerCount--
                    updateMenuImages()
                    updateMenuText()
                } else {
                    // From any other module, Edicion impresa opens with false and no data. The
                    // count drops by one if positive, and the menu icons and labels are redrawn.
                    openEdicionImpresa(false, null)
                    if (openDrawerCount > 0) openDrawerCount--
                    updateMenuImages()
                    updateMenuText()
                }
            }

            R.id.btnHome -> {
                if (currentModule == MODULE_TR && openDrawerCount <= 0) return
                // Home clears the whole count, while the other buttons decrement it by one.
                if (openDrawerCount > 0) openDrawerCount = 0
                updateViewsForModulo(MODULE_TR)
                goHome()
                // Menu images and text are refreshed only when currentModule has come back to
                // lastModule.
                if (currentModule == lastModule) {
                    updateMenuImages()
                    updateMenuText()
                }
            }

            R.id.btnMisTemas -> if (currentModule != MODULE_PT) {
                // A back stack deeper than one entry reloads the module 4 principal portada and
                // opens the left menu without calling updateViewsForModulo.
                if (supportFragmentManager.backStackEntryCount > 1) {
                    loadPortadaPrincipal(MODULE_PT)
                    openLeftMenu()
                    return
                }
                updateViewsForModulo(MODULE_PT)
                if (openDrawerCount > 0) openDrawerCount--
                openLeftMenu()
            } else {
                // Already in module 4 with a pending count, the tap only reopens the left menu.
                if (openDrawerCount > 0) {
                    openLeftMenu()
                    return
                }
                if (supportFragmentManager.backStackEntryCount > 1) {
                    loadPortadaPrincipal(MODULE_PT)
                    openLeftMenu()
                    return
                }
                updateViewsForModulo(MODULE_PT)
                if (openDrawerCount > 0) openDrawerCount--
                openLeftMenu()
            }

            // Starts PlaylistActivity by its class name string through Intents.openContent, with 1
            // and the title "Escuchar notas".
            R.id.btnPlaylist -> Intents.openContent(
                this,
                1,
                "com.tallevel.noticiasplay.playlists.PlaylistActivity",
                "Escuchar notas",
                null
            )

            R.id.btnSearchFromSection -> {
                // Each search opening adds one. btnSecciones and the other buttons read this count
                // later.
                openDrawerCount++
                var lastModSearch = 0
                // Local string copy that shadows the field, because the Utils origin checks take a
                // String.
                val currentPortada = currentPortada.toString()
                val portadaOpinionFragment = supportFragmentManager.findFragmentByTag("opinionCover")
                var isVisible: Boolean? = null
                if (portadaOpinionFragment != null) {
                    isVisible = portadaOpinionFragment.isVisible
                }
                // Picks the origin in this order: an opinion portada id, or a visible
                // "opinionCover" fragment, gives 4; a socials id gives 2; module 3 gives 3;
                // anything else stays 0.
                if (Utils.isSearchingFromOpinion(currentPortada) || isVisible != null && isVisible) {
                    lastModSearch = 4
                } else if (Utils.isSearchingFromSocials(currentPortada)) {
                    lastModSearch = 2
                } else if (currentModule == MODULE_PLAY) {
                    lastModSearch = 3
                }
                // Stored in Prefs, so the chosen origin outlives this handler.
                Prefs.setModBusquedaActiva(applicationContext, lastModSearch)
                // Added at level "homeQuaternary". Back from there tries "homeTertiary", then
                // "homeSecondary", then "homePrimary".
                loadFragment(SearchFragment.newInstance(), R.id.main_frame, SearchFragment.TAG, true, "homeQuaternary")
                // Module 8 is the value btnSecciones and back handling test to tell that search is
                // showing.
                updateModule(MODULE_SEARCH)
            }

            R.id.btnSecciones -> {
                // Outside module 8, the button only opens the left menu.
                if (currentModule != MODULE_SEARCH) {
                    openLeftMenu()
                    return
                }
                // With exactly two pending openings, the menu is reopened as it is. Otherwise one
                // custom back step runs first, leaving search, and then the menu opens.
                if (openDrawerCount == 2) {
                    openLeftMenu()
                    return
                }
                handleOnBackPressedCustom()
                openLeftMenu()
            }

            R.id.btnUtilerias -> {
                // A blank MENU_URL forces the old right drawer.
                val blank = Utils.getDataManager(applicationContext).getConfig(Config.MENU_URL)
                    .isBlank()
                // "new_menu_enabled" defaults to true. AppMenuActivity starts only when that pref
                // is true and the menu URL is not blank.
                if (!Prefs.getBoolean(
                        this,
                        "new_menu_enabled",
                        true
                    )
                    || blank
                ) drawerLayout.openDrawer(GravityCompat.END) else AppMenuActivity.startActivity(
                    this
                )
            }

            // In module 3 with no pending count, the tap is ignored. From any other module, Play
            // opens, the count drops by one if positive, and the menu is redrawn.
            R.id.btnVideos -> if (currentModule == MODULE_PLAY && openDrawerCount <= 0) return else if (currentModule != MODULE_PLAY) {
                openModulePlay()
                if (openDrawerCount > 0) openDrawerCount--
                updateMenuImages()
                updateMenuText()
            } else {
                // Already in module 3 with a pending count, the tap only reopens the left menu.
                if (openDrawerCount > 0) {
                    openLeftMenu()
                    return
                }
                openModulePlay()
                if (openDrawerCount > 0) openDrawerCount--
                updateMenuImages()
                updateMenuText()
            }
        }
    }

    /**
     * True only for a plain PortadaFragment, not PortadaPagerFragment, in main_frame, with module
     * 4 and the module's principal portada id. btnMisTemas and "homeTertiary" back use this.
     */
    val isPortadaPrincipalDePTVisible: Boolean
        get() {
            val f = supportFragmentManager.findFragmentById(R.id.main_frame)
            return f is PortadaFragment && currentModule == MODULE_PT && currentPortada == getIdPortadaPrincipal(
                MODULE_PT
            )
        }

    /**
     * Same test for module 1. "homeSecondary" back uses it to decide whether to go home.
     */
    val isPortadaPrincipalDeTRVisible: Boolean
        get() {
            val f = supportFragmentManager.findFragmentById(R.id.main_frame)
            return f is PortadaFragment && currentModule == MODULE_TR && currentPortada == getIdPortadaPrincipal(
                MODULE_TR
            )
        }

    /**
     * Custom back step. While sections are open it closes the drawer or leaves the current
     * section; otherwise it pops by level name, goes home, or finishes.
     */
    fun handleOnBackPressedCustom() {
        val sectionsOpen = sectionsOpen
        if (sectionsOpen) {
            // If the right drawer is open, back only closes it and takes one off the count.
            if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                drawerLayout.closeDrawer(GravityCompat.END)
                openDrawerCount--
                return
            } else {
                // Module 1 clears the count, and other modules decrement it if it is positive.
                if (currentModule == MODULE_TR) openDrawerCount =
                    0 else if (openDrawerCount > 0) openDrawerCount--
                if (currentModule != MODULE_SEARCH) {
                    val main = supportFragmentManager.findFragmentById(R.id.main_frame)
                    val isPortada = main is PortadaPagerFragment || main is PortadaFragment
                    if (isPortada) {
                        if (supportFragmentManager.backStackEntryCount > 1) {
                            if (currentModule != MODULE_PT) {
                                // Outside module 4 with a deeper stack, one entry is popped, then
                                // the stack pops down to "MenuFragment". Flag 0 keeps that named
                                // entry.
                                supportFragmentManager.popBackStack()
                                supportFragmentManager.popBackStack(
                                    "MenuFragment",
                                    0
                                )
                            } else {
                                // Module 4 reloads its principal portada instead of popping.
                                loadPortadaPrincipal(MODULE_PT)
                            }
                        } else {
                            if (currentModule != MODULE_PT) {
                                supportFragmentManager.popBackStack(
                                    "MenuFragment",
                                    0
                                )
                            } else {
                                loadPortadaPrincipal(MODULE_PT)
                            }
                        }
                    } else {
                        // For a non-portada fragment, other modules pop one entry, while module 4
                        // reloads its principal portada at level "homeSecondary".
                        if (currentModule != MODULE_PT) {
                            supportFragmentManager.popBackStack()
                        } else {
                            loadPortadaPrincipal(MODULE_PT, "homeSecondary")
                        }
                    }
                } else {
                    // Leaving search (module 8) restores the module that was active before it,
                    // then pops the search entry.
                    currentModule = lastModule
                    supportFragmentManager.popBackStack()
                }
                updateMenuImages()
                updateMenuText()
            }
        } else {
            updateMenuImages()
            updateMenuText()
            when (lastLevelOnBackstack) {
                "homePrimary" -> {
                    // Back on the first level in module 1 calls finish, which is overridden to
                    // quit.
                    if (currentModule == MODULE_TR) {
                        finish()
                        return
                    }
                    updateViewsForModulo(MODULE_TR)
                    goHome()
                    currentModule = MODULE_TR
                    return
                }
                "homeSecondary" -> {
                    // From module 2, the second level goes straight home to module 1.
                    if (currentModule == MODULE_EI) {
                        updateViewsForModulo(MODULE_TR)
                        goHome()
                        currentModule = MODULE_TR
                    } else {
                        popBackstack(
                            supportFragmentManager,
                            "homePrimary"
                        )

                        // If the module 1 principal portada is not showing after popping to
                        // "homePrimary", the code switches to module 1 and goes home.
                        if (!isPortadaPrincipalDeTRVisible) {
                            currentModule = MODULE_TR
                            if (currentModule == MODULE_TR) {
                                updateViewsForModulo(MODULE_TR)
                                goHome()
                            }
                            updateMenuImages()
                            updateMenuText()
                        }
                    }
                    return
                }
                "homeTertiary" -> {
                    if (currentModule == MODULE_PT) {
                        // In module 4, back first returns to the principal portada. Only from
                        // there does it switch to module 1 and pop toward "homeSecondary" or
                        // "homePrimary".
                        if (!isPortadaPrincipalDePTVisible) {
                            loadPortadaPrincipal(MODULE_PT, "homeSecondary")
                            return
                        } else {
                            currentModule = MODULE_TR
                            if (!popBackstack(supportFragmentManager, "homeSecondary")) {
                                popBackstack(supportFragmentManager, "homePrimary")
                            }
                            return
                        }
                    } else if (currentModule == MODULE_PLAY) {
                        openModulePlay()
                        return
                    }
                    // Falls back to "homePrimary" when popBackstack returns false for
                    // "homeSecondary".
                    if (!popBackstack(supportFragmentManager, "homeSecondary")) {
                        popBackstack(supportFragmentManager, "homePrimary")
                    }
                    return
                }
                "homeQuaternary" -> {
                    updateMenuImages()
                    updateMenuText()
                    // Tries the levels in order tertiary, secondary, primary, stopping at the
                    // first pop that returns true.
                    if (!popBackstack(supportFragmentManager, "homeTertiary")) {
                        if (!popBackstack(supportFragmentManager, "homeSecondary")) {
                            popBackstack(supportFragmentManager, "homePrimary")
                            return
                        }
                    }
                    return
                }
            }
            // With no matching level, other modules go home, and module 1 pops a single entry.
            if (currentModule != MODULE_TR) {
                updateViewsForModulo(MODULE_TR)
                goHome()
                return
            }
            supportFragmentManager.popBackStack()
        }
    }

    /**
     * Every finish call, including the one in back handling, goes through quit instead of the base
     * finish.
     */
    override fun finish() {
        quit()
    }

    fun clearIntentAction() {
        // After this, doActionFromIntent on this intent finds a null action and does nothing.
        intent.action = null
    }

    private fun doActionFromIntent(passedIntent: Intent) {
        val action = passedIntent.action
        // The title is null when the intent has no extras.
        val title = if (passedIntent.extras != null) passedIntent.extras!!.getString("title") else null
        if (action != null) {
            when (action) {
                "open_portada" -> loadPortada(
                    intent.getIntExtra(
                        "extra_module_id",
                        0
                    ), intent.getIntExtra("extra_id_programa", 0), intent.getStringExtra("url"), title
                )
                "open_portada_from_scheme" -> loadPortadaWithScheme(intent.getStringExtra("url"))
                "open_portada_opinion" -> {
                    val f = supportFragmentManager.findFragmentById(R.id.main_frame)
                    // Missing extras give id 0, a null feed URL and level "homeTertiary".
                    val id = if (passedIntent.extras != null) passedIntent.extras!!.getInt("data") else 0
                    val feedUrl = if (passedIntent.extras != null) passedIntent.extras!!.getString("url") else null
                    val level =
                        passedIntent.extras?.getString("level") ?: "homeTertiary"
                    // Skips the load when an opinion portada already fills main_frame.
                    if (f !is PortadaOpinionFragment) {
                        loadPortadaOpinion(id, feedUrl, level)
                    }
                }
                "load_portadas" -> loadPortadas(
                    intent.getIntExtra(
                        "extra_id_programa",
                        0
                    ), intent.getIntExtra("extra_module_id", 0)
                )
                "open_section" -> {
                    // Reads the typed Serializable through IntentCompat. A missing or null value
                    // opens nothing.
                    val s = IntentCompat.getSerializableExtra(passedIntent, "data", SeccionLite::class.java)
                    if (s != null) openSectionFromOutside(s)
                }
                "open_content" -> {
                    val data = if (passedIntent.extras != null) passedIntent.extras!!.getString("data") else null
                    if (data != null) {
                        // A case-insensitive "search" in data sets module 8 before loading, so
                        // back handling treats the new fragment as search.
                        if (data.contains("search", true)) {
                            updateModule(MODULE_SEARCH)
                        }
                        // The same data string serves as the fragment to load, its tag, and its
                        // back stack level name.
                        loadFragment(data, R.id.main_frame, data, true, data)
                    } else {
                        Log.d(TAG, "doActionFromIntent(), Intents.ACTION_OPEN_CONTENT, data is null, omitting loadFragment")
                    }
                }
                "open_left_menu" -> openLeftMenu()
                "open_tutorial" -> {
                    goHome()
                    // Hides the back view and clears the secondary title before the tutorial
                    // starts.
                    findViewById<View>(R.id.back).visibility = View.GONE
                    findViewById<TextView>(R.id.secondary_title).text = ""
                    lifecycleScope.launch {
                        // tutorial() runs on the IO dispatcher, and showTutorial runs back in
                        // lifecycleScope's context, which is cancelled with the activity's
                        // lifecycle.
                        val list = withContext(Dispatchers.IO) {
                            tutorial()
                        }
                        showTutorial(0, list)
                    }
                }
                "webview_dialog" -> {
                    val url = if (passedIntent.extras != null) passedIntent.extras!!.getString("data") else null
                    if (url != null) {
                        val fragmentManager = supportFragmentManager
                        val fragmentTransaction = fragmentManager.beginTransaction()
                        // The dialog is shown on a transaction added to the back stack under
                        // WebviewDialog.TAG, so back pops it like a fragment entry.
                        fragmentTransaction.addToBackStack(WebviewDialog.TAG)
                        val dialogWebview = WebviewDialog.newInstance(url)
                        dialogWebview.show(fragmentTransaction, WebviewDialog.TAG)
                    }
                }
                "open_sondeos" -> openSurveys()
                "open_edicion_impresa" -> openEdicionImpresa(
                    true, if (passedIntent.extras != null) passedIntent.extras!!.getString("data") else null
                )
            }
        }
    }

    /*
     * Hosts the app's main screen: a drawer layout, a bottom button bar, a right-side menu grid, a
     * text-mode switch, social links and an optional shake gesture. The setup in init wires the views
     * and subscribes to the view model's LiveData and the DataStore flow, so the menu grid and switch
     * redraw whenever those sources emit. The open-drawer counter is shared between the drawer
     * listener and openModulePlay. Credential changes flow through onCredentialsUpdated into the menu,
     * the music service and crash reporting.
     */
    /**
     * Share and FBHelper both see every result before the superclass handles it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Share.onActivityResult(requestCode, resultCode, data)
        FBHelper.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Se llama cuando la actividad recibe un nuevo intent
     * @param intent intent con los datos recibidos
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d("MainActivity", "onNewIntent(), ${intent.extras}")
        // Replaces the stored intent, so later getIntent calls return this one rather than the
        // launch intent.
        setIntent(intent)
        doActionFromIntent(intent)
    }

    override fun onRightMenuAdapterItemClick(
        type: Int,
        content: String, title: String, item: ItemMenuDerecho?
    ) {
        // A help item, matched by the title "Ayuda" or type 8, launches rightMenuItemClick in a
        // coroutine. Execution still falls through, so the drawer also closes and openContent also
        // runs.
        if (title == "Ayuda" || type == 8) {
            val context = applicationContext as MyApplicationContext
            lifecycleScope.launch {
                rightMenuItemClick(context, this@MainActivity)
            }
        }

        drawerLayout.closeDrawer(Gravity.END)

        Intents.openContent(
            this, type, content, title, item,
            currentPortada
        )
    }

    /**
     * Only a fragment in main_frame that implements Reloadable is refreshed, always with argument
     * 0. Any other fragment is left untouched.
     */
    private fun onDownloadNewsFinish() {
        val lastFragment = supportFragmentManager.findFragmentById(R.id.main_frame)
        if (lastFragment is Reloadable) {
            lastFragment.onReload(0)
        }
    }

    override fun getCloseBehavior(): CloseBehavior {
        return CloseBehavior.build(2)
    }

    /**
     * Refreshes the menu and dismisses any trial dialog before pushing the new auth status. A
     * missing status becomes 0.
     */
    override fun onCredentialsUpdated() {
        setCloseWebViewOnNoCredentials(true)
        updateMenu(applicationContext)
        mSubTrialDialog?.dismiss()
        val status = Cierre.getCredentials(applicationContext)
            .status?.toInt() ?: 0
        // Update status to player service
        MusicService.instance
            ?.updateAuthStatus(status)
            ?: MusicService.saveAuthStatus(applicationContext, status)
        // With no usuarioInfostats, the user id is set to an empty string.
        Firebase.crashlytics.setUserId(
            CierreApp.getCredentials(this).usuarioInfostats ?: ""
        )
    }

    private fun init() {
        // Configura vistas
        drawerLayout = findViewById(R.id.drawer_layout)

        ivSecciones = findViewById(R.id.ivSecciones)

        ivHome = findViewById(R.id.ivHome)

        ivEdicionImpresa = findViewById(R.id.ivEdicionImpresa)

        ivVideos = findViewById(R.id.ivVideos)

        ivParaTi = findViewById(R.id.ivParaTi)

        containerButtonsMenu = findViewById(R.id.containerButtonsMenu)

        // Keeps openDrawerCount in step with the drawers; the slide and state callbacks are
        // intentionally empty.
        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerOpened(drawerView: View) {
                openDrawerCount++
            }

            override fun onDrawerClosed(drawerView: View) {
                // The guard keeps the count from going negative if a close is reported without a
                // matching open.
                if (openDrawerCount > 0)
                    openDrawerCount--
            }

            override fun onDrawerStateChanged(newState: Int) {}
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
        })

        // Configurar OnClickListener para los LinearLayouts que envuelven los ImageViews
        (ivSecciones.parent as LinearLayout).setOnClickListener(this)
        (ivHome.parent as LinearLayout).setOnClickListener(this)
        (ivEdicionImpresa.parent as LinearLayout).setOnClickListener(this)
        (ivVideos.parent as LinearLayout).setOnClickListener(this)
        (ivParaTi.parent as LinearLayout).setOnClickListener(this)

        // This shares the activity's onClick with the bottom-bar wrappers, so that handler must
        // tell them apart by view.
        findViewById<View>(R.id.btnCloseDrawer).setOnClickListener(this)

        rvRightMenu = findViewById(R.id.rv_right_menu)
        // The load is requested before observing. Each emission then builds a fresh adapter and a
        // 3-column grid, replacing the previous list entirely.
        viewModel.loadMenuItems()
        viewModel.menuItems.observe(this){
            setItemsIconDrawable(it)
            val adapter = RightMenuAdapter(this, it.toMutableList())
            adapter.setRightMenuAdapterListener(this)
            rvRightMenu.layoutManager = GridLayoutManager(this, 3)
            rvRightMenu.adapter = adapter
        }
        modoTextoSwitch = findViewById(R.id.switch_modo_texto)
        // User toggles persist the new mode in a coroutine tied to the activity lifecycle.
        modoTextoSwitch?.setOnCheckedChangeListener { _, isChecked ->
            Log.d("MainActivity", "Modo texto is checked!!")
            lifecycleScope.launch {
                modoTextoChanged(this@MainActivity, isChecked)
            }
        }

        // Mirrors the stored value back onto the switch. CompoundButton only calls its listener
        // when the state actually changes, so echoing the same value does not relaunch
        // modoTextoChanged.
        dataStore.data.mapPreferencesToModoTexto().onEach { isChecked ->
            Log.d("MainActivity", "Modo texto updated: $isChecked")
            modoTextoSwitch?.isChecked = isChecked
        }.launchIn(lifecycleScope)

        viewModel.getRedesSociales()
        viewModel.redesSociales.observe(this){ redes ->
            buildRedesSociales(redes)
        }
        // Opens the privacy notice only when the configured URL is non-empty. Otherwise the tap
        // does nothing.
        findViewById<View>(R.id.tvTalleVel).setOnClickListener { v: View ->
            val context = v.context
            val urlAvisoPrivacidad = Utils.getDataManager(context)
                .getConfig(Config.URL_PRIVACIDAD)
            if (!Utilities.isNullorEmpty(urlAvisoPrivacidad)) {
                WebviewActivity.openWeb(
                    urlAvisoPrivacidad, this@MainActivity,
                    getString(R.string.aviso_privacidad), true
                )
            }
        }
        // The left menu is built from currentModule, with false as its third argument.
        LeftMenu.init(currentModule, this@MainActivity, false)
    }

    /**
     * The sensor manager is always fetched, but the detector and accelerometer exist only with the
     * preference enabled. This method does not register the detector with the sensor manager.
     */
    private fun inicializaSensores() {
        mSensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        if (Prefs.getAudioShake(applicationContext)) {
            mAccelerometer = mSensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            mShakeDetector = ShakeDetector()
            mShakeDetector?.setOnShakeListener(object : ShakeDetector.OnShakeListener {
                // Any shake count opens PlaylistActivity; the count is ignored.
                override fun onShake(count: Int) {
                    startActivity(Intent(this@MainActivity, PlaylistActivity::class.java))
                }
            })
        }
    }


    private fun openModulePlay() {
        // Treats opening this module as closing one drawer level, using the same non-negative
        // guard as the drawer listener.
        if (openDrawerCount > 0) openDrawerCount--

        val dm = Utils.getDataManager(applicationContext)
        // The same module value is used both to resolve the portada id and to update the module
        // views, so the two stay consistent.
        val moduloPortadaPrincipal = MODULE_PLAY
        val idPortadaPrincipal = getIdPortadaPrincipal(moduloPortadaPrincipal)
        val sl = dm.getSeccionLite(idPortadaPrincipal)
        // If no section is found for the resolved id, a short snackbar asks the user to wait and
        // the failing ids are logged.
        if (sl != null) {
            val fragment = PortadaFragment
                .getInstance(sl.id, sl.feedUrl as String, true, false)
            fragment.let {
                this.setOnMenuVisibility(it.menuListener)
                // The fragment is installed under the tag "homeSecondary" after its menu listener
                // is attached.
                this.setMainView(it, "homeSecondary")
                this.updateViewsForModulo(moduloPortadaPrincipal, sl)
            }
        } else {
            showSnackBar(
                getString(R.string.msg_esperar),
                Snackbar.LENGTH_SHORT, false)
            Log.e("MainActivity", "loadPortadaPrincipal(): " +
                "portada not found for ids $idPortadaPrincipal | $moduloPortadaPrincipal")
        }
    }

    /*
     * Drives the main screen's bottom navigation bar. It tracks the active module (1 tiempo real, 2
     * edición impresa, 3 videos, 4 para ti, plus 7 and 8), tints the tab icons and labels, and loads
     * the left-menu categories for that module. initAssets must run before updateMenuImages or
     * updateMenuText, because those read the colors and drawables it builds. setModule is the central
     * path: it sets currentModule, refreshes icons and labels, then queries the data
     * manager and passes the list to LeftMenu.swapData. Icon and label choice also depends on
     * openDrawerCount, lastModule and the surveys state.
     */
    // Builds every color and on/off drawable pair once. The views and updateMenuImages rely on
    // these being non-null, so it must run before any module switch.
    private fun initAssets(r : Resources) {

        colorVideo = ResourcesCompat.getColor(r, R.color.orange_video, null)
        colorAccent = ResourcesCompat.getColor(r, R.color.colorAccent, null)
        colorWhite = ResourcesCompat.getColor(r, R.color.white, null)

        // mutate() gives this instance its own state. The tint then stays on icHeader instead of
        // spreading to launcherOff, which is loaded afterwards from the same resource.
        icHeader = ResourcesCompat.getDrawable(r, R.drawable.ic_tiemporeal, null)?.mutate()
        DrawableCompat.setTint(DrawableCompat.wrap(icHeader!!), colorAccent)
        launcherOff = ResourcesCompat.getDrawable(r, R.drawable.ic_tiemporeal, null)

        impresaOn = ResourcesCompat.getDrawable(r, R.drawable.ic_impreso, null)?.mutate()
        DrawableCompat.setTint(DrawableCompat.wrap(impresaOn!!), colorAccent)
        impresaOff = ResourcesCompat.getDrawable(r, R.drawable.ic_impreso, null)

        videoOn = ResourcesCompat.getDrawable(r, R.drawable.ic_video, null)?.mutate()
        // The videos icon is tinted with the orange video color rather than the accent color,
        // matching its label in updateMenuText.
        DrawableCompat.setTint(DrawableCompat.wrap(videoOn!!), colorVideo)
        videoOff = ResourcesCompat.getDrawable(r, R.drawable.ic_video, null)

        buscadorOn = ResourcesCompat.getDrawable(r, R.drawable.ic_buscador, null)?.mutate()
        DrawableCompat.setTint(DrawableCompat.wrap(buscadorOn!!), colorAccent)
        buscadorOff = ResourcesCompat.getDrawable(r, R.drawable.ic_buscador, null)

        // The sections "on" state uses a different icon (ic_cerrar_nuevo) from the off state
        // (ic_secciones), so the tab swaps glyph as well as color.
        sectionsOn = ResourcesCompat.getDrawable(r, R.drawable.ic_cerrar_nuevo, null)
        DrawableCompat.setTint(DrawableCompat.wrap(sectionsOn!!), colorAccent)
        sectionsOff = ResourcesCompat.getDrawable(r, R.drawable.ic_secciones, null)

        paraTiOn = ResourcesCompat.getDrawable(r, R.drawable.ic_parati, null)?.mutate()
        DrawableCompat.setTint(DrawableCompat.wrap(paraTiOn!!), colorAccent)
        paraTiOff = ResourcesCompat.getDrawable(r, R.drawable.ic_parati, null)
    }

    // Reads the stats URL from stored config and passes it to InfoStatsVariables, using the
    // application context rather than the activity.
    private fun initINFOSTATS() {
        val context = applicationContext
        InfoStatsVariables.setUrlInfoStats3(context, Utils.getDataManager(context).getConfig(Config.URL_INFOSTATS3))
    }

    // Saved instance state wins over launch extras. secondaryTitle is written in both branches, so
    // its lateinit view must already be assigned before this runs.
    private fun restoreData(extras : Bundle?, savedInstanceState : Bundle?) {

        if (savedInstanceState != null) {

            currentModule = savedInstanceState.getInt("currModule", currentModule)
            currentPortada = savedInstanceState.getInt("currPortada", currentPortada)
            // Defaults to true when the key is missing. Missing integer keys fall back to the
            // current field values or to the literals shown.
            menuTextItemsVisible = savedInstanceState.getBoolean("MENU_ITEMS_AVAILABLE" , true)
            secondaryTitle.text = savedInstanceState.getString("secondaryTitle", "")
            indexTutorial = savedInstanceState.getInt("tutorialPosition", -1)
            lastLevelOnBackstack = savedInstanceState.getString("lastlevel", "")
            openDrawerCount = savedInstanceState.getInt("openDrawerCount")
            lastModule = savedInstanceState.getInt("lastModule", MODULE_TR)

            // The tutorial list is read on the IO dispatcher, then showTutorial runs back on the
            // main thread. lifecycleScope cancels the job if the activity is destroyed first.
            if (indexTutorial != -1) {
                lifecycleScope.launch {
                    val tutorial = withContext(Dispatchers.IO) {
                        loadTutorialOnRestore()
                    }
                    showTutorial(0, tutorial)
                }
            }
        }
        else {
            // On a fresh launch, keyOpenModule picks the starting module, and the text items are
            // always made visible.
            extras?.let {
                currentModule = it.getInt("keyOpenModule", currentModule)
                currentPortada = it.getInt("currPortada", currentPortada)
                menuTextItemsVisible = true
                secondaryTitle.text = ""
            } ?: run {
                // With both bundles null the state is only logged. Every field keeps its initial
                // value.
                Log.e("MainActivity", "restoreData(): all bundles null")
            }
        }
    }

    // A null title hides the view. An empty string keeps it visible but blank.
    fun setSecondaryTitleToolbar(title: String?) {

        secondaryTitle.text = title

        if(title == null) {
            secondaryTitle.visibility = View.GONE
        } else {
            secondaryTitle.visibility = View.VISIBLE
        }
    }

    // Icons and labels are refreshed before the data query, so the bar reflects the new module
    // even when no category list is found.
    private fun setModule(i : Int) {
        currentModule = i
        updateMenuImages()
        updateMenuText()

        val leftMenuItems: List<CategoriaSeccion>?
        val ctx: Context = this
        val dataManager = Utils.getDataManager(ctx)
        // Modules: 1 tiempo real, 2 edición impresa, 3 videos, 4 para ti
        when (currentModule) {
            // The query code does not always equal the module number: module 1 queries with 1,
            // module 3 with 2, module 4 with 4. The second argument is always -1.
            MODULE_TR -> leftMenuItems = dataManager.getListCategoriaSeccionLite(1, -1)
            MODULE_EI -> {
                // For the printed edition, the list depends on the configured edition date and on
                // whether EdicionImpresaFragment reports today.
                val fechaEI = dataManager.getConfig(Config.VAL_EI_FECHA_EDICION)
                val esFechaActual = EdicionImpresaFragment.isToday()
                leftMenuItems = dataManager.getListCategoriaSeccionEI(fechaEI, esFechaActual)
            }
            MODULE_PLAY -> leftMenuItems = dataManager.getListCategoriaSeccionLite(2, -1)
            MODULE_PT -> leftMenuItems = dataManager.getListCategoriaSeccionLite(4, -1)
            // Modules 7 and 8 have no left-menu list. Together with unknown values, they reach the
            // log below and swapData is not called.
            MODULE_OPINION, MODULE_SEARCH -> leftMenuItems = null
            else -> {
                Log.e("MainActivity", "Invalid current module $currentModule")
                leftMenuItems = null
            }
        }
        if (leftMenuItems != null) {
            LeftMenu.swapData(leftMenuItems, currentModule, ctx)
        } else {
            Log.e("MainActivity", "Category list for menu is empty!.")
        }
    }

    // A tab is highlighted when it is the current module with the drawer count at zero or below,
    // or when it is lastModule while the count is positive and the current module is 8. Example:
    // lastModule 3, openDrawerCount 1, currentModule 8 gives videoOn and every other icon off.
    private fun updateMenuImages() {
        ivHome.setImageDrawable(if ((currentModule == MODULE_TR && openDrawerCount <= 0) || (lastModule == MODULE_TR && openDrawerCount > 0 && currentModule == MODULE_SEARCH )) {
            icHeader
        } else { launcherOff })

        ivEdicionImpresa.setImageDrawable(if ((currentModule == MODULE_EI && openDrawerCount <= 0) || (lastModule == MODULE_EI && openDrawerCount > 0 && currentModule == MODULE_SEARCH )) {
            impresaOn
        } else { impresaOff })

        ivVideos.setImageDrawable(if ((currentModule == MODULE_PLAY && openDrawerCount <= 0) || (lastModule == MODULE_PLAY && openDrawerCount > 0 && currentModule == MODULE_SEARCH )) {
            videoOn
        } else { videoOff })

        ivParaTi.setImageDrawable(if ((currentModule == MODULE_PT && openDrawerCount <= 0) || (lastModule == MODULE_PT && openDrawerCount > 0 && currentModule == MODULE_SEARCH )) {
            paraTiOn
        } else { paraTiOff })


        // The sections icon is "on" only when openDrawerCount is positive, the current module is
        // not 8, and the surveys state is not shown.
        ivSecciones.setImageDrawable(if (openDrawerCount > 0 && currentModule != MODULE_SEARCH) {
            if (!surveysViewModel.state.value.isShown) { sectionsOn } else { sectionsOff }
        } else { sectionsOff })

    }

    // Skips setModule when the module is unchanged, so repeated taps do not reload the left menu.
    internal fun updateModule(module : Int) {
        if (currentModule != module) {
            setModule(module)
        }
    }

    // Every tab label is reset to white first, so at most one tab keeps a highlight color after
    // the branches below.
    private fun updateMenuText() {

        findViewById<TextView>(R.id.tvTiempoReal).setTextColor(colorWhite)
        findViewById<TextView>(R.id.tvEdicionImpresa).setTextColor(colorWhite)
        findViewById<TextView>(R.id.tvVideos).setTextColor(colorWhite)
        findViewById<TextView>(R.id.tvParaTi).setTextColor(colorWhite)

        if (openDrawerCount > 0) {

            // In drawer mode with module 8, tvSecciones takes the accent color, and both its text
            // and the highlighted tab follow lastModule.
            if (currentModule == MODULE_SEARCH) {
                findViewById<TextView>(R.id.tvSecciones).setTextColor(colorAccent)

                when (lastModule) {

                    MODULE_TR -> {
                        findViewById<TextView>(R.id.tvSecciones).text = getString(R.string.section_name_tr)
                        findViewById<TextView>(R.id.tvTiempoReal).setTextColor(colorAccent)
                    }
                    MODULE_EI -> {
                        findViewById<TextView>(R.id.tvSecciones).text = getString(R.string.section_name_ei)
                        findViewById<TextView>(R.id.tvEdicionImpresa).setTextColor(colorAccent)
                    }
                    MODULE_PLAY -> {
                        findViewById<TextView>(R.id.tvSecciones).text = getString(R.string.section_name_pl)
                        findViewById<TextView>(R.id.tvVideos).setTextColor(colorVideo)
                    }
                    MODULE_PT -> {
                        findViewById<TextView>(R.id.tvSecciones).text = getString(R.string.section_name_pt)
                        findViewById<TextView>(R.id.tvParaTi).setTextColor(colorAccent)
                    }
                    MODULE_OPINION -> { }
                    MODULE_SEARCH -> { }

                    else -> Log.e("MainActivity", "Invalid current module " + this.currentModule)
                }
            } else {
                // In drawer mode outside module 8, a shown survey labels the bar as tiempo real.
                // Otherwise the section label is blanked.
                if (surveysViewModel.state.value.isShown) {
                    findViewById<TextView>(R.id.tvSecciones).text = getString(R.string.section_name_tr)
                    findViewById<TextView>(R.id.tvTiempoReal).setTextColor(colorAccent)
                } else {
                    findViewById<TextView>(R.id.tvSecciones).text = ""
                }
            }
        } else {
            // With the drawer count at zero or below, the label and highlight follow
            // currentModule. Videos again uses the orange color.
            findViewById<TextView>(R.id.tvSecciones).setTextColor(colorAccent)

            when (currentModule) {

                MODULE_TR -> {
                    findViewById<TextView>(R.id.tvSecciones).text = getString(R.string.section_name_tr)
                    findViewById<TextView>(R.id.tvTiempoReal).setTextColor(colorAccent)
                }
                MODULE_EI -> {
                    findViewById<TextView>(R.id.tvSecciones).text = getString(R.string.section_name_ei)
                    findViewById<TextView>(R.id.tvEdicionImpresa).setTextColor(colorAccent)
                }
                MODULE_PLAY -> {
                    findViewById<TextView>(R.id.tvSecciones).text = getString(R.string.section_name_pl)
                    findViewById<TextView>(R.id.tvVideos).setTextColor(colorVideo)
                }
                MODULE_PT -> {
                    findViewById<TextView>(R.id.tvSecciones).text = getString(R.string.section_name_pt)
                    findViewById<TextView>(R.id.tvParaTi).setTextColor(colorAccent)
                }
                // For modules 7 and 8, every tab label stays white and tvSecciones keeps its
                // previous text.
                MODULE_OPINION -> { }
                MODULE_SEARCH -> { }

                else -> Log.e("MainActivity", "Invalid current module $currentModule")
            }
        }
    }

    /*
     * Fills the main screen's account header and its row of social buttons, resolves right-menu icons,
     * and runs a background purchase check. Up to six social buttons are filled from a list. Each icon
     * comes either from a numeric id mapped to a bundled drawable, or, when the id is 0, from a remote
     * SVG loaded through Coil. Each button is tagged with its item, so one shared listener can open
     * that item's url. Account labels, colors and icon come from JSON looked up in the config database
     * through a key built from the credentials, or from built-in defaults when none is stored. The
     * purchase check compares store purchases with a stored ticket at most once per configured
     * interval.
     */
    /**
     * Shared by every social button. It depends on buildRedesSociales having stored a RedSocial in
     * the view's tag, because the cast fails on any other tag value.
     */
    private val oclRedesSociales: View.OnClickListener = View.OnClickListener { view ->
        val red_social = view.tag as RedSocial
        if (red_social != null) {
            val uri = red_social.url
            Utils.launchCustomTabs(this@MainActivity, uri)
        }
    }

    /**
     * Pairs list positions with six fixed button ids. Items past the sixth are skipped: for a list
     * of 8, indices 6 and 7 fail the size check. Buttons with no item keep their layout
     * visibility, because this method only ever makes buttons visible.
     */
    private fun buildRedesSociales(redesSociales: List<RedSocial>) {
        val botonesRedes = intArrayOf(
            R.id.btnRed1,
            R.id.btnRed2,
            R.id.btnRed3,
            R.id.btnRed4,
            R.id.btnRed5,
            R.id.btnRed6
        )
        for (i in redesSociales.indices) {
            if (i < botonesRedes.size) {
                // An idIcon of 0 means there is no bundled icon, so the image at iconografia is
                // fetched asynchronously. The decoder factory always returns an SvgDecoder, so the
                // response is decoded as SVG whatever its type.
                if (redesSociales[i].idIcon == 0) {
                    val imageView = findViewById<ImageView>(botonesRedes[i])
                    val uri = redesSociales[i].iconografia
                    val imageLoader = Coil.imageLoader(imageView.context)
                    val request = ImageRequest.Builder(imageView.context).data(uri).target(imageView)
                    request.decoderFactory { result: SourceResult, options: Options, _: ImageLoader ->
                        SvgDecoder(
                            result.source, options, false
                        )
                    }
                    // enqueue returns at once, so the tag, listener and visibility below are set
                    // before the remote image arrives.
                    imageLoader.enqueue(request.build())
                } else {
                    // Non-zero ids go through getIconById. An id it does not map yields null,
                    // which leaves the button with no drawable.
                    val imageView = findViewById<ImageView>(botonesRedes[i])
                    imageView.setImageDrawable(getIconById(redesSociales[i].idIcon))
                }
                findViewById<View>(botonesRedes[i]).tag = redesSociales[i]
                findViewById<View>(botonesRedes[i]).setOnClickListener(oclRedesSociales)
                findViewById<View>(botonesRedes[i]).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Maps ids 1 to 4 to bundled drawables. Any other id, including 0, returns null.
     */
    private fun getIconById(idIcon: Int): VectorDrawableCompat? {
        var iconDrawable: VectorDrawableCompat? = null
        when (idIcon) {
            RM_ICON_FB -> iconDrawable =
                VectorDrawableCompat.create(resources, R.drawable.ic_facebook, null)

            RM_ICON_X -> iconDrawable = VectorDrawableCompat.create(resources, R.drawable.ic_x, null)
            RM_ICON_INSTAGRAM -> iconDrawable =
                VectorDrawableCompat.create(resources, R.drawable.ic_instagram, null)

            RM_ICON_SPOTIFY -> iconDrawable =
                VectorDrawableCompat.create(resources, R.drawable.ic_spotify, null)
        }
        return iconDrawable
    }

    /**
     * Mutates each item in place by index. Ids outside 1 to 23 store a null drawable.
     */
    private fun setItemsIconDrawable(items: List<ItemMenuDerecho>) {
        for (i in items.indices) {
            items[i].setIconDrawable(getItemDrawable(items[i].idIcon))
        }
    }

    /**
     * Ids 1 to 13 load through ResourcesCompat, which accepts any drawable type. Ids 14 to 23 go
     * through VectorDrawableCompat, which from API 24 wraps any drawable type. Unknown ids return
     * null.
     */
    private fun getItemDrawable(idIcon: Int): Drawable? {
        var iconDrawable: Drawable? = null
        when (idIcon) {
            ID_ICON_AVISOS -> iconDrawable = ResourcesCompat.getDrawable(resources, R.drawable.menu_avisos, null)
            ID_ICON_MI_CARPETA -> iconDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.menu_carpeta, null)

            ID_ICON_CLIMA -> iconDrawable = ResourcesCompat.getDrawable(resources, R.drawable.menu_clima, null)
            ID_ICON_LOMASVISTO -> iconDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.menu_mas_visto, null)

            ID_ICON_ESCUCHAR_NOTAS -> iconDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.menu_escuchar_notas, null)

            ID_ICON_OJO_CIUDADANO -> iconDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.menu_ojo_ciudadano, null)

            ID_ICON_DIVISAS -> iconDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.menu_divisas, null)

            ID_ICON_SONDEOS -> iconDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.menu_sondeos, null)

            ID_ICON_ALERTAS -> iconDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.menu_alertas, null)

            ID_ICON_TELEFONOS_EMERGENCIAS -> iconDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.menu_emergencias, null)

            ID_ICON_FOTOTIENDA -> iconDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.menu_fototienda, null)

            ID_ICON_HOROSCOPOS -> iconDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.menu_horoscopos, null)

            ID_ICON_CONTACTANOS -> iconDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.menu_contactanos, null)

            ID_ICON_SETTINGS -> iconDrawable =
                VectorDrawableCompat.create(resources, R.drawable.menu_settings, null)

            ID_ICON_TEMPERATURE -> iconDrawable =
                VectorDrawableCompat.create(resources, R.drawable.menu_temperature, null)

            ID_ICON_PLAY -> iconDrawable = VectorDrawableCompat.create(resources, R.drawable.menu_play, null)
            ID_ICON_VIDEO -> iconDrawable = VectorDrawableCompat.create(resources, R.drawable.menu_video, null)
            ID_ICON_NEWS -> iconDrawable =
                VectorDrawableCompat.create(resources, R.drawable.menu_newspaper, null)

            ID_ICON_EARTH -> iconDrawable = VectorDrawableCompat.create(resources, R.drawable.menu_earth, null)
            ID_ICON_INFORMATION -> iconDrawable =
                VectorDrawableCompat.create(resources, R.drawable.menu_information, null)

            ID_ICON_HELP -> iconDrawable = VectorDrawableCompat.create(resources, R.drawable.menu_help, null)
            ID_ICON_APP_TOUR -> iconDrawable = VectorDrawableCompat.create(resources, R.drawable.menu_apps, null)
            ID_ICON_RADIO -> iconDrawable = VectorDrawableCompat.create(resources, R.drawable.menu_radio, null)
        }
        return iconDrawable
    }

    /**
     * GONE removes the container from layout entirely rather than only hiding it, so surrounding
     * views take its space.
     */
    private fun showMenuModules(showMainMenu: Boolean) {
        if (showMainMenu) {
            containerButtonsMenu.visibility = View.VISIBLE
        } else {
            containerButtonsMenu.visibility = View.GONE
        }
    }

    /**
     * Builds the billing service, then, when a ticket and a blocking url exist and the interval
     * has passed, checks store purchases off the main thread. If no purchase with a token is found
     * and the server blocking call returns true, the stored ticket and the local subscription are
     * removed.
     */
    private fun checkForPurchases(context: Context, dbm: DataBaseManager) {
        val urlPurchases = dbm.getConfig(Config.URL_BLOQUEO_INAPP)
        // The ticket saved in the database wins. Cierre.getIdTicket is used only when the stored
        // value is null or empty.
        var tempTicket = dbm.getConfig(Config.VAL_TICKET)
        Log.i(
            TAG,
            "checkForPurchases() tempTicketId(DB): " + tempTicket + " - Cierre.idTicket: " + Cierre.getIdTicket() + " - url: " + urlPurchases
        )
        val urlPlayBilling = dbm.getConfig(Config.URL_REGISTRO_COMPRA)
        val idGrupo = getString(R.string.idgrupo)
        if (Utilities.isNullorEmpty(tempTicket)) {
            tempTicket = Cierre.getIdTicket()
        }
        // A new service replaces the field on every call, even when the check below is skipped.
        playBillingService = PlayBillingService(
            context,
            urlPlayBilling,
            idGrupo,
            "4.3.2",
            getString(R.string.idPlaza),
            GRID.getStoredGRID(context),
            context.packageName
        )
        val lastCheck = dbm.getConfig(Config.VAL_INAPPCHECK_TIMESTAMP)
        // A missing or non-numeric timestamp becomes 0, so the elapsed time is the full epoch time
        // and the interval test passes.
        val timestampInapp = if (Utilities.isNumeric(lastCheck)) lastCheck.toLong() else 0L
        val timeCheckVal = dbm.getConfig(Config.VAL_TIME_INAPP_CHECK)

        // 1000 * 60 * 60 * 24 = 24 hr
        val timeCheck: Long =
            if (Utilities.isNumeric(timeCheckVal)) timeCheckVal.toLong() else 1000L * 60 * 60 * 24
        // All three conditions must hold. Example: with the last check at T and the default
        // interval of 86400000, a call at T + 90000000 gives 90000000 > 86400000, so the check
        // runs.
        if (!Utilities.isNullorEmpty(tempTicket) && !Utilities.isNullorEmpty(urlPurchases) && System.currentTimeMillis() - timestampInapp > timeCheck) {
            val tempTicketId = tempTicket
            // The coroutine uses a standalone scope, so it is not tied to the activity's lifecycle
            // and keeps the given context for its whole run.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // After 2 s the connection state is read once. If it is not connected, nothing
                    // is saved or disconnected, so a later call can try again.
                    delay(2000)
                    run {
                        if (playBillingService?.isConnected() == true) {
                            // The timestamp is saved before purchases are inspected, so the
                            // interval restarts whatever the blocking call returns.
                            Utils.getDataManager(context).saveConfig(
                                Config.VAL_INAPPCHECK_TIMESTAMP, System.currentTimeMillis()
                                    .toString(), true
                            )
                            val purchases = playBillingService?.playBillingPurchases
                            Log.d(TAG, "checkForPurchases() purchases: $purchases")
                            // Only the first purchase's token is examined. A null list skips
                            // everything. Because of short-circuiting, the server call is made
                            // only when the list is empty or that first token is empty.
                            if ((purchases != null && (purchases.isEmpty() || Utilities.isNullorEmpty(
                                    purchases[0].purchaseToken
                                ))) && CierreApp.bloquearCompra(
                                    context,
                                    urlPurchases,
                                    tempTicketId
                                )
                            ) {
                                // Clearing the stored ticket makes the next check fall back to
                                // Cierre.getIdTicket.
                                Utils.getDataManager(context).saveConfig(Config.VAL_TICKET, "", true)
                                Cierre.deleteSubscripcion(context)
                            }
                            // Disconnect happens only on the connected path, after any blocking
                            // work.
                            playBillingService?.disconnect()
                        }
                    }
                } catch (ie: InterruptedException) {
                    Log.e(
                        TAG,
                        "IE sleeping thread for account validation " + ie.message
                    )
                }
            }
            // Logged on the calling thread right after launch, before the delayed check has run.
            Log.i(TAG, "validaCompra() Ticket: $tempTicketId")
        } else {
            Log.i(TAG, "validaCompra() - No existe compra a validar.")
        }
    }

    /**
     * Chooses the account header texts, colors and icon. Example: userType 1 with a non-empty
     * noSubscriptor gives the key userType1-1. That key's stored value names a second config
     * entry, and that entry holds the JSON. If the JSON is empty, per-type defaults are used.
     */
    private fun updateMenu(context: Context) {
        val cred = Cierre.getCredentials(context)
        val menu_cuenta = "userType" + cred.userType + "-" + if (Cierre.getCredentials(context).noSubscriptor == "") 0 else 1
        val menuCuenta_json = Utils.getDataManager(context).getConfig(menu_cuenta)
        val defaultjson = Utils.getDataManager(context).getConfig(menuCuenta_json)
        Log.i(TAG, "updateMenu() $menu_cuenta NamedUserType: $menuCuenta_json")

        //Menu de usuario
        val iconColor: Int
        val iconResId: Int
        val userAccount: String
        val userLevel: String
        val userLevelDesc: String

        //default data
        if (defaultjson == "") {
            // Types 0 and any unknown type share the signed-out texts and color. Type 3 gets the
            // registered texts and type 1 the subscribed ones.
            when (cred.userType) {
                0 -> {
                    iconColor = ContextCompat.getColor(context, R.color.account_offline)
                    iconResId = ContextCompat.getColor(context, R.color.account_offline)
                    userAccount = getString(R.string.iniciar_sesion)
                    userLevel = getString(R.string.user_level_no_account)
                    userLevelDesc = getString(R.string.user_level_no_account_desc)
                }

                3 -> {
                    iconColor = ContextCompat.getColor(context, R.color.account_registered)
                    iconResId = ContextCompat.getColor(context, R.color.account_registered)
                    userAccount = getString(R.string.mi_cuenta)
                    userLevel = getString(R.string.user_level_registered)
                    userLevelDesc = getString(R.string.user_level_registered_desc)
                }

                1 -> {
                    iconColor = ContextCompat.getColor(context, R.color.account_online)
                    iconResId = ContextCompat.getColor(context, R.color.account_online)
                    userAccount = getString(R.string.mi_cuenta)
                    userLevel = getString(R.string.user_level_subscribed)
                    userLevelDesc = getString(R.string.user_level_subscribed_desc)
                }

                else -> {
                    iconColor = ContextCompat.getColor(context, R.color.account_offline)
                    iconResId = ContextCompat.getColor(context, R.color.account_offline)
                    userAccount = getString(R.string.iniciar_sesion)
                    userLevel = getString(R.string.user_level_no_account)
                    userLevelDesc = getString(R.string.user_level_no_account_desc)
                }
            }
        } else {
            // The JSON must contain all five keys, and both color keys must be parseable.
            // getString throws on a missing key and parseColor throws on a bad color, and nothing
            // here catches either.
            val mSecJson = JSONObject(defaultjson)
            iconColor = Color.parseColor(mSecJson.getString("colorLblAcceso"))
            iconResId =
                Color.parseColor(mSecJson.getString("colorImgCuentaUsuario"))
            userAccount = mSecJson.getString("lblCuentaUsuario")
            userLevel = mSecJson.getString("lblTipoUsuario")
            userLevelDesc = mSecJson.getString("lblTipoAcceso")
        }
        val tvAccount = findViewById<TextView>(R.id.tvAccount)
        tvAccount.text = userAccount

        val iconAccount = findViewById<ImageView>(R.id.ivAccount)
        // Tints whichever icon is set below with the chosen color.
        iconAccount.setColorFilter(iconResId)
        // With JSON, a key value of exactly "1" picks the key icon and anything else the account
        // circle. Without JSON, types 1 and 3 get the circle and all other types the key icon.
        if (defaultjson != "") {
            val mSecJson = JSONObject(defaultjson)
            if (mSecJson.optString("key") == "1") iconAccount.setImageResource(R.drawable.ic_key_account) else iconAccount.setImageResource(
                R.drawable.ic_account_circle
            )
        } else if (cred.userType == 1 || cred.userType == 3) iconAccount.setImageResource(R.drawable.ic_account_circle)
        else iconAccount.setImageResource(R.drawable.ic_key_account)

        // Only the exact string "false" hides the level texts; any other value, including empty,
        // shows them. When hidden, the description keeps whatever text color it had before.
        if (Utils.getDataManager(context)
                .getConfig(Config.SHOW_USERLEVEL) != "false"
        ) {
            val user_level = findViewById<TextView>(R.id.user_level)
            user_level.text = userLevel
            val user_level_description = findViewById<TextView>(R.id.user_level_description)
            user_level_description.text = userLevelDesc
            user_level_description.setTextColor(iconColor)
        } else {
            val user_level = findViewById<TextView>(R.id.user_level)
            user_level.text = ""
            val user_level_description = findViewById<TextView>(R.id.user_level_description)
            user_level_description.text = ""
        }
    }

    /**
     * Looks only at the first purchase in the service's list and sends it for processing only if
     * it is not yet acknowledged. The Boolean that processPurchase returns is passed to
     * Cierre.purchase, and an empty or null list just logs a warning.
     */
    private fun acknowledgePurchaseIfNeeded(ctx: Context?) {
        if (playBillingService != null && playBillingService!!.isConnected) {
            val purchaseList = playBillingService!!.playBillingPurchases
            Log.i(
                LOG_TAG, "acknowledgePurchaseIfNeeded() PlayBillingService isConnected " +
                        "- PurchaseList: $purchaseList "
            )
            if (!Utilities.isNullorEmptyList(purchaseList)) {
                // The empty map is handed to processPurchase unchanged.
                val purchaseData: MutableMap<String, Any?> = HashMap()
                val purchase = purchaseList!![0]
                Log.i(
                    LOG_TAG,
                    "acknowledgePurchaseIfNeeded() PlayBillingService purchase: $purchase "
                )
                if (!purchase.isAcknowledged) {
                    Log.i(LOG_TAG, "acknowledgePurchaseIfNeeded() Starting acknowledgement of purchase.")
                    // The null check is repeated inside the argument because playBillingService is
                    // a mutable property, so it may be null again by this point, in which case
                    // false is passed.
                    Cierre.purchase(
                        playBillingService != null && playBillingService!!.processPurchase(
                            0, purchaseData,
                            purchase, object : DownloadListener {
                                // Both callbacks are empty, so the outcome of processPurchase is
                                // seen only through its Boolean return value.
                                override fun onDownloadSuccess(index: Int) {
                                }

                                override fun onDownloadError(index: Int, error: String?) {
                                }
                            }
                        )
                    )
                } else {
                    Log.i(LOG_TAG, "acknowledgePurchaseIfNeeded() Purchase already acknowledged to avoid refund!.")
                }
            } else {
                Log.w(LOG_TAG, "acknowledgePurchaseIfNeeded() Purchase list is null.")
            }
        } else {
            Log.e(LOG_TAG, "acknowledgePurchaseIfNeeded() PlayBillingService not connected!.")
        }
    }

    private fun urlBanned(urlDeepLink: String, urlsConDesc: Array<String>): Boolean {
        for (urlToBlock in urlsConDesc) {
            if (urlToBlock.isNotEmpty() && urlDeepLink.contains(urlToBlock)) {
                Log.w(LOG_TAG, "UrlBanned url: $urlDeepLink")
                return true
            }
        }
        return false
    }

    /**
     * Rebuilds an ACTION_VIEW intent with the same data and type, then keeps only the handlers
     * outside this app's own package, so the link can't loop back here. The first remaining intent
     * becomes the chooser's target and the rest go in EXTRA_INITIAL_INTENTS. For example, three
     * handlers, one of them this app, give one target plus one extra option. If no other app
     * handles the link, nothing is started.
     */
    private fun forwardToBrowser(incoming: Intent) {
        val browserIntent = Intent()
        browserIntent.setAction(Intent.ACTION_VIEW)
        browserIntent.setDataAndType(incoming.getData(), incoming.getType())
        val activitiesList = packageManager.queryIntentActivities(browserIntent, 0)
        val intentList = ArrayList<Intent>()
        val packageName = applicationContext.packageName
        for (item in activitiesList) {
            val activityPackageName = item.activityInfo.packageName
            if (packageName != activityPackageName) {
                val chooser = Intent(Intent.ACTION_VIEW)
                chooser.setDataAndType(browserIntent.getData(), browserIntent.getType())
                chooser.setPackage(browserIntent.getPackage())
                // An explicit component pins each chooser option to one specific handling
                // activity.
                chooser.setComponent(ComponentName(activityPackageName, item.activityInfo.name))
                intentList.add(chooser)
            }
        }
        if (intentList.size > 0) {
            val chooserIntent = Intent.createChooser(intentList.removeAt(0), "Open with")
            val array: Array<Parcelable> = intentList.toTypedArray<Parcelable>()
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, array)
            startActivity(chooserIntent)
        }
    }

    /**
     * Updates the drawer counter and menu images and text first, then routes on the feed URL.
     * Scheme URLs open a dedicated screen, and plain sections depend on currentModule. A null feed
     * URL becomes empty, matches no scheme, and falls through to the module checks.
     */
    private fun openSection(seccion: SeccionLite) {
        if (openDrawerCount > 0) {
            openDrawerCount--
        }
        updateMenuImages()
        updateMenuText()

        val idSeccion = seccion.id
        val feedUrl = seccion.feedUrl ?: ""
        val nombreSeccion = seccion.name

        val fm = supportFragmentManager
        Log.d(LOG_TAG, "seccion: $seccion")
        if (feedUrl.startsWith("gr://edimpresa")) {
            openEdicionImpresa(true, Utilities.getQueryString(feedUrl, "seccion"))
        } else if (feedUrl.lowercase(Locale.getDefault()).startsWith("gr://navegador")) {
            WebviewActivity.openWeb(
                Utilities.getQueryString(feedUrl, "source")!!, this, true, true
            )
        } else if (feedUrl.lowercase(Locale.getDefault()).startsWith("gr://portada")) {
            loadPortadaWithScheme(feedUrl)
        } else if (feedUrl.lowercase(Locale.getDefault()).startsWith("gr://radio")) {
            Intents.openContent(
                this,
                1,
                "com.tallevel.noticiasplay.activities.RadioActivity",
                "Radio Reforma",
                null
            )
        } else if (feedUrl.lowercase(Locale.getDefault()).startsWith("gr://buscador")) {
            Intents.openContent(
                this,
                2,
                "com.tallevel.noticiasplay.fragments.SearchFragment",
                "Búsquedas",
                null
            )
        } else if (feedUrl.lowercase(Locale.getDefault()).startsWith("gr://alertas")) {
            Intents.openContent(
                this,
                1,
                "com.tallevel.noticiasplay.activities.PushActivity",
                "Alertas",
                null
            )
        } else if (feedUrl.lowercase(Locale.getDefault()).startsWith("gr://escuchar")) {
            Intents.openContent(
                this,
                1,
                "com.tallevel.noticiasplay.playlists.PlaylistActivity",
                "Escuchar Notas",
                null
            )
        } else if (feedUrl.lowercase(Locale.getDefault()).startsWith("gr://fototienda")) {
            Intents.openContent(
                this, 1,
                "com.tallevel.noticiasplay.activities.FototiendaActivity", "Fototienda", null
            )
        } else if (feedUrl.lowercase(Locale.getDefault()).startsWith("gr://configurar")) {
            val id = Utilities.getQueryString(feedUrl, "id")
            if (id != "") {
                when (id) {
                    "publicidad" -> {
                        Intents.openContent(
                            this,
                            1,
                            "com.tallevel.noticiasplay.activities.PublicidadActivity",
                            "Configuración Publicidad",
                            null
                        )
                    }

                    else -> {
                        Intents.openContent(
                            this,
                            1,
                            "com.tallevel.noticiasplay.activities.SettingsActivity",
                            "Configuración",
                            null
                        )
                    }
                }
            } else {
                Intents.openContent(
                    this,
                    1,
                    "com.tallevel.noticiasplay.activities.SettingsActivity",
                    "Configuración",
                    null
                )
            }
        } else if (feedUrl.lowercase(Locale.getDefault()).startsWith("gr://micarpeta")) {
            Intents.openContent(
                this,
                1,
                "com.tallevel.noticiasplay.activities.MiCarpetaActivity",
                "Favoritos",
                null
            )
        } else if (feedUrl.lowercase(Locale.getDefault()).startsWith("gr://ayuda")) {
            Intents.openContent(
                this, 8,
                "com.tallevel.noticiasplay.activities.SettingsActivity", "Ayuda", null
            )
        } else if (currentModule == MODULE_EI) {
            // In module 2 the section is shown inside the existing print fragment, if it is
            // present, and then the back stack is popped to reveal it.
            val impresaFrag: Fragment? = fm.findFragmentByTag("ImpresaFragment")
            if (impresaFrag is EdicionImpresaFragment) {
                // The cast throws if the section has no name.
                impresaFrag.showSection(idSeccion, nombreSeccion as String)
            }
            popInclusive = true
            fm.popBackStack()
        } else if (idSeccion == getIdPortadaPrincipal(currentModule) && currentModule != MODULE_PT) {
            when (currentModule) {
                MODULE_TR, MODULE_SEARCH -> goHome()
                else -> handleOnBackPressedCustom()
            }
        } else {
            loadPortadas(idSeccion, currentModule)
        }
    }

    /**
     * Gives the selected background to the child at position and the default one to all others. A
     * position out of range leaves every dot default, and a null container is ignored. For
     * example, four dots with position 2 highlight the third.
     */
    internal fun updateTutorialDot(container: ViewGroup?, position: Int) {
        if (container != null) {
            val size = container.childCount
            for (i in 0..<size) {
                val item = container.getChildAt(i)
                val drawable = if (i == position) R.drawable.tutorial_selected_dot
                else R.drawable.tutorial_default_dot
                item!!.setBackground(
                    ContextCompat.getDrawable(container.context, drawable)
                )
            }
        }
    }

    /**
     * Builds a 48dp square button. With toRight true it is pinned to the parent's left edge with a
     * left margin, and otherwise to the right edge with a right margin. The 20 units are scaled by
     * screen density, so a density of 2.0 gives 40px margins.
     */
    private fun buildTutorialButton(drawable: Int, toRight: Boolean): AppCompatImageView {
        val ctx: Context = this

        val imageView = AppCompatImageView(ctx)
        val layoutParams = RelativeLayout.LayoutParams(
            Utils.dpToPx(48.0, ctx),
            Utils.dpToPx(48.0, ctx)
        )
        layoutParams.addRule(if (toRight) RelativeLayout.ALIGN_PARENT_LEFT else RelativeLayout.ALIGN_PARENT_RIGHT)
        val margin = (Screen.getDensidad(ctx) * 20).toInt()
        layoutParams.setMargins(
            if (toRight) margin else 0, margin,
            if (toRight) 0 else margin, margin
        )
        imageView.setLayoutParams(layoutParams)
        imageView.setImageResource(drawable)
        return imageView
    }

    /**
     * Shifts leftMargin from x so that the arrow's point lands on x. Left arrows start at x,
     * center arrows move left by half the size, and right arrows by the full size. For example,
     * with a 144px arrow and x = 500, position 1 gives 428 and position 2 gives 356. Positions 3
     * to 5 are bottom-aligned versions, and any unknown position acts as a centered top arrow.
     */
    private fun buildPointerArrow(position: Int, x: Int): AppCompatImageView {
        val ctx: Context = this
        val imageView = AppCompatImageView(ctx)
        val arrowNormalSize = Utils.dpToPx(48.0, ctx)
        val layoutParams =
            RelativeLayout.LayoutParams(arrowNormalSize, arrowNormalSize)
        var leftMargin = x
        val arrowLeftMargin = arrowNormalSize / 2
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)

        when (position) {
            ARROW_LEFT -> imageView.setImageResource(R.drawable.ic_tut_arrow_left)

            ARROW_CENTER -> {
                imageView.setImageResource(R.drawable.ic_tut_arrow_center)
                leftMargin -= arrowLeftMargin
            }

            ARROW_RIGHT -> {
                imageView.setImageResource(R.drawable.ic_tut_arrow_right)
                leftMargin -= arrowNormalSize
            }

            ARROW_LEFT_BOTTOM -> {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                imageView.setImageResource(R.drawable.ic_tut_arrow_left_bottom)
            }

            ARROW_CENTER_BOTTOM -> {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                imageView.setImageResource(R.drawable.ic_tut_arrow_center_bottom)
                leftMargin -= arrowLeftMargin
            }

            ARROW_RIGHT_BOTTOM -> {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                imageView.setImageResource(R.drawable.ic_tut_arrow_right_bottom)
                leftMargin -= arrowNormalSize
            }

            else -> {
                imageView.setImageResource(R.drawable.ic_tut_arrow_center)
                leftMargin -= arrowLeftMargin
            }
        }


        // The same density-scaled 80-unit margin is applied to the top and the bottom, so the
        // offset holds whether the arrow is top- or bottom-aligned.
        val topMargin = (Screen.getDensidad(ctx) * 80).toInt()
        layoutParams.setMargins(leftMargin, topMargin, 0, topMargin)
        imageView.setLayoutParams(layoutParams)
        imageView.setTag("Tutorial_arrow")

        return imageView
    }

    /**
     * In landscape the stepper sits at the bottom with a 40-unit bottom margin, and in portrait it
     * is centered with a 16-unit top margin. It is always centered horizontally, and a null
     * stepper is left alone.
     */
    private fun setStepperPosition(stepper: View?) {
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        if (Screen.isLandscape(this)) {
            params.addRule(
                RelativeLayout.ALIGN_PARENT_BOTTOM
            )
            params.setMargins(
                0, 0, 0,
                (resources.displayMetrics.density * 40).toInt()
            )
        } else {
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            params.setMargins(0, (resources.displayMetrics.density * 16).toInt(), 0, 0)
        }
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)

        stepper?.setLayoutParams(params)
    }

    /**
     * Switches back to module 1, hides the overlay and marks the tutorial as finished with -1. It
     * then re-enables clicks and the toolbar's hide-on-scroll.
     */
    internal fun dismissTutorial(showcaseView: ShowcaseView) {
        updateModule(MODULE_TR)
        showcaseView.hide()
        indexTutorial = -1
        this.disableClicks = false
        hideToolbarOnScroll(true)
    }

    /**
     * Adds one dot per menu button that is currently visible. Each id must resolve to a view, or
     * the visibility check fails. A null tutorialLayout returns null and builds nothing.
     */
    private fun buildTutorialDots(tutorialLayout: ViewGroup?): LinearLayout? {
        val buttonIds: List<Number> = MENU_BUTTONS.filter {
            findViewById<View>(it).visibility == View.VISIBLE
        }

        var container: LinearLayout? = null
        if (tutorialLayout != null) {
            val layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            container = LinearLayout(tutorialLayout.context)
            container.setLayoutParams(layoutParams)
            val inflater = layoutInflater
            // One dot per visible menu button
            for (id in buttonIds) {
                // The dot is inflated without attaching so it gets layout params suited to the
                // container, and then it is added explicitly.
                container.addView(
                    inflater.inflate(
                        R.layout.view_tutorial_dot,
                        container,
                        false
                    )
                )
            }
        }
        return container
    }

    /*
     * MainActivity drives a step-by-step tutorial overlay on the visible menu buttons, sends section
     * analytics hits, publishes dynamic launcher shortcuts and turns a shake detector's accelerometer
     * listening on and off. showTutorial builds the overlay once. Its next button and a
     * TutorialTouchListener then move through the steps by sharing the public indexTutorial field, the
     * dot stepper and the same list of visible button ids. MENU_BUTTONS and MENU_MODULES are lateinit,
     * so they must be assigned before showTutorial runs. The shake detector's sensors are created
     * lazily the first time registerShakeDetector is called.
     */
    /**
     * position serves both as the Tutorial id to show and as the index into the visible-button
     * list. It also sets the starting step.
     */
    private fun showTutorial(position: Int, mTutorials: List<Tutorial>) {
        val btnVisibleTutorial: MutableList<Int> = ArrayList()
        for (id in MENU_BUTTONS) {
            if (findViewById<View>(id).visibility == View.VISIBLE) btnVisibleTutorial.add(id)
        }
        // Tutorials are matched by id, not by list position. A step with no matching Tutorial
        // gives a null title and text.
        val tutorial = mTutorials.firstOrNull { it.id == position }

        // An empty or null tutorial list shows nothing and leaves all state unchanged.
        if (!Utils.isNullorEmptyList(mTutorials)) {
            disableClicks = true
            hideToolbarOnScroll(false)
            // A position of -1 becomes step 0 for the dots and the arrow.
            indexTutorial = if (position != -1) position else 0
            val activity = this
            val btnEmpty = Button(activity)
            btnEmpty.setBackgroundColor(Color.TRANSPARENT)
            // Phone in landscape uses CustomShowcaseTheme3. Tablets and portrait phones use
            // CustomShowcaseTheme2.
            val styleTutorial = if (!Screen.isTablet(activity) && Screen.isLandscape(activity)) {
                R.style.CustomShowcaseTheme3
            } else {
                R.style.CustomShowcaseTheme2
            }
            // A transparent, empty button replaces the overlay's stock end button. The custom
            // close and next buttons added below do the visible work.
            val scv = ShowcaseView.Builder(activity)
                .withMaterialShowcase()
                .setTarget(ViewTarget(findViewById(btnVisibleTutorial[position])))
                .setContentTitle(Utilities.fromHtml("<br>"+tutorial?.titulo))
                .setContentText(Utilities.fromHtml(tutorial?.texto))
                .setStyle(styleTutorial)
                .replaceEndButton(btnEmpty)
                .build()
            showcaseView = scv
            systemBarsInsets?.let {
                scv.setPadding(
                    scv.paddingLeft,
                    it.top,
                    scv.paddingRight,
                    it.bottom)
            }
            // The close button gets a fixed resource id so other layout rules can refer to it.
            val imgViewBtnClose = buildTutorialButton(R.drawable.ic_close, true).apply {
                id = R.id.btnCancelarShowcase
            }
            imgViewBtnClose.setOnClickListener { dismissTutorial(scv) }
            scv.setTitleTextAlignment(Layout.Alignment.ALIGN_CENTER)
            scv.setDetailTextAlignment(Layout.Alignment.ALIGN_CENTER)
            // The showcase's end button takes the close button's layout params
            val layoutParams = imgViewBtnClose.layoutParams as RelativeLayout.LayoutParams
            // The showcase's end button is placed with the close button's RelativeLayout params,
            // so that cast requires buildTutorialButton to return RelativeLayout params.
            scv.setButtonPosition(layoutParams)
            val imgViewBtnNext = buildTutorialButton(
                R.drawable.ic_arrow_right, false).apply {
                // Fixed view id of the next button
                id = TUT_BTN_NEXT
            }
            scv.addView(imgViewBtnClose, imgViewBtnClose.layoutParams)
            scv.addView(imgViewBtnNext, imgViewBtnNext.layoutParams)
            // The dot stepper is positioned before it is added, then both the dots and the arrow
            // are synced to the starting step.
            val dotLayout = buildTutorialDots(scv)
            setStepperPosition(dotLayout)
            scv.addView(dotLayout)
            updateTutorialDot(dotLayout, indexTutorial)
            updateArrowTutorial(scv, indexTutorial)
            // Each tap advances one step. For example, with 3 visible buttons, a tap at step 2
            // makes the step 3, which is at least 3, so the tutorial is dismissed. Otherwise the
            // text, the target, the dots and the arrow move to the new step.
            imgViewBtnNext.setOnClickListener(View.OnClickListener {
                indexTutorial++
                if (indexTutorial >= btnVisibleTutorial.size) {
                    dismissTutorial(scv)
                } else if (indexTutorial >= 0) {
                    val tutorial = mTutorials.firstOrNull { it.id == indexTutorial }
                    scv.setContentTitle(Utilities.fromHtml("<br>"+tutorial?.titulo))
                    scv.setContentText(Utilities.fromHtml(tutorial?.texto))
                    scv.setShowcase(ViewTarget(findViewById(btnVisibleTutorial[indexTutorial])), false)
                    // Only steps 1 to 4 switch the shown module. Step 0 and any step from 5 on
                    // keep the current module.
                    if (indexTutorial > 0 && indexTutorial < 5) {
                        updateModule(MENU_MODULES[indexTutorial])
                    }
                    updateTutorialDot(dotLayout, indexTutorial)
                    updateArrowTutorial(scv, indexTutorial)
                }
            })
            // A click on the overlay's own button also dismisses the tutorial.
            scv.overrideButtonClick(View.OnClickListener { v: View? ->
                dismissTutorial(
                    scv
                )
            })
            // The touch listener receives the same list, overlay, tutorials and dots, so touch
            // navigation stays in step with the next button.
            scv.setOnTouchListener(
                TutorialTouchListener(
                    this,
                    activity,
                    btnVisibleTutorial,
                    scv,
                    mTutorials,
                    dotLayout
                )
            )
        }
    }

    /**
     * Looks up the section's analytics data. It sends an infostats hit plus a Cxense hit only when
     * the section has a non-empty canonical URL; otherwise it only logs an error.
     */
    private fun setHitIS3Portada(sl: SeccionLite) {
        val seccion = Utils.getDataManager(applicationContext).getSeccionInfostats(sl.id)
        val is3Module = seccion.is3IdMod
        val is3Fp = seccion.infostatsIdfp
        Log.d("MainActivity", "GRCXense MainActivity loadPortadaPrincipal*-----------------------------------*")
        Log.d(
            "MainActivity",
            "GRCXense MainActivity loadPortadaPrincipal is3Module: $is3Module : is3Fp: $is3Fp"
        )
        if (!Utilities.isNullorEmpty(seccion.urlCanonica)) {
            Utils.sendInfostats(applicationContext, is3Module, is3Fp, seccion.infostatsFechapub)
            // The Cxense user name and site group are read from stored config on every call.
            val cxUserName = Utils.getDataManager(applicationContext).getConfig(Config.CX_USERNAME)
            val cxAPIKey = "api&user&YOUR_CX_API_KEY"
            val cxSiteGroupId =
                Utils.getDataManager(applicationContext).getConfig(Config.CX_SITEGROUP_ID)
            val url = seccion.urlCanonica
            val reffpUser = Utilities.getReffpUser(this)
            val idgrupo = getString(R.string.idgrupo)
            GRCxense.sendCXenseHit(cxUserName, cxAPIKey, cxSiteGroupId, url, reffpUser, idgrupo)
            Log.i(
                "MainActivity",
                "GRCXense MainActivity loadPortadaPrincipal() existe url canonica : " + seccion.nombre
            )
        } else {
            Log.e(
                "MainActivity",
                "GRCXense MainActivity loadPortadaPrincipal() NO existe url canonica : " + seccion.nombre
            )
        }
        Log.d("MainActivity", "GRCXense MainActivity loadPortadaPrincipal *-----------------------------------*")
    }

    /**
     * Only runs on API 25 and above, and only when no dynamic shortcuts exist yet, so shortcuts
     * already published are never rebuilt here.
     */
    private fun createDynamicShortcut() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            val shortcutManager = getSystemService(
                ShortcutManager::class.java
            )
            if (shortcutManager != null && shortcutManager.dynamicShortcuts.size == 0) {
                Log.i("SHORTCUTS", "Creating shortcuts")
                val mShortcuts: MutableList<ShortcutInfo> = ArrayList()
                val context: Context = this
                val dm = Utils.getDataManager(context)

                //Add LMV SHortcut
                var intent: Intent
                // Sections are looked up by their localized name. A section gets a shortcut only
                // if it has a feed URL.
                var seccion = dm.getSeccion(getString(R.string.lo_mas_visto))
                if (!Utilities.isNullorEmpty(seccion.feedUrl)) {
                    intent = Intent(context, LoMasVistoActivity2::class.java).apply {
                        action = Intent.ACTION_VIEW
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                    // The most-viewed and latest shortcuts open the same activity; they differ
                    // only in the extras and ids set by getShortcutLMV_LU.
                    mShortcuts.add(getShortcutLMV_LU(intent, seccion, "dynamic_shortcut_lmv", R.drawable.ic_mas_visto_sc))
                }

                //Add LU SHortcut
                seccion = dm.getSeccion(getString(R.string.lo_ultimo))
                if (!Utilities.isNullorEmpty(seccion.feedUrl)) {
                    intent = Intent(context, LoMasVistoActivity2::class.java).apply {
                        action = Intent.ACTION_VIEW
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                    mShortcuts.add(getShortcutLMV_LU(intent, seccion, "dynamic_shortcut_lu", R.drawable.ic_lu_sc))
                }
                // Add Clima Shortcut
                for (menuItem in dm.menuDerecho) {
                    if (menuItem.titulo
                            ?.contains(getString(R.string.clima)) == true && !Utilities.isNullorEmpty(
                            menuItem.contenido
                        )
                    ) {
                        intent = Intent(context, WebviewActivity::class.java).apply {
                            action = Intent.ACTION_VIEW
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                            putExtra("web_url", menuItem.contenido)
                            putExtra("web_title", menuItem.titulo)
                            putExtra("web_libre", true)
                        }
                        val scClima = ShortcutInfo.Builder(context, "dynamic_shortcut_clima")
                            .setShortLabel(menuItem.titulo as String)
                            .setLongLabel(menuItem.titulo as String)
                            .setIcon(Icon.createWithResource(context, R.drawable.ic_clima_sc))
                            .setIntent(intent)
                            .build()
                        mShortcuts.add(scClima)
                        break
                    }
                }

                // Add EI shortcut
                intent = Intent(context, MainActivity::class.java).apply {
                    action = Intent.ACTION_VIEW
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                    putExtra("open_ei_shortcut", 1)
                }
                val scEI = ShortcutInfo.Builder(context, "dynamic_shortcut_ei")
                    .setShortLabel(getString(R.string.edicion_impresa))
                    .setLongLabel(getString(R.string.edicion_impresa))
                    .setIcon(Icon.createWithResource(context, R.drawable.ic_ei_sc))
                    .setIntent(intent)
                    .build()
                mShortcuts.add(scEI)

                // Publish the dynamic shortcuts
                shortcutManager.setDynamicShortcuts(mShortcuts)
            } else {
                Log.i("SHORTCUTS", "There are shortcuts published")
            }
        }
    }

    /**
     * Adds idSeccion, url and title extras to the caller's intent, so the passed intent is
     * changed. It uses the section name as both labels; the casts throw if nombre is null.
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private fun getShortcutLMV_LU(
        lViewIntent: Intent,
        se: Seccion,
        id: String,
        dres: Int
    ): ShortcutInfo {
        val context: Context = this
        lViewIntent.putExtra("idSeccion", se.id)
        lViewIntent.putExtra("url", se.feedUrl)
        lViewIntent.putExtra("title", se.nombre)
        val shortcut = ShortcutInfo.Builder(context, id)
            .setShortLabel(se.nombre as String)
            .setLongLabel(se.nombre as String)
            .setIcon(Icon.createWithResource(context, dres))
            .setIntent(lViewIntent)
            .build()
        return shortcut
    }

    /**
     * Nothing is sent when the section or its name is null. The infostats id and publish-date
     * fields are cast to String and throw if null.
     */
    fun sendInfostatsSeccion(context: Context, idSeccion: Int) {
        val seccion = Utils.getDataManager(context).getSeccionInfostats(idSeccion)
        if (seccion != null) {
            if (seccion.nombre != null) {
                val pIdFP = seccion.infostatsIdfp as String
                val pFechafp = seccion.infostatsFechapub as String
                Log.i("MainActivity", "GRCXense sendInfostatsSeccion/*-----------------------------------*")
                Log.i(
                    "MainActivity",
                    "GRCXense MainActivity sendInfostatsSeccion() iS3FP: $pIdFP iS3IdFP $pFechafp seccion.getUrlCanonica()${seccion.urlCanonica}"
                )
                // Unlike setHitIS3Portada, this hit always uses the fixed module "45" rather than
                // the section's own module id.
                Utils.sendInfostats(this, "45", pIdFP, pFechafp, true, null)
                val cxUserName = Utils.getDataManager(applicationContext)
                    .getConfig(Config.CX_USERNAME)
                val cxAPIKey = "api&user&YOUR_CX_API_KEY"
                val cxSiteGroupId = Utils.getDataManager(applicationContext)
                    .getConfig(Config.CX_SITEGROUP_ID)
                val url = seccion.urlCanonica
                val reffpUser = Utilities.getReffpUser(this)
                val idgrupo = getString(R.string.idgrupo)
                GRCxense.sendCXenseHit(cxUserName, cxAPIKey, cxSiteGroupId, url, reffpUser, idgrupo)
                Log.i("MainActivity", "GRCXense sendInfostatsSeccion/*-----------------------------------*")
            }
        }
    }
    /**
     * Sensors are initialized only while mShakeDetector is null. If mSensorManager is still null
     * afterwards, the safe call makes registration a no-op. Events arrive at the SENSOR_DELAY_UI
     * rate.
     */
    fun registerShakeDetector() {
        if (mShakeDetector == null) {
            inicializaSensores()
        }
        mSensorManager?.registerListener(
            mShakeDetector,
            mAccelerometer,
            SensorManager.SENSOR_DELAY_UI
        )
    }

    /**
     * Does nothing if the sensors were never initialized.
     */
    fun unregisterShakeDetector() {
        mSensorManager?.unregisterListener(mShakeDetector)
    }

    /*
     * Hosts the main screen, swapping fragments into main_frame and organising the fragment back stack
     * in levels named "homePrimary", "homeSecondary" and "homeTertiary". setMainView decides how far
     * to pop before a new fragment is added, and loadFragment does the replace and records the level.
     * openDrawerCount, currentModule and lastModule are shared state: openLeftMenu reads and changes
     * all three to alternate between opening and closing the menu, and the navigation methods lower
     * openDrawerCount. Portada ids come from the data manager's config, or from a module's first
     * section when the config gives 0.
     */
    private fun openSurveys() {
        // The popup is drawn only while state.isShown is true; the LaunchedEffect keyed on Unit
        // runs each time the popup enters composition and hides any open snackbar.
        surveysViewModel.showPopup()
        cvSurveysPopup = findViewById(R.id.cv_surveys_popup)

        cvSurveysPopup.setContent {

            val state by surveysViewModel.state.collectAsStateWithLifecycle()

            if (state.isShown) {
                LaunchedEffect (key1 = Unit) {
                    dismissSnackbar()
                }

                SurveysPopup(
                    state = state,
                    onAction = { action -> surveysViewModel.onAction(action) }
                )
            }
        }
    }

    private fun openEdicionImpresa(cameFromScheme: Boolean, nombreSeccion: String?){
        if (openDrawerCount > 0){
            openDrawerCount--
        }
        // The "homeSecondary" level pops back to "homePrimary" without removing it, so the print
        // edition sits directly above the primary entry.
        setMainView(EdicionImpresaFragment.newInstance(cameFromScheme, nombreSeccion), "homeSecondary", "ImpresaFragment")
        updateModule(MODULE_EI)
        hideToolbarOnScroll(true)

        Utils.sendInfostats(applicationContext, "42", "INFOSTATS_USER_KEY", null)
    }

    fun getIdPortadaPrincipal(idModulo: Int): Int {
        val context = applicationContext
        val data = Utils.getDataManager(context)

        // Modules 1 and 8 share the ID_PORTADA_TR key, module 4 uses ID_PORTADA_PARA_TI, and every
        // other id uses ID_PORTADA_PLAY.
        var portadaIdValue = if (idModulo == MODULE_TR) {
            data.getConfig(Config.ID_PORTADA_TR)
        } else if (idModulo == MODULE_PT) {
            data.getConfig(Config.ID_PORTADA_PARA_TI)
        } else if(idModulo == MODULE_SEARCH) {
            data.getConfig(Config.ID_PORTADA_TR)
        } else {
            data.getConfig(Config.ID_PORTADA_PLAY)
        }
        // The default 0 and a stored 0 are treated alike: both send the lookup to the module's
        // first section id.
        var idPortadaPrincipal = Utilities.coarseInt(portadaIdValue, 0)

        //Podria ser que no exista en el config entonces usar la primer seccion del modulo
        if(idPortadaPrincipal == 0){
            idPortadaPrincipal = data.getFirstIdSeccion(idModulo)
        }

        return idPortadaPrincipal
    }

    fun hideToolbarOnScroll(hideToolbar: Boolean){
        val params = toolbar.getLayoutParams() as AppBarLayout.LayoutParams
        // With SCROLL, ENTER_ALWAYS and SNAP the toolbar scrolls away with the content, returns as
        // soon as scrolling reverses, and snaps to fully shown or hidden; 0 keeps it fixed.
        params.scrollFlags = if (hideToolbar) AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP else 0
        // The changed params are set back on the toolbar so that the new scroll flags are applied.
        toolbar.setLayoutParams(params)
    }

    fun showSnackBar(message: String?, time: Int, showCustom: Boolean) {
        // A null message is shown as empty text; the snackbar is kept in a field so
        // dismissSnackbar and the surveys popup can hide it later.
        snackbar = Snackbar.make(findViewById(R.id.main_content), message ?: "", time);
        if (showCustom && snackbar != null) {
            val snackbarview = snackbar!!.view
            if (snackbarview != null) {
                // With showCustom, the snackbar's own text view is centred.
                val textView = snackbarview.findViewById<View>(R.id.snackbar_text);
                if (textView != null) textView.textAlignment = View.TEXT_ALIGNMENT_CENTER;
            }
        }
        snackbar?.show();
    }

    fun dismissSnackbar(){
        // Only a snackbar that is still on screen is dismissed; with no snackbar yet, nothing
        // happens.
        if (snackbar != null && snackbar!!.isShown) {
            snackbar?.dismiss();
        }
    }

    private fun quit() {
        super.finish()
        App.KillApp()
    }

    fun setSecondaryTitle(title: String){
        // Titles are always shown upper-cased using the device's default locale.
        secondaryTitle.text = title.uppercase(Locale.getDefault())
    }

    fun setCurrentPortada(idPortada: Int){
        currentPortada = idPortada
    }

    /**
     * Alternates between opening and closing: with openDrawerCount 0 it becomes 1, MenuFragment is
     * added at the "homeTertiary" level, and only the menu images and text refresh; on the next
     * call the count drops to 0 and the close branch below pops the back stack according to the
     * current module.
     */
    private fun openLeftMenu() {
        if (!LeftMenu.Companion.disable){
            val menu = supportFragmentManager.findFragmentByTag("MenuFragment")
            if (openDrawerCount == 0) {
                openDrawerCount++
            } else if (openDrawerCount > 0){
                // When the count is 2 and the previous module was 3, one extra entry is popped
                // before the count is lowered.
                if(openDrawerCount == 2 && lastModule == MODULE_PLAY){
                    supportFragmentManager.popBackStack()
                }
                openDrawerCount--
            }
            // For module 8 no menu fragment is loaded; the previous module is restored, and one
            // entry is popped unless that module is 1 or 3.
            if(currentModule != MODULE_SEARCH){
                // The menu is also reloaded in module 4 even when it is already added.
                if((menu == null) || !menu.isAdded || currentModule == MODULE_PT) {
                    loadFragment(MenuFragment.newInstance(), R.id.main_frame, "MenuFragment", true, "homeTertiary")
                }
            }else{
                currentModule = lastModule
                if(currentModule != MODULE_TR && currentModule != MODULE_PLAY){
                    supportFragmentManager.popBackStack()
                }
            }
            // Close branch: module 4 pops down to "homePrimary", keeps it and reloads its
            // principal portada; module 3 pops one entry only when the previous module is 8, 1, 2,
            // 4 or 3; any other module pops one entry.
            if(openDrawerCount <= 0){
                if(currentModule == MODULE_PT){
                    supportFragmentManager.popBackStack("homePrimary", 0)
                    loadPortadaPrincipal(currentModule, null)
                }else if(currentModule == MODULE_PLAY){
                    if (lastModule == MODULE_SEARCH ||
                         lastModule == MODULE_TR ||
                         lastModule == MODULE_EI ||
                         lastModule == MODULE_PT ||
                         lastModule == MODULE_PLAY) {
                        supportFragmentManager.popBackStack()
                    }
                }else {
                    supportFragmentManager.popBackStack()
                }
                if(openDrawerCount > 0){
                    openDrawerCount--
                }
                updateMenuImages()
                updateMenuText()
            }else{
                updateMenuImages()
                updateMenuText()
            }
        }
    }

    fun showMenuImpresa(show: Boolean, showArticleView: Boolean, enableText: Boolean, listener : View.OnClickListener?) {
        if(findViewById<View>(R.id.MainMenu_lyt_tiempoRealMenu) != null) {
            // A true show hides the tiempoRealMenu layout, and false makes it visible; nothing
            // changes when the layout is not in the current view.
            findViewById<View>(R.id.MainMenu_lyt_tiempoRealMenu).visibility = if(show) View.GONE else View.VISIBLE
            // showArticleView turns the action bar's up arrow and home display on or off together.
            if(showArticleView) {
                if (supportActionBar != null) {
                    supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                    supportActionBar!!.setDisplayShowHomeEnabled(true)
                }
            } else {
                if (supportActionBar != null) {
                    supportActionBar!!.setDisplayHomeAsUpEnabled(false)
                    supportActionBar!!.setDisplayShowHomeEnabled(false)
                }
            }
        }
    }

    fun setOnMenuVisibility(menuListener: ActionBar.OnMenuVisibilityListener?) {
        this.menuListener = menuListener
    }

    fun showHeader(show : Boolean){
        Log.e("MainActivity", "Esconde/muestra menu! showHeader($show)")
        if(findViewById<View>(R.id.toolbar) != null) {
            // Hides the toolbar with GONE, so the layout takes back its space, instead of leaving
            // a blank area.
            findViewById<View>(R.id.toolbar).visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    /**
     * Replaces the container's fragment; only when addBack is true does the transaction get a
     * back-stack entry named tagForBackstack. commitAllowingStateLoss avoids an exception after
     * state is saved, but the change can be lost on restore.
     */
    private fun loadFragment(frag: Fragment?, idContainer: Int, tag: String?, addBack: Boolean, tagForBackstack: String? = null) {
        if (frag != null && findViewById<View?>(idContainer) != null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(idContainer, frag, tag)
            if (addBack) {
                transaction.addToBackStack(tagForBackstack)
                lastLevelOnBackstack = tagForBackstack ?: ""
            }
            transaction.commitAllowingStateLoss()
        } else {
            Log.e("MainActivity", "loadFragment: can't load, fragment or container null")
        }
    }

    /**
     * Builds the fragment by reflection from a class name through its no-argument constructor;
     * each of the three caught failures only logs a warning.
     */
    private fun loadFragment(fr: String?, idContainer: Int, tag: String?, addBack: Boolean, tagForBackstack: String? = null) {
        if (!Utilities.isNullorEmpty(fr) && findViewById<View?>(idContainer) != null) {
            val transaction = supportFragmentManager.beginTransaction()
            try {
                val f = Class.forName(fr!!).newInstance() as Fragment?
                transaction.replace(idContainer, f!!, tag)
            } catch (ie: InstantiationException) {
                Log.w("MainActivity", "IE loading fragment $fr")
            } catch (ae: IllegalAccessException) {
                Log.w("MainActivity", "IAE loading fragment $fr")
            } catch (cnf: ClassNotFoundException) {
                Log.w("MainActivity", "CNFE loading fragment $fr")
            }
            if (addBack) {
                // The entry is named with tag here, while lastLevelOnBackstack stores
                // tagForBackstack.
                transaction.addToBackStack(tag)
                lastLevelOnBackstack = tagForBackstack ?: ""
            }
            // A plain commit throws IllegalStateException if it runs after the activity has saved
            // its state.
            transaction.commit()
        } else {
            Log.e("MainActivity", "loadFragment: can't load, fragment or container null")
        }
    }

    /**Pop del backstack hasta el fragmento seleccionado tomando en cuenta el popInclusive
    */

    private fun popBackstack(fm: FragmentManager, name: String? = null) : Boolean{
        // A null name pops the top entry and returns false; otherwise it pops to the first entry
        // with that name and returns true, and an unknown name pops nothing and returns false.
        if(name == null) {
            fm.popBackStack()
        }else{
            val id = getBackstackIdByName(name)
            id?.let {
                fm.popBackStack(it, if(popInclusive) 1 else 0)
                return true
            }
        }
        return false
    }

    private fun getBackstackIdByName(name: String?): Int? {
        var id : Int? = null
        // Scans from the bottom entry at index 0 and keeps only the first match, so with duplicate
        // names the oldest entry is used; null when nothing matches.
        for (count in 0 until supportFragmentManager.getBackStackEntryCount()) {
            if (id == null && supportFragmentManager.getBackStackEntryAt(count).name == name) {
                id = supportFragmentManager.getBackStackEntryAt(count).id
            }
        }
        return id
    }

    /**
     * Pops to a level and then adds the fragment under viewLevel. "homePrimary" pops with flag 1,
     * removing the old primary entry and all entries above it. "homeSecondary" keeps
     * "homePrimary". Any other level pops nothing.
     */
    fun setMainView(fr: Fragment?, viewLevel: String, tag: String? = null) {
        try {
            // Nivel hasta el que se vacía el backstack antes de cargar el fragmento, y si es inclusivo
            val param = when (viewLevel) {
                "homePrimary" -> "homePrimary" to 1
                "homeSecondary" -> "homePrimary" to 0
                "homeTertiary" -> {
                    // Example: with stack ["homePrimary", "homeSecondary", "homeTertiary"], index
                    // 1 is "homeSecondary", so the pop keeps it and the new tertiary fragment
                    // replaces the old one above it.
                    if (supportFragmentManager.backStackEntryCount > 1 && "homeSecondary" == supportFragmentManager.getBackStackEntryAt(1).name) {
                        "homeSecondary" to 0
                    } else {
                        "homePrimary" to 0
                    }
                }
                else -> null to 0
            }
            // A null fragment pops nothing and loads nothing.
            if (fr != null) {
                param.first?.let {
                    supportFragmentManager.popBackStack(it, param.second)
                }
                loadFragment(fr, R.id.main_frame, tag, true, viewLevel)
            }
        } catch (ise: IllegalStateException) {
            // An IllegalStateException from the pop or the commit is only logged, so the view
            // stays as it was.
            Log.e("MainActivity", "ISE setting main view " + ise.message)
        }
    }

    private fun goHome() {
        showMenuModules(true)
        val fm = supportFragmentManager
        // Pops down to "homePrimary" and keeps that entry before the principal portada for the
        // current module is loaded.
        fm.popBackStack("homePrimary", 0)
        loadPortadaPrincipal(currentModule, null)
    }

    private fun loadPortadas(idPortada: Int, idModule: Int) {
        if(openDrawerCount > 0){
            openDrawerCount--
        }
        val backButton = findViewById<View>(R.id.back)
        backButton.visibility = View.VISIBLE
        selectSection(idPortada)
        currentPortada = idPortada

        // An existing pager found by its tag is reused and only switches its page, so no new
        // back-stack entry is added.
        val pagerFragmentOnBack = supportFragmentManager.findFragmentByTag(PortadaPagerFragment.TAG) as PortadaPagerFragment?

        if(pagerFragmentOnBack != null) {
            pagerFragmentOnBack.selectPortada(applicationContext, idPortada, idModule)
        } else {
            var idModulo = idModule
            // Module 8 is given to the pager as module 1, which also places it at the
            // "homeSecondary" level; other modules go to "homeTertiary".
            if(idModulo == MODULE_SEARCH){
                idModulo = MODULE_TR
            }

            val pagerFragment = PortadaPagerFragment.getInstance(idPortada, idModulo)

            if (idModulo == MODULE_TR) {
                setMainView(pagerFragment, "homeSecondary")
            } else {
                setMainView(pagerFragment, "homeTertiary")
            }
        }
    }

    /**
     * Opens the portada inside the pager only if it is among the module's sections; otherwise it
     * opens PortadaActivity with url and title. Example: idModulo 3 queries module 2 with isTR
     * true, and idModulo 4 queries module 4 with isTR false. An empty section list always leads to
     * PortadaActivity.
     */
    private fun loadPortada(idModulo: Int, idPortada: Int, url: String?, title: String?){
        val isTR = idModulo != MODULE_PT
        if(openDrawerCount > 0){
            openDrawerCount--
        }
        val categType: Int
        categType = when (idModulo) {
            MODULE_TR -> {
                1
            }
            MODULE_PLAY-> {
                2
            }
            else ->{
                4
            }
        }
        val data = Utils.getDataManager(this)
        val list = data.getSeccionesLite(categType, isTR, false)
        for (seccion in list) {
            if (seccion.id == idPortada) {
                // The original idModulo, not the mapped categType, is passed on, so loadPortadas
                // still sees 8 or 3.
                loadPortadas(idPortada, idModulo)
                return
            }
        }
        PortadaActivity.openPortada(this, idPortada, url, title)
    }

    /*
     * Hosts the news covers (portadas) in one activity and routes navigation requests to them. The
     * private loaders look up a section through the data manager, build a cover fragment and place it
     * in main_frame under a back-stack level name, then record the section in currentPortada and
     * update the left menu and module. The nested Intents object lets other screens request this
     * navigation. Each builder makes an explicit intent back to MainActivity with
     * FLAG_ACTIVITY_SINGLE_TOP, an action constant and extras keyed by the constants beside it.
     * openContent handles several content types by launching other activities or apps directly.
     */
    /**
     * Resolves the module's main cover id with getIdPortadaPrincipal and fetches its SeccionLite.
     * It loads a PortadaFragment for that section and syncs menu, module and hit tracking to it.
     * When no section exists for that id, it shows a wait message and logs both ids instead.
     */
    private fun loadPortadaPrincipal(idModulo: Int, forcedLevel: String? = null) {
        // The guard keeps the counter from going below zero.
        if (openDrawerCount > 0) openDrawerCount--
        showMenuModules(true)
        val s: SeccionLite?
        val dm = Utils.getDataManager(applicationContext)
        val idPrincipal = getIdPortadaPrincipal(idModulo)
        s = dm.getSeccionLite(idPrincipal)
        if (s != null) {
            val portadaPrincipal = PortadaFragment.getInstance(
                s.id,
                s.feedUrl as String, true
            )
            // `also` is used only for its side effect: the fragment's menuListener is handed to
            // setOnMenuVisibility.
            portadaPrincipal.menuListener.also {
                setOnMenuVisibility(it)
            }
            // Example: idModulo 4 with no forcedLevel gives "homeTertiary"; idModulo 1 gives
            // "homePrimary"; any non-null forcedLevel replaces either.
            var level = if (idModulo == MODULE_PT) "homeTertiary" else "homePrimary"
            if (null != forcedLevel) {
                level = forcedLevel
            }
            // With flag 0, FragmentManager pops every state above the one named "homePrimary" and
            // keeps that entry. It does this only for module 4 without a forced level, before the
            // tertiary cover is added.
            if (idModulo == MODULE_PT && null == forcedLevel) supportFragmentManager.popBackStack(
                "homePrimary", 0
            )
            loadFragment(portadaPrincipal, R.id.main_frame, PortadaFragment.TAG, true, level!!)
            hideToolbarOnScroll(true)
            // Section selection, currentPortada and module are updated only after the fragment is
            // loaded, and only on the found-section path.
            selectSection(s.id)
            currentPortada = s.id
            updateModule(idModulo)
            setHitIS3Portada(s)
        } else {
            showSnackBar(getString(R.string.msg_esperar), Snackbar.LENGTH_SHORT, false)
            Log.e("MainActivity", "loadPortadaPrincipal(): portada not found for ids $idPrincipal | $idModulo")
        }
    }

    /**
     * Resets toolbar chrome, hiding the back view and clearing the secondary title. Section
     * selection, currentPortada and hit tracking change only when a section is given. The module
     * is updated in both cases.
     */
    private fun updateViewsForModulo(idModulo: Int, seccionLite: SeccionLite? = null) {
        hideToolbarOnScroll(true)
        findViewById<View>(R.id.back).visibility = View.GONE
        findViewById<TextView>(R.id.secondary_title).text = ""
        if (null != seccionLite) {
                selectSection(seccionLite.id)
                currentPortada = seccionLite.id
                setHitIS3Portada(seccionLite)
        }
        updateModule(idModulo)
    }

    private fun loadPortadaWithScheme(url: String) {
        // The "id" query parameter is converted with 0 passed as the fallback value.
        val idSeccion = Utilities.coarseInt(Utilities.getQueryString(url, "id"), 0)
        val sec = Utils.getDataManager(this).getSeccion(idSeccion)
        if (sec != null) {
            // Example: a section with tipoPortada 10000 maps to module 1; every other value maps
            // to module 3.
            val moduleId = if (10000 == sec.tipoPortada) MODULE_TR else MODULE_PLAY
            // If the section is already the module's main cover, goHome is used rather than
            // loading it again.
            if (getIdPortadaPrincipal(moduleId) == sec.id) {
                goHome()
            } else {
                loadPortadas(sec.id, moduleId)
            }

        } else {
            // When the section is not in local data, the URL's "feedurl" and "nombre" parameters
            // let PortadaActivity open it on its own.
            val feedUrl = Utilities.getQueryString(url, "feedurl")
            val title = Utilities.getQueryString(url, "nombre")
            PortadaActivity.openPortada(this, idSeccion, feedUrl, title)
        }
    }

    /**
     * Does nothing when feedUrl is null or empty. Otherwise the opinion fragment is shown through
     * setMainView with the given level and the "opinionCover" tag.
     */
    private fun loadPortadaOpinion(idPortada: Int, feedUrl: String?, level: String) {
        if (!Utilities.isNullorEmpty(feedUrl)) {
            setMainView(
                PortadaOpinionFragment.getInstance(
                    idPortada,
                    feedUrl
                ),
                level,
                "opinionCover"
            )
        }
    }

    fun selectSection(idSeccion: Int) {
        // Delegates to the LeftMenu singleton, and does nothing when getInstance() returns null.
        LeftMenu.getInstance()?.selectSection(idSeccion)
    }

    /**
     * A null section is ignored; otherwise it goes through openSection.
     */
    private fun openSectionFromOutside(s: SeccionLite?) {
        if (null != s) openSection(s)
    }



    internal fun updateArrowTutorial(scv: ShowcaseView, position: Int) {

    }

    /*
     * The tutorial list held by the data manager built from the application-wide context, read as
     * a suspending call: loadTutorial on a first run, tutorial for the open_tutorial action and
     * loadTutorialOnRestore when a saved tutorial position is restored.
     */
    private suspend fun loadTutorial(): List<Tutorial> = Utils.getDataManager(
        MyApplicationContext.myApplicationContext
    ).tutorial

    private suspend fun tutorial(): List<Tutorial> = Utils.getDataManager(
        MyApplicationContext.myApplicationContext
    ).tutorial

    private suspend fun loadTutorialOnRestore(): List<Tutorial> = Utils.getDataManager(
        MyApplicationContext.myApplicationContext
    ).tutorial

    /*
     * Stores the text-mode switch in the activity's DataStore.
     */
    private suspend fun modoTextoChanged(activity: MainActivity, isChecked: Boolean) {
       activity.dataStore.edit {
           // Uses the same key ModoTextoCollector reads, so flows built on this store emit the new
           // value.
           it[booleanPreferencesKey(Config.MODO_TEXTO)] = isChecked
       }
    }

    /*
     * Marks the detail, search and menu tooltips as already shown.
     */
    private suspend fun rightMenuItemClick(application: MyApplicationContext, activity: MainActivity) {
        // The three writes run one after another, each suspending; if one throws, the later ones are
        // skipped.
        application.detailPreferencesRepository.saveDetailTooltipPreference(true)
        application.detailPreferencesRepository.saveSearchTooltipPreference(true)
        activity.dataStore.edit {
            // This key belongs to MenuRepositoryImpl, so the menu side reads this flag.
            it[MenuRepositoryImpl.SHOULD_SHOW_TOOLTIP] = true
        }
    }

    /** The text-mode flag of each stored preferences snapshot. */
    private fun Flow<Preferences>.mapPreferencesToModoTexto(): Flow<Boolean> = ModoTextoFlow(this)

    /*
     * Makes a cold Boolean flow: nothing is read until collected, then each upstream snapshot passes
     * through ModoTextoCollector.
     */
    class ModoTextoFlow(private val source: Flow<Preferences>): Flow<Boolean>{
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            source.collect(ModoTextoCollector(collector))
        }
    }

    /*
     * Turns each stored preferences snapshot into the text-mode flag and hands it downstream.
     */
    class ModoTextoCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences>{
        override suspend fun emit(value: Preferences) {
            // Falls back to false when the key was never written, so downstream never receives null.
            collector.emit(
                value[booleanPreferencesKey(Config.MODO_TEXTO)] ?: false
            )
        }
    }
}
