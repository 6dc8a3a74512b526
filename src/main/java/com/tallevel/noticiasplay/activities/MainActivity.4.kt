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
package com.tallevel.noticiasplay.activities

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.IntentCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import com.tallevel.grdroid.customwebview.WebviewActivity
import com.tallevel.grdroid.customwebview.WebviewDialog
import com.tallevel.grdroid.log.Log
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.adapters.RightMenuAdapter
import com.tallevel.noticiasplay.appmenu.ui.AppMenuActivity
import com.tallevel.noticiasplay.fragments.SearchFragment
import com.tallevel.noticiasplay.objects.SeccionLite
import com.tallevel.noticiasplay.portadas.ui.PortadaFragment
import com.tallevel.noticiasplay.portadas.ui.PortadaOpinionFragment
import com.tallevel.noticiasplay.portadas.ui.PortadaPagerFragment
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Prefs
import com.tallevel.noticiasplay.utilities.Utils
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activity is its own button click listener and the right menu's listener, and the fields
 * below hold the navigation state that onClick and back handling both read and change.
 */
@AndroidEntryPoint
class MainActivity : BaseActivity(), View.OnClickListener, RightMenuAdapter.RightMenuListener {

    companion object {
        /**
         * Tag for the Log.d call in doActionFromIntent.
         */
        private const val TAG = "MainActivity"
    }

    /**
     * While true, onClick returns at once and ignores every button.
     */
    private var disableClicks = false
    /**
     * Id of the portada being shown. The visibility getters compare it with getIdPortadaPrincipal,
     * and search turns it into a string to check where the search started.
     */
    private var currentPortada = 0
    /**
     * Module restored when back is pressed in module 8. btnHome also refreshes menu images and
     * text only when currentModule equals it.
     */
    private var lastModule = 0
    /**
     * lateinit, so it must be assigned before any drawer button or back press reaches this code,
     * or the access throws UninitializedPropertyAccessException.
     */
    private lateinit var drawerLayout: DrawerLayout
    /**
     * Level name read by the when in handleOnBackPressedCustom. Null or an unmatched name falls
     * through to the go-home or pop-one path.
     */
    private var lastLevelOnBackstack: String? = null
    private var currentModule = 0
    /**
     * Counter of search openings still pending. btnSecciones checks it for exactly 2, and most
     * buttons only reopen the left menu while it is above zero.
     */
    private var openDrawerCount = 0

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
                if (currentModule == 2 && openDrawerCount <= 0) return
                if (currentModule == 2) {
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
                if (currentModule == 1 && openDrawerCount <= 0) return
                // Home clears the whole count, while the other buttons decrement it by one.
                if (openDrawerCount > 0) openDrawerCount = 0
                updateViewsForModulo(1)
                goHome()
                // Menu images and text are refreshed only when currentModule has come back to
                // lastModule.
                if (currentModule == lastModule) {
                    updateMenuImages()
                    updateMenuText()
                }
            }

