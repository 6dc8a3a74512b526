/*
 * Runs the main screen's lifecycle. On every return to the foreground, onResume stops the three
 * playback services. It then routes whatever launched the activity (a deep link, a
 * push-notification intent or a shortcut) to an article, a web view, audio playback, alerts or
 * surveys, and finally decides whether stored data is stale enough to reload. The launch data is
 * consumed as it is handled, so a later resume does not replay it. Receiver registration is paired
 * across onStart and onStop, while the shake detector and back-stack listener are paired across
 * onResume and onPause.
 */
package com.tallevel.noticiasplay.activities

import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.tallevel.grdroid.cierre.CierreApp
import com.tallevel.grdroid.customwebview.WebviewActivity
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.media.Audio
import com.tallevel.grdroid.media.PlaybackService
import com.tallevel.grdroid.utilerias.Connectivity
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.adapters.RightMenuAdapter
import com.tallevel.noticiasplay.articles.data.ArticuloParcial
import com.tallevel.noticiasplay.playlists.services.PlaylistPlaybackService
import com.tallevel.noticiasplay.portadas.ui.PortadaFragment
import com.tallevel.noticiasplay.radio.presentation.services.RadioPlaybackService
import com.tallevel.noticiasplay.services.DetailPlaybackService
import com.tallevel.noticiasplay.services.NewsBroadcastReceiver
import com.tallevel.noticiasplay.splash.SplashActivity
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Prefs
import com.tallevel.noticiasplay.utilities.Utils
import dagger.hilt.android.AndroidEntryPoint
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Hilt entry point that is its own click listener and the RightMenuAdapter listener, so right-menu
 * callbacks land on this activity.
 */
@AndroidEntryPoint
class MainActivity : AppCompatActivity(), View.OnClickListener, RightMenuAdapter.RightMenuListener {
    private lateinit var secondaryTitle: TextView
    private var newsBroadcastReceiver: NewsBroadcastReceiver? = null
    private val lastIvSelected = 0
    private var currentPortada = 0
    private var lastModule = 0
    private var currentModule = 0
    private var menuTextItemsVisible = false
    /**
     * Read once per onResume to choose between the stale-data check and a direct access check,
     * then reset, so only the first resume after it is set skips the staleness test.
     */
    private var fromSplash = false
    internal var indexTutorial = 0
    private var lastLevelOnBackstack: String? = null
    /**
     * Lateinit, so it must be assigned before the first onResume reads it, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mOnBackStackChangedListener: FragmentManager.OnBackStackChangedListener


    /**
     * Menu images and text are refreshed on resume only when this is above zero; it is kept across
     * recreation under the openDrawerCount key.
     */
    private var openDrawerCount = 0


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
                                    val uTmp = (uriDeepLinkCont.path +(uriDeepLinkCont.query?.let { "?$it" } ?: ""))
                                    Log.i(TAG, "Url Deeplink: $uTmp")
                                    artRequest.urlArticulo = Utils.buildArticleUrl(this, Utils.DEEPLINK, "",
                                         URLEncoder.encode(
                                            uTmp, Charsets.UTF_8.name()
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
                                    showSnackBar(resources.getString(R.string.description_no_conexion), 0, true)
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
                    setCurrentModule(2)
                    updateModule(2)
                    setModule(2)
                    openEdicionImpresa(false, null)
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

    companion object {
        private const val TAG = "MainActivity"
        private const val TAG_QS_ID = "id"
        private const val TAG_QS_URL = "url"
    }
}
