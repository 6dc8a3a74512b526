/*
 * Hosts the news covers (portadas) in one activity and routes navigation requests to them. The
 * private loaders look up a section through the data manager, build a cover fragment and place it
 * in main_frame under a back-stack level name, then record the section in currentPortada and
 * update the left menu and module. The nested Intents object lets other screens request this
 * navigation. Each builder makes an explicit intent back to MainActivity with
 * FLAG_ACTIVITY_SINGLE_TOP, an action constant and extras keyed by the constants beside it.
 * openContent handles several content types by launching other activities or apps directly.
 */
package com.tallevel.noticiasplay.activities

import android.content.Context
import android.content.Intent
import android.net.UrlQuerySanitizer
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.github.amlcurran.showcaseview.ShowcaseView
import com.tallevel.grdroid.customwebview.WebviewActivity
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.utilerias.Connectivity
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.adapters.RightMenuAdapter
import com.tallevel.noticiasplay.loMasVisto.ui.LoMasVistoActivity2
import com.tallevel.noticiasplay.menu.domain.LeftMenu
import com.tallevel.noticiasplay.objects.ItemMenuDerecho
import com.tallevel.noticiasplay.objects.SeccionLite
import com.tallevel.noticiasplay.portadas.ui.PortadaActivity
import com.tallevel.noticiasplay.portadas.ui.PortadaFragment
import com.tallevel.noticiasplay.portadas.ui.PortadaOpinionFragment
import com.tallevel.noticiasplay.preferences.GPreferences
import com.tallevel.noticiasplay.utilities.Prefs
import com.tallevel.noticiasplay.utilities.Utils
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class MainActivity : BaseActivity(), View.OnClickListener, RightMenuAdapter.RightMenuListener {
    /**
     * Counter that loadPortadaPrincipal lowers by one on each call, stopping at zero.
     */
    private var openDrawerCount = 0
    /**
     * Id of the section last shown as a cover, set by loadPortadaPrincipal and
     * updateViewsForModulo.
     */
    private var currentPortada: Int = 0

    /**
     * Resolves the module's main cover id with getIdPortadaPrincipal and fetches its SeccionLite.
     * It loads a PortadaFragment for that section and syncs menu, module and hit tracking to it.
     * When no section exists for that id, it shows a wait message and logs both ids instead.
     */
    private fun loadPortadaPrincipal(idModulo: Int, forcedLevel: String?) {
        // The guard keeps the counter from going below zero.
        if (openDrawerCount > 0) openDrawerCount--
        showMenuModules(true)
        val s: SeccionLite?
        val dm = Utils.getDataManager(applicationContext)
        val idPrincipal = getIdPortadaPrincipal(idModulo)
        s = dm.getSeccionLite(idPrincipal)
        if (s != null) {
            val pprincipal = PortadaFragment.getInstance(
                s.id,
                s.feedUrl as String, true
            )
            // `also` is used only for its side effect: the fragment's menuListener is handed to
            // setOnMenuVisibility.
            pprincipal.menuListener.also {
                setOnMenuVisibility(it)
            }
            var frag = pprincipal as Fragment
            // Example: idModulo 4 with no forcedLevel gives "homeTertiary"; idModulo 1 gives
            // "homePrimary"; any non-null forcedLevel replaces either.
            var level = if (idModulo == 4) "homeTertiary" else "homePrimary"
            if (null != forcedLevel) {
                level = forcedLevel
            }
            // With flag 0, FragmentManager pops every state above the one named "homePrimary" and
            // keeps that entry. It does this only for module 4 without a forced level, before the
            // tertiary cover is added.
            if (idModulo == 4 && null == forcedLevel) supportFragmentManager.popBackStack(
                "homePrimary", 0
            )
            loadFragment(frag, R.id.main_frame, PortadaFragment.TAG, true, level!!)
            hideToolbarOnScroll(true)
            // Section selection, currentPortada and module are updated only after the fragment is
            // loaded, and only on the found-section path.
            selectSection(s.id)
            currentPortada = s.id
            updateModule(idModulo)
            setHitIS3Portada(s)
        } else {
            showSnackBar(getString(R.string.msg_esperar), -1, false)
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
            val moduleId = if (10000 == sec.tipoPortada) 1 else 3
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

    companion object {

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
                    7, 9 -> {
                        val namePackage = packageToLoad
                        val intentFilter = Intent(context, LoMasVistoActivity2::class.java)
                        intentFilter.putExtra(EXTRA_TITLE, title)
                        intentFilter.putExtra(EXTRA_URL, namePackage)
                        // The `if` governs only the next line, so only type 9 adds the "widget"
                        // flag.
                        if(type  == 9)
                        intentFilter.putExtra("widget",true)
                        // With a null item, both exp extras are put as null.
                        intentFilter.putExtra("expContentId", item?.expModuleId)
                        intentFilter.putExtra("expOpenByDef", item?.expOpenByDef)
                        context.startActivity(intentFilter)
                        return
                    }

                    1 -> {
                        // Opens the activity whose class name is given in packageToLoad
                        val intt: Intent?
                        try {
                            // The target class is resolved by name at runtime. An unknown name is
                            // logged and nothing is started.
                            intt = Intent(context, Class.forName(packageToLoad))
                            intt.putExtra(EXTRA_TITLE, title)
                            // currentPortada defaults to 0 when the caller omits it.
                            intt.putExtra("idSeccion", currentPortada)
                            intt.putExtra("audio_index",0)
                            if (null != item) {
                                intt.putExtra("libre", item.isLibre)
                                intt.putExtra("expOpenByDef", item.expOpenByDef)
                                intt.putExtra("expContentId", item.expModuleId)
                            }
                            context.startActivity(intt)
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

                    4 -> {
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

                    8 -> intent.action = ACTION_OPEN_TUTORIAL
                    2 -> {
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

                    6 -> {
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
}