            R.id.btnMisTemas -> if (currentModule != 4) {
                // A back stack deeper than one entry reloads the module 4 principal portada and
                // opens the left menu without calling updateViewsForModulo.
                if (supportFragmentManager.backStackEntryCount > 1) {
                    loadPortadaPrincipal(4)
                    openLeftMenu()
                    return
                }
                updateViewsForModulo(4)
                if (openDrawerCount > 0) openDrawerCount--
                openLeftMenu()
            } else {
                // Already in module 4 with a pending count, the tap only reopens the left menu.
                if (openDrawerCount > 0) {
                    openLeftMenu()
                    return
                }
                if (supportFragmentManager.backStackEntryCount > 1) {
                    loadPortadaPrincipal(4)
                    openLeftMenu()
                    return
                }
                updateViewsForModulo(4)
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
                } else if (currentModule == 3) {
                    lastModSearch = 3
                }
                // Stored in Prefs, so the chosen origin outlives this handler.
                Prefs.setModBusquedaActiva(applicationContext, lastModSearch)
                // Added at level "homeQuaternary". Back from there tries "homeTertiary", then
                // "homeSecondary", then "homePrimary".
                loadFragment(SearchFragment.newInstance(), R.id.main_frame, SearchFragment.TAG, true, "homeQuaternary")
                // Module 8 is the value btnSecciones and back handling test to tell that search is
                // showing.
                updateModule(8)
            }

            R.id.btnSecciones -> {
                // Outside module 8, the button only opens the left menu.
                if (currentModule != 8) {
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
            R.id.btnVideos -> if (currentModule == 3 && openDrawerCount <= 0) return else if (currentModule != 3) {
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
            return f is PortadaFragment && currentModule == 4 && currentPortada == getIdPortadaPrincipal(
                4
            )
        }

    /**
     * Same test for module 1. "homeSecondary" back uses it to decide whether to go home.
     */
    val isPortadaPrincipalDeTRVisible: Boolean
        get() {
            val f = supportFragmentManager.findFragmentById(R.id.main_frame)
            return f is PortadaFragment && currentModule == 1 && currentPortada == getIdPortadaPrincipal(
                1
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
                if (currentModule == 1) openDrawerCount =
                    0 else if (openDrawerCount > 0) openDrawerCount--
                if (currentModule != 8) {
                    val main = supportFragmentManager.findFragmentById(R.id.main_frame)
                    val isPortada = main is PortadaPagerFragment || main is PortadaFragment
                    if (isPortada) {
                        if (supportFragmentManager.backStackEntryCount > 1) {
                            if (currentModule != 4) {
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
                                loadPortadaPrincipal(4)
                            }
                        } else {
                            if (currentModule != 4) {
                                supportFragmentManager.popBackStack(
                                    "MenuFragment",
                                    0
                                )
                            } else {
                                loadPortadaPrincipal(4)
                            }
                        }
                    } else {
                        // For a non-portada fragment, other modules pop one entry, while module 4
                        // reloads its principal portada at level "homeSecondary".
                        if (currentModule != 4) {
                            supportFragmentManager.popBackStack()
                        } else {
                            loadPortadaPrincipal(4, "homeSecondary")
                        }
                    }
                } else {
                    // Leaving search (module 8) restores the module that was active before it,
                    // then pops the search entry.
                    setCurrentModule(lastModule)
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
                    if (currentModule == 1) {
                        finish()
                        return
                    }
                    updateViewsForModulo(1)
                    goHome()
                    setCurrentModule(1)
                    return
                }
                "homeSecondary" -> {
                    // From module 2, the second level goes straight home to module 1.
                    if (currentModule == 2) {
                        updateViewsForModulo(1)
                        goHome()
                        setCurrentModule(1)
                    } else {
                        popBackstack(
                            supportFragmentManager,
                            "homePrimary"
                        )

                        // If the module 1 principal portada is not showing after popping to
                        // "homePrimary", the code switches to module 1 and goes home.
                        if (!isPortadaPrincipalDeTRVisible) {
                            setCurrentModule(1)
                            if (currentModule == 1) {
                                updateViewsForModulo(1)
                                goHome()
                            }
                            updateMenuImages()
                            updateMenuText()
                        }
                    }
                    return
                }
                "homeTertiary" -> {
                    if (currentModule == 4) {
                        // In module 4, back first returns to the principal portada. Only from
                        // there does it switch to module 1 and pop toward "homeSecondary" or
                        // "homePrimary".
                        if (!isPortadaPrincipalDePTVisible) {
                            loadPortadaPrincipal(4, "homeSecondary")
                            return
                        } else {
                            setCurrentModule(1)
                            if (!popBackstack(supportFragmentManager, "homeSecondary")) {
                                popBackstack(supportFragmentManager, "homePrimary")
                            }
                            return
                        }
                    } else if (currentModule == 3) {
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
            if (currentModule != 1) {
                updateViewsForModulo(1)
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
                            updateModule(8)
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

}
