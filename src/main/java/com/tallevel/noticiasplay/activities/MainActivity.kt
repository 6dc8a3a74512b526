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

import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.platform.ComposeView
import androidx.core.graphics.Insets
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.github.amlcurran.showcaseview.ShowcaseView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.tallevel.grdroid.cierre.WebviewCierreDialog
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.playbilling.PlayBillingService
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.adapters.RightMenuAdapter
import com.tallevel.noticiasplay.database.RoomDB
import com.tallevel.noticiasplay.interfaces.ShakeDetector
import com.tallevel.noticiasplay.main.presentation.MainViewModel
import com.tallevel.noticiasplay.objects.RedSocial
import com.tallevel.noticiasplay.services.NewsBroadcastReceiver
import com.tallevel.noticiasplay.surveys.data.remote.SondeosApi
import com.tallevel.noticiasplay.surveys.data.repository.SondeoRepositoryImpl
import com.tallevel.noticiasplay.surveys.domain.use_case.GetSondeos
import com.tallevel.noticiasplay.surveys.domain.use_case.SaveResponse
import com.tallevel.noticiasplay.surveys.presentation.SurveysViewModel
import com.tallevel.noticiasplay.utilities.Utils
import dagger.hilt.android.AndroidEntryPoint
import java.util.Timer

/**
 * Lets Hilt supply dependencies to this activity, while the surveys view model is built by hand
 * with its own factory in initSurveysViewModel.
 */
@AndroidEntryPoint
class MainActivity : BaseActivity(),
    View.OnClickListener,
    RightMenuAdapter.RightMenuListener {

    companion object {
        private const val TAG = "MainActivity"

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
        private val MENU_MODULES = intArrayOf(
            0,
            MODULE_TR,
            MODULE_EI,
            MODULE_PLAY,
            MODULE_SEARCH,
            MODULE_PT
        )
    }

    //region Vistas
    private lateinit var bottomBar: FrameLayout
    private lateinit var secondaryToolbar: Toolbar
    private lateinit var toolbar: Toolbar
    private lateinit var secondaryTitle: TextView
    private lateinit var containerButtonsMenu: LinearLayout
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var modoTextoSwitch: SwitchMaterial
    private lateinit var appbar: AppBarLayout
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
    private lateinit var buscadorOff: Drawable
    private lateinit var buscadorOn: Drawable
    private lateinit var sectionsOn: Drawable
    private lateinit var sectionsOff: Drawable
    private lateinit var videoOn: Drawable
    private lateinit var videoOff: Drawable
    private lateinit var paraTiOn: Drawable
    private lateinit var paraTiOff: Drawable
    private lateinit var impresaOn: Drawable
    private lateinit var impresaOff: Drawable
    private lateinit var launcherOff: Drawable
    private lateinit var icHeader: Drawable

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
    var indexTutorial = -1
        /**
         * Starts at -1, which means no tutorial step has been reached yet, and only this class can
         * change it.
         */
        private set

    /**
     * Dialogo de la suscripcion de prueba.
     * */
    private var mSubTrialDialog: WebviewCierreDialog? = null
    private var currentPortada = 0

    private var playBillingService: PlayBillingService? = null

    private var mShakeDetector: ShakeDetector? = null

    /**
     * Every social network view that uses this listener must carry a RedSocial as its tag, or the
     * cast throws a ClassCastException.
     */
    private val oclRedesSociales = View.OnClickListener { v ->
        val redSocial = v.tag as RedSocial
        Utils.openRedSocial(this, redSocial)
    }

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
}
