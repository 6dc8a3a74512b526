/*
 * Hosts the app's main screen: a drawer layout, a bottom button bar, a right-side menu grid, a
 * text-mode switch, social links and an optional shake gesture. The setup in init wires the views
 * and subscribes to the view model's LiveData and the DataStore flow, so the menu grid and switch
 * redraw whenever those sources emit. The open-drawer counter is shared between the drawer
 * listener and openModulePlay. Credential changes flow through onCredentialsUpdated into the menu,
 * the music service and crash reporting.
 */
package com.tallevel.noticiasplay.activities

import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import com.tallevel.grdroid.cierre.Cierre
import com.tallevel.grdroid.cierre.CierreApp
import com.tallevel.grdroid.cierre.FBHelper
import com.tallevel.grdroid.cierre.WebviewCierreDialog
import com.tallevel.grdroid.cierre.paywall.CloseBehavior
import com.tallevel.grdroid.customwebview.WebviewActivity
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.grshare.Share
import com.tallevel.noticiasplay.MyApplicationContext
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.dataStore
import com.tallevel.noticiasplay.adapters.RightMenuAdapter
import com.tallevel.noticiasplay.interfaces.Reloadable
import com.tallevel.noticiasplay.interfaces.ShakeDetector
import com.tallevel.noticiasplay.menu.domain.LeftMenu
import com.tallevel.noticiasplay.objects.ItemMenuDerecho
import com.tallevel.noticiasplay.playlists.PlaylistActivity
import com.tallevel.noticiasplay.portadas.ui.PortadaFragment
import com.tallevel.noticiasplay.sharedauto.media.MusicService
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Prefs
import com.tallevel.noticiasplay.utilities.Utils
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Serves as the click listener for the bottom-bar wrappers and the drawer close button, and as the
 * listener for right-menu grid items.
 */
@AndroidEntryPoint
class MainActivity : BaseOmniTrialActivity(), View.OnClickListener, RightMenuAdapter.RightMenuListener {

    /**
     * Passed to LeftMenu.init; only its initial value of 0 is set here.
     */
    private var currentModule: Int = 0

    /**
     * Forwarded to Intents.openContent with every right-menu selection.
     */
    private var currentPortada: Int = 0

    private lateinit var drawerLayout: DrawerLayout

    /**
     * Incremented when a drawer opens and decremented when one closes or when openModulePlay runs,
     * never going below zero.
     */
    private var openDrawerCount: Int = 0

    /**
     * The accelerometer and shake detector stay null unless the audio-shake preference is on when
     * inicializaSensores runs.
     */
    private var mAccelerometer : Sensor? = null

    private var mShakeDetector : ShakeDetector? = null

    private var mSensorManager: SensorManager? = null

    private var containerButtonsMenu: LinearLayout? = null
    private lateinit var ivSecciones: ImageView
    private lateinit var ivHome: ImageView
    private lateinit var ivEdicionImpresa: ImageView
    private lateinit var ivVideos: ImageView
    private lateinit var ivParaTi: ImageView

    private lateinit var rvRightMenu: RecyclerView
    private var modoTextoSwitch: SwitchMaterial? = null
    private var mSubTrialDialog: WebviewCierreDialog? = null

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
        content: String, title: String, item: ItemMenuDerecho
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

        viewModel.getRedesSociales_2()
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
        // The same feed value is used both to resolve the portada id and to update the module
        // views, so the two stay consistent.
        val feedUrlPortadaPrincipal = 3
        val idPortadaPrincipal = getIdPortadaPrincipal(feedUrlPortadaPrincipal)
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
                this.updateViewsForModulo(feedUrlPortadaPrincipal, sl)
            }
        } else {
            showSnackBar(
                getString(R.string.msg_esperar),
                Snackbar.LENGTH_SHORT, false)
            Log.e("MainActivity", "loadPortadaPrincipal(): " +
                "portada not found for ids $idPortadaPrincipal | $feedUrlPortadaPrincipal")
        }
    }
}
