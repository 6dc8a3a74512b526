/*
 * Drives the main screen's bottom navigation bar. It tracks the active module (1 tiempo real, 2
 * edición impresa, 3 videos, 4 para ti, plus 7 and 8), tints the tab icons and labels, and loads
 * the left-menu categories for that module. initAssets must run before updateMenuImages or
 * updateMenuText, because those read the colors and drawables it builds. setModule is the central
 * path: it hands the module to setCurrentModule, refreshes icons and labels, then queries the data
 * manager and passes the list to LeftMenu.swapData. Icon and label choice also depends on
 * openDrawerCount, lastModule and the surveys state.
 */
package com.tallevel.noticiasplay.activities

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.lifecycleScope
import com.tallevel.grdroid.infostats.InfoStatsVariables
import com.tallevel.grdroid.log.Log
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.adapters.RightMenuAdapter
import com.tallevel.noticiasplay.fragments.EdicionImpresaFragment
import com.tallevel.noticiasplay.menu.domain.LeftMenu
import com.tallevel.noticiasplay.objects.CategoriaSeccion
import com.tallevel.noticiasplay.surveys.presentation.SurveysViewModel
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Utils
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity(), View.OnClickListener, RightMenuAdapter.RightMenuListener
{

    private var currentPortada : Int = 0
    // Module shown before module 8. While openDrawerCount is positive and currentModule is 8, this
    // module's tab stays highlighted. It is restored with default 1.
    private var lastModule : Int = 0
    private var currentModule : Int = 0
    private var menuTextItemsVisible : Boolean = false
    private var colorVideo : Int = 0
    private var colorAccent : Int = 0
    private var colorWhite : Int = 0
    
    // -1 means no tutorial is pending. Any other restored value relaunches the tutorial, always
    // from step 0.
    private var indexTutorial : Int = -1
    private var lastLevelOnBackstack : String? = null
    // A positive value switches icon and label selection to the drawer rules. Zero or negative
    // uses currentModule directly.
    private var openDrawerCount : Int = 0


    // Each icon has two forms. The "Off" drawables are plain resources, and the "On" drawables are
    // tinted copies made in initAssets.
    private var impresaOff : Drawable? = null
    private var videoOff : Drawable? = null
    private var sectionsOff : Drawable? = null
    private var paraTiOff : Drawable? = null
    private var launcherOff : Drawable? = null // Tiempo real
    private var buscadorOff : Drawable? = null
    private var impresaOn : Drawable? = null
    private var videoOn : Drawable? = null
    private var sectionsOn : Drawable? = null
    private var paraTiOn : Drawable? = null
    private var icHeader : Drawable? = null // Tiempo real
    private var buscadorOn : Drawable? = null

    private lateinit var secondaryTitle: TextView
    private lateinit var ivHome: ImageView
    private lateinit var ivVideos: ImageView
    private lateinit var ivSecciones: ImageView
    private lateinit var ivParaTi: ImageView
    private lateinit var ivEdicionImpresa: ImageView

    internal lateinit var surveysViewModel: SurveysViewModel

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

            setCurrentModule(savedInstanceState.getInt("currModule", currentModule))
            currentPortada = savedInstanceState.getInt("currPortada", currentPortada)
            // Defaults to true when the key is missing. Missing integer keys fall back to the
            // current field values or to the literals shown.
            menuTextItemsVisible = savedInstanceState.getBoolean("MENU_ITEMS_AVAILABLE" , true)
            secondaryTitle.text = savedInstanceState.getString("secondaryTitle", "")
            indexTutorial = savedInstanceState.getInt("tutorialPosition", -1)
            lastLevelOnBackstack = savedInstanceState.getString("lastlevel", "")
            openDrawerCount = savedInstanceState.getInt("openDrawerCount")
            lastModule = savedInstanceState.getInt("lastModule", 1)

            // The tutorial list is read on the IO dispatcher, then showTutorial runs back on the
            // main thread. lifecycleScope cancels the job if the activity is destroyed first.
            if (indexTutorial != -1) {
                lifecycleScope.launch {
                    val tutorial = withContext(Dispatchers.IO) {
                        Utils.getDataManager(this@MainActivity).getListTutorial()
                    }
                    showTutorial(0, tutorial)
                }
            }
        }
        else {
            // On a fresh launch, keyOpenModule picks the starting module, and the text items are
            // always made visible.
            extras?.let {
                setCurrentModule(it.getInt("keyOpenModule", currentModule))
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
        setCurrentModule(i)
        updateMenuImages()
        updateMenuText()

        val leftMenuItems: List<CategoriaSeccion>?
        val ctx: Context = this
        val dataManager = Utils.getDataManager(ctx)
        // Modules: 1 tiempo real, 2 edición impresa, 3 videos, 4 para ti
        when (currentModule) {
            // The query code does not always equal the module number: module 1 queries with 1,
            // module 3 with 2, module 4 with 4. The second argument is always -1.
            1 -> leftMenuItems = dataManager.getListCategoriaSeccionLite(1, -1)
            2 -> {
                // For the printed edition, the list depends on the configured edition date and on
                // whether EdicionImpresaFragment reports today.
                val fechaEI = dataManager.getConfig(Config.VAL_EI_FECHA_EDICION)
                val esFechaActual = EdicionImpresaFragment.isToday()
                leftMenuItems = dataManager.getListCategoriaSeccionEI(fechaEI, esFechaActual)
            }
            3 -> leftMenuItems = dataManager.getListCategoriaSeccionLite(2, -1)
            4 -> leftMenuItems = dataManager.getListCategoriaSeccionLite(4, -1)
            // Modules 7 and 8 have no left-menu list. Together with unknown values, they reach the
            // log below and swapData is not called.
            7, 8 -> leftMenuItems = null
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
        ivHome.setImageDrawable(if ((currentModule == 1 && openDrawerCount <= 0) || (lastModule == 1 && openDrawerCount > 0 && currentModule == 8 )) {
            icHeader
        } else { launcherOff })

        ivEdicionImpresa.setImageDrawable(if ((currentModule == 2 && openDrawerCount <= 0) || (lastModule == 2 && openDrawerCount > 0 && currentModule == 8 )) {
            impresaOn
        } else { impresaOff })

        ivVideos.setImageDrawable(if ((currentModule == 3 && openDrawerCount <= 0) || (lastModule == 3 && openDrawerCount > 0 && currentModule == 8 )) {
            videoOn
        } else { videoOff })

        ivParaTi.setImageDrawable(if ((currentModule == 4 && openDrawerCount <= 0) || (lastModule == 4 && openDrawerCount > 0 && currentModule == 8 )) {
            paraTiOn
        } else { paraTiOff })


        // The sections icon is "on" only when openDrawerCount is positive, the current module is
        // not 8, and the surveys state is not shown.
        ivSecciones.setImageDrawable(if (openDrawerCount > 0 && currentModule != 8) {
            if (!surveysViewModel.state.value.isShown()) { sectionsOn } else { sectionsOff }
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
            if (currentModule == 8) {
                findViewById<TextView>(R.id.tvSecciones).setTextColor(colorAccent)

                when (lastModule) {

                    1 -> {
                        findViewById<TextView>(R.id.tvSecciones).text = getString(R.string.section_name_tr)
                        findViewById<TextView>(R.id.tvTiempoReal).setTextColor(colorAccent)
                    }
                    2 -> {
                        findViewById<TextView>(R.id.tvSecciones).text = getString(R.string.section_name_ei)
                        findViewById<TextView>(R.id.tvEdicionImpresa).setTextColor(colorAccent)
                    }
                    3 -> {
                        findViewById<TextView>(R.id.tvSecciones).text = getString(R.string.section_name_pl)
                        findViewById<TextView>(R.id.tvVideos).setTextColor(colorVideo)
                    }
                    4 -> {
                        findViewById<TextView>(R.id.tvSecciones).text = getString(R.string.section_name_pt)
                        findViewById<TextView>(R.id.tvParaTi).setTextColor(colorAccent)
                    }
                    7 -> { }
                    8 -> { }

                    else -> Log.e("MainActivity", "Invalid current module " + this.currentModule)
                }
            } else {
                // In drawer mode outside module 8, a shown survey labels the bar as tiempo real.
                // Otherwise the section label is blanked.
                if (surveysViewModel.state.value.isShown()) {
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

                1 -> {
                    findViewById<TextView>(R.id.tvSecciones).text = getString(R.string.section_name_tr)
                    findViewById<TextView>(R.id.tvTiempoReal).setTextColor(colorAccent)
                }
                2 -> {
                    findViewById<TextView>(R.id.tvSecciones).text = getString(R.string.section_name_ei)
                    findViewById<TextView>(R.id.tvEdicionImpresa).setTextColor(colorAccent)
                }
                3 -> {
                    findViewById<TextView>(R.id.tvSecciones).text = getString(R.string.section_name_pl)
                    findViewById<TextView>(R.id.tvVideos).setTextColor(colorVideo)
                }
                4 -> {
                    findViewById<TextView>(R.id.tvSecciones).text = getString(R.string.section_name_pt)
                    findViewById<TextView>(R.id.tvParaTi).setTextColor(colorAccent)
                }
                // For modules 7 and 8, every tab label stays white and tvSecciones keeps its
                // previous text.
                7 -> { }
                8 -> { }

                else -> Log.e("MainActivity", "Invalid current module $currentModule")
            }
        }
    }
}
