/*
 * Hosts the main screen, swapping fragments into main_frame and organising the fragment back stack
 * in levels named "homePrimary", "homeSecondary" and "homeTertiary". setMainView decides how far
 * to pop before a new fragment is added, and loadFragment does the replace and records the level.
 * openDrawerCount, currentModule and lastModule are shared state: openLeftMenu reads and changes
 * all three to alternate between opening and closing the menu, and the navigation methods lower
 * openDrawerCount. Portada ids come from the data manager's config, or from a module's first
 * section when the config gives 0.
 */
package com.tallevel.noticiasplay.activities

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.utilerias.App
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.adapters.RightMenuAdapter
import com.tallevel.noticiasplay.fragments.EdicionImpresaFragment
import com.tallevel.noticiasplay.menu.domain.LeftMenu
import com.tallevel.noticiasplay.menu.ui.MenuFragment
import com.tallevel.noticiasplay.portadas.ui.PortadaActivity
import com.tallevel.noticiasplay.portadas.ui.PortadaPagerFragment
import com.tallevel.noticiasplay.surveys.presentation.SurveysPopup
import com.tallevel.noticiasplay.surveys.presentation.SurveysViewModel
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Utils
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity(), View.OnClickListener, RightMenuAdapter.RightMenuListener {

    //region Fields
    private var currentModule: Int = 0
    /**
     * Module that was active before the current one; when currentModule is 8, openLeftMenu passes
     * it to setCurrentModule, and it also decides which extra pops openLeftMenu makes.
     */
    private var lastModule: Int = 0
    private var menuListener : ActionBar.OnMenuVisibilityListener? = null
    /**
     * Read through getPopInclusive in popBackstack to choose between flag 1, which also pops the
     * named entry, and 0, which keeps it.
     */
    private var popInclusive = false
    /**
     * Name of the last entry that loadFragment added to the back stack, or "" when that entry had
     * no name; it is left unchanged when no entry is added.
     */
    private var lastLevelOnBackstack : String? = null

    private lateinit var secondaryTitle: TextView
    /**
     * 0 means the left menu is closed; openLeftMenu raises it from 0 and lowers it otherwise, and
     * the navigation methods lower it only while it is above 0.
     */
    private var openDrawerCount = 0
    private var currentPortada = 0

    private lateinit var toolbar: Toolbar

    private var snackbar: Snackbar? = null

    private lateinit var cvSurveysPopup: ComposeView
    lateinit var surveysViewModel: SurveysViewModel
    //endregion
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
        updateModule(2)
        hideToolbarOnScroll(true)

        Utils.sendInfostats(applicationContext, "42", "INFOSTATS_USER_KEY", null)
    }

    fun getIdPortadaPrincipal(idModulo: Int): Int {
        val context = applicationContext
        val data = Utils.getDataManager(context)

        // Modules 1 and 8 share the ID_PORTADA_TR key, module 4 uses ID_PORTADA_PARA_TI, and every
        // other id uses ID_PORTADA_PLAY.
        var portadaIdValue = if (idModulo == 1) {
            data.getConfig(Config.ID_PORTADA_TR)
        } else if (idModulo == 4) {
            data.getConfig(Config.ID_PORTADA_PARA_TI)
        } else if(idModulo == 8) {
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
                if(openDrawerCount == 2 && lastModule == 3){
                    supportFragmentManager.popBackStack()
                }
                openDrawerCount--
            }
            // For module 8 no menu fragment is loaded; the previous module is restored, and one
            // entry is popped unless that module is 1 or 3.
            if(currentModule != 8){
                // The menu is also reloaded in module 4 even when it is already added.
                if((menu == null) || !menu.isAdded || currentModule == 4) {
                    loadFragment(MenuFragment.newInstance(), R.id.main_frame, "MenuFragment", true, "homeTertiary")
                }
            }else{
                setCurrentModule(lastModule)
                if(currentModule != 1 && currentModule != 3){
                    supportFragmentManager.popBackStack()
                }
            }
            // Close branch: module 4 pops down to "homePrimary", keeps it and reloads its
            // principal portada; module 3 pops one entry only when the previous module is 8, 1, 2,
            // 4 or 3; any other module pops one entry.
            if(openDrawerCount <= 0){
                if(currentModule == 4){
                    supportFragmentManager.popBackStack("homePrimary", 0)
                    loadPortadaPrincipal(currentModule, null)
                }else if(currentModule == 3){
                    if (lastModule == 8 ||
                         lastModule == 1 ||
                         lastModule == 2 ||
                         lastModule == 4 ||
                         lastModule == 3) {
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
                fm.popBackStack(it, if(getPopInclusive()) 1 else 0)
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
            if(idModulo == 8){
                idModulo = 1
            }

            val pagerFragment = PortadaPagerFragment.getInstance(idPortada, idModulo)

            if (idModulo == 1) {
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
        val isTR = idModulo != 4
        if(openDrawerCount > 0){
            openDrawerCount--
        }
        val module: Int
        module = when (idModulo) {
            1 -> {
                1
            }
            3-> {
                2
            }
            else ->{
                4
            }
        }
        val data = Utils.getDataManager(this)
        val list = data.getSeccionesLite(module, isTR, false)
        for (seccion in list) {
            if (seccion.id == idPortada) {
                // The original idModulo, not the mapped module, is passed on, so loadPortadas
                // still sees 8 or 3.
                loadPortadas(idPortada, idModulo)
                return
            }
        }
        PortadaActivity.openPortada(this, idPortada, url, title)
    }
}
