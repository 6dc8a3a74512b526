/*
 * MainActivity drives a step-by-step tutorial overlay on the visible menu buttons, sends section
 * analytics hits, publishes dynamic launcher shortcuts and turns a shake detector's accelerometer
 * listening on and off. showTutorial builds the overlay once. Its next button and a
 * TutorialTouchListener then move through the steps by sharing the public indexTutorial field, the
 * dot stepper and the same list of visible button ids. MENU_BUTTONS and MENU_MODULES are lateinit,
 * so they must be assigned before showTutorial runs. The shake detector's sensors are created
 * lazily the first time registerShakeDetector is called.
 */
package com.tallevel.noticiasplay.activities

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Color
import android.graphics.drawable.Icon
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.text.Layout
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import androidx.annotation.RequiresApi
import androidx.core.graphics.Insets
import com.github.amlcurran.showcaseview.ShowcaseView
import com.github.amlcurran.showcaseview.targets.ViewTarget
import com.tallevel.grdroid.customwebview.WebviewActivity
import com.tallevel.grdroid.infostats.GRCxense
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.utilerias.Screen
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.adapters.RightMenuAdapter
import com.tallevel.noticiasplay.interfaces.ShakeDetector
import com.tallevel.noticiasplay.loMasVisto.ui.LoMasVistoActivity2
import com.tallevel.noticiasplay.objects.Seccion
import com.tallevel.noticiasplay.objects.SeccionLite
import com.tallevel.noticiasplay.objects.Tutorial
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Utils
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hilt entry point. It also acts as a click listener and as the right menu's listener.
 */
@AndroidEntryPoint
class MainActivity : GRToolBarActivity(),
    View.OnClickListener,
    RightMenuAdapter.RightMenuListener {

    companion object {
        /**
         * Module ids indexed by tutorial step. Only indexes 1 to 4 are read here, when the next
         * button switches the module. Reading it before assignment throws
         * UninitializedPropertyAccessException.
         */
        lateinit var MENU_MODULES: IntArray
        /**
         * Menu button view ids in tutorial order. Only those that are VISIBLE when the tutorial
         * starts become steps.
         */
        private lateinit var MENU_BUTTONS: IntArray
    }

    private var showcaseView: ShowcaseView? = null
    /**
     * Set to true when a tutorial is shown. Nothing in this class resets it to false.
     */
    private var disableClicks = false

    /**
     * When non-null, its top and bottom values become the overlay's padding so the tutorial clears
     * the system bars. When null, the overlay keeps its default padding.
     */
    private var systemBarsInsets: Insets? = null

    private var mAccelerometer: Sensor? = null
    private var mSensorManager: SensorManager? = null
    private var mShakeDetector: ShakeDetector? = null
    /**
     * Current tutorial step. The next-button lambda and TutorialTouchListener, which receives this
     * activity, both read and change it.
     */
    var indexTutorial = 0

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
                id = 6849641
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
}
