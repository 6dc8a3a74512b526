/*
 * Main screen activity that builds the app shell around a drawer layout: edge-to-edge insets, the
 * toolbars, the bottom module bar, the account drawer and the subscription and billing setup.
 * onCreate sets up the library, restores the saved module and then, on a fresh start only, loads
 * that module's first screen into main_frame. Several fields are shared by callbacks registered
 * here, such as the saved system-bar insets, the menu visibility listener and the current module.
 * The incoming intent's action is handled last, once the views, billing and surveys are ready.
 */
package com.tallevel.noticiasplay.activities

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.Insets
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import com.github.amlcurran.showcaseview.ShowcaseView
import com.google.android.material.appbar.AppBarLayout
import com.tallevel.grdroid.GRDroid
import com.tallevel.grdroid.cierre.Cierre
import com.tallevel.grdroid.cierre.CierreApp
import com.tallevel.grdroid.cierre.SwGHelper
import com.tallevel.grdroid.cierre.WebviewCierreDialog
import com.tallevel.grdroid.grid.GRID
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.playbilling.PlayBillingService
import com.tallevel.grdroid.utilerias.Screen
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.adapters.RightMenuAdapter
import com.tallevel.noticiasplay.fragments.SearchFragment
import com.tallevel.noticiasplay.surveys.presentation.SurveysViewModel
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Prefs
import com.tallevel.noticiasplay.utilities.Utils
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity(), View.OnClickListener, RightMenuAdapter.RightMenuListener {
    /**
     * Configuration orientation recorded at the end of onCreate.
     */
    private var orientation = 0
    /**
     * Notified only when the app bar changes between fully expanded and scrolled; stays null until
     * something assigns it.
     */
    private var menuListener: ActionBar.OnMenuVisibilityListener? = null
    private var menuTextItemsVisible = false
    /**
     * Module code restored in onCreate that picks the first screen: 1 home, 2 print edition, 3
     * play, 4 main cover, 8 search.
     */
    private var currentModule = 0
    private var ivHome: ImageView? = null
    private var ivSecciones: ImageView? = null
    private var ivVideos: ImageView? = null
    private var ivEdicionImpresa: ImageView? = null
    private var ivParaTi: ImageView? = null
    private var containerButtonsMenu: LinearLayout? = null
    private lateinit var toolbar: Toolbar
    private var secondaryToolbar: Toolbar? = null
    private var secondaryTitle: TextView? = null
    private var appbar: AppBarLayout? = null
    private lateinit var drawerLayout: DrawerLayout
    private var showcaseView: ShowcaseView? = null
    private var playBillingService: PlayBillingService? = null
    private var bottomBar: FrameLayout? = null
    /**
     * Last system-bar insets seen by the root insets listener, kept for views laid out later.
     */
    private var systemBarsInsets: Insets? = null
    private var fromSplash = false

    lateinit var surveysViewModel: SurveysViewModel
    /**
     * Account or login dialog opened from the drawer's account row; it is replaced on every tap.
     */
    var mSubTrialDialog: WebviewCierreDialog? = null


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
        if (currentModule != 8) {
            setModule(currentModule)
        }

        // Muestra home por defecto
        if (
            supportFragmentManager.findFragmentById(R.id.main_frame) == null &&
            savedInstanceState == null
        ) {
            when (currentModule) {
                1 -> goHome()
                2 -> openEdicionImpresa(false, null)
                3 -> openModulePlay()
                4 -> loadPortadaPrincipal(4)
                8 -> loadFragment(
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
}
