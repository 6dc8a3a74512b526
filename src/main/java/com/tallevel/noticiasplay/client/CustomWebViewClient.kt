package com.tallevel.noticiasplay.client

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.tallevel.grdroid.ads.Advertisement
import com.tallevel.grdroid.ads.CustomBaseWebViewClient
import com.tallevel.grdroid.customwebview.WebviewActivity
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.media.FullscreenYoutubeActivity
import com.tallevel.grdroid.net.JsonDownloader
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.activities.DetailActivity
import com.tallevel.noticiasplay.activities.MainActivity
import com.tallevel.noticiasplay.activities.MediaActivity
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloVideo
import com.tallevel.noticiasplay.articles.data.parser.WsNoticiasParser
import com.tallevel.noticiasplay.utilities.Utils
import java.net.URLEncoder
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CustomWebViewClient : CustomBaseWebViewClient {
    /**
     * Android Context used to start the screens and activities opened from links.
     */
    private val context: Context
    /**
     * Base URL of the universal-link lookup; the group id and the encoded target URL are appended
     * to it.
     */
    val ligaUniversal: String
    /**
     * Base URL of the article web service; the fullscreen branch appends "videolocal/" paths to
     * it.
     */
    private val wsArticulos: String

    /**
     * Passes the advertisement instance and the flags to the base class, then stores them on this
     * instance as well.
     */
    constructor(
        context: Context,
        advertisementInstance: Advertisement?,
        isInternal: Boolean,
        addData: Boolean,
        ligaUniversal: String,
        wsArticulos: String
    ) : super(advertisementInstance, isInternal, addData) {
        this.isInternal = isInternal
        this.addData = addData
        this.context = context
        this.ligaUniversal = ligaUniversal
        this.wsArticulos = wsArticulos
    }

    /**
     * Leaves the advertisement, isInternal and addData at the base class defaults.
     */
    constructor(context: Context, ligaUniversal: String, wsArticulos: String) : super() {
        this.context = context
        this.ligaUniversal = ligaUniversal
        this.wsArticulos = wsArticulos
    }

    /**
     * Delegates to the base mapping; shouldOverrideUrl turns its result into the package name of
     * the app to open.
     */
    override fun getAppName(url: String): String? {
        return super.getAppName(url)
    }

    /**
     * Returns false when selfNavigation is set or when the generic branch ran. Returns true for a
     * null URL and after any scheme, media or mailto branch. Prefixes are compared against the
     * lowercased URL, and the first matching branch wins.
     */
    override fun shouldOverrideUrl(web: WebView, url: String?): Boolean {
        if (selfNavigation) {
            return false
        }
        if (url == null) {
            return true
        }
        // A resize.htm URL only has its loading stopped.
        if (url.contains("resize.htm")) {
            web.stopLoading()
        } else if (url.lowercase()
                .startsWith("grapp://")
        ) {
            // Marks the click as handled so shouldIntercept and the generic branch skip it.
            disableClick = true
            if (!Utilities.isNullorEmpty(
                    Utilities.getQueryString(
                        url,
                        "applink"
                    )
                )
            ) {
                // For example, if getAppName maps the applink value to "foo", the package
                // "com.tallevel.foo" is opened. An empty mapping opens nothing.
                var app =
                    Utilities.getQueryString(url, "applink")
                app = getAppName(app!!)

                if (!Utilities.isNullorEmpty(app)) {
                    app = "com.tallevel.$app"
                    Utils.openApplication(app, web.context)
                }
            }
        } else if (url.lowercase()
                .startsWith("gr://sondeos")
        ) {
            disableClick = true
            // A link without idPregunta passes an empty id, as the menu's surveys entry does.
            MainActivity.Companion.Intents.openSondeos(
                context,
                Utilities.getQueryString(url, "idPregunta") ?: ""
            )
            web.stopLoading()
        } else if (url.lowercase()
                .startsWith("gr://edimpresa")
        ) {
            disableClick = true
            var seccion =
                Utilities.getQueryString(url, "seccion")
            MainActivity.Companion.Intents.openEdicionImpresa(context, true, seccion)
        } else if (url.lowercase()
                .startsWith("gr://navegador")
        ) {
            // Requires a source parameter, because the non-null assertion throws when it is
            // absent. Unlike its neighbours, this branch leaves disableClick unchanged.
            val direccion = Utilities.getQueryString(url, "source")!!
            WebviewActivity.openWeb(
                direccion,
                context,
                Utilities.getQueryString(url, "titulo"),
                true
            )
        } else if (url.lowercase().startsWith("gr://radio")) {
            // Each of these branches opens a screen in MainActivity, named by its fully qualified
            // class name and shown with a title.
            disableClick = true
            MainActivity.Companion.Intents.openContent(
                context,
                1,
                "com.tallevel.noticiasplay.activities.RadioActivity",
                "Radio Reforma",
                null
            )
        } else if (url.lowercase().startsWith("gr://buscador")) {
            disableClick = true
            MainActivity.Companion.Intents.openContent(
                context,
                2,
                "com.tallevel.noticiasplay.fragments.SearchFragment",
                "Búsquedas",
                null
            )
        } else if (url.lowercase().startsWith("gr://alertas")) {
            disableClick = true
            MainActivity.Companion.Intents.openContent(
                context,
                1,
                "com.tallevel.noticiasplay.activities.PushActivity",
                "Alertas",
                null
            )
        } else if (url.lowercase().startsWith("gr://escuchar")) {
            disableClick = true
            MainActivity.Companion.Intents.openContent(
                context,
                1,
                "com.tallevel.noticiasplay.playlists.PlaylistActivity",
                "Escuchar Notas",
                null
            )
        } else if (url.lowercase().startsWith("gr://fototienda")) {
            disableClick = true
            MainActivity.Companion.Intents.openContent(
                context,
                1,
                "com.tallevel.noticiasplay.activities.FototiendaActivity",
                "Fototienda",
                null
            )
        } else if (url.lowercase().startsWith("gr://configurar")) {
            disableClick = true
            val id = Utilities.getQueryString(url, "id")
            // Only id "publicidad" opens the advertising settings; any other value, including
            // null, opens general settings.
            if (id != "" && id == "publicidad") MainActivity.Companion.Intents.openContent(
                context,
                1,
                "com.tallevel.noticiasplay.activities.PublicidadActivity",
                "Configuración Publicidad",
                null
            ) else MainActivity.Companion.Intents.openContent(
                context,
                1,
                "com.tallevel.noticiasplay.activities.SettingsActivity",
                "Configuración",
                null
            )
        } else if (url.lowercase().startsWith("gr://micarpeta")) {
            disableClick = true
            MainActivity.Companion.Intents.openContent(
                context,
                1,
                "com.tallevel.noticiasplay.activities.MiCarpetaActivity",
                "Favoritos",
                null
            )
        } else if (url.lowercase().startsWith("gr://ayuda")) {
            disableClick = true
            MainActivity.Companion.Intents.openContent(
                context,
                8,
                "com.tallevel.noticiasplay.activities.SettingsActivity",
                "Ayuda",
                null
            )
        } else if (url.lowercase().startsWith("gr://playlist")) {
            disableClick = true
            MainActivity.Companion.Intents.openContent(
                context,
                1,
                "com.tallevel.noticiasplay.playlists.PlaylistActivity",
                "Playlist",
                null
            )
        }  else if (url.lowercase().startsWith("gr://portada")) {
            disableClick = true
            // The whole URL is passed on, so the portada screen reads its own parameters.
            MainActivity.Companion.Intents.openPortadaWithScheme(context, url)
        }else if (url.lowercase().endsWith(".pdf") || url.lowercase()
                .endsWith(".mp3") || url.lowercase()
                .endsWith(".mp4")
        ) {
            // File links are offered through a chooser. If no installed app resolves the intent,
            // the URL is only logged.
            disableClick = true
            val uri = Uri.parse(url)
            val intent = Intent(
                Intent.ACTION_VIEW, uri
            )
            // Intentar abrir con el selector de aplicación
            if (intent.resolveActivity(web.context.packageManager) != null) {
                web.context.startActivity(Intent.createChooser(intent, "Abrir con:"))
            } else {
                Log.e(TAG, "No se pudo encontrar aplicación para abrir: $url")
            }
        }
        else if (url.lowercase().startsWith("mailto:")) {
            disableClick = true
            // When no app handles SENDTO for this mailto URI, the link is silently dropped.
            val emailIntent = Intent(Intent.ACTION_SENDTO)
            emailIntent.setData(Uri.parse(url))
            if (emailIntent.resolveActivity(web.context.packageManager) != null) web.context.startActivity(
                emailIntent
            )
        }
        else if (url.lowercase().startsWith("gr://fullscreen")) {
            // fomato gr://fullscreen?youtubeId={id}&url={url}
            val uri = Uri.parse(url)

            // Extraer los parámetros youtubeId y url
            val youtubeId = uri.getQueryParameter("youtubeId")
            // idm takes precedence over youtubeId and url when both are present.
            val videoUrl = uri.getQueryParameter("url")
            val idM = uri.getQueryParameter("idm")

            if(idM!=null){
                // For example, wsArticulos "W/", idm "42" and group id "7" give
                // "W/videolocal/42/7".
                val urlVideo = wsArticulos+"videolocal/"+idM+"/"+context.getString(R.string.idgrupo)
                val downloader  = JsonDownloader()
                // The result arrives asynchronously. Nothing opens unless the "article" entry is
                // an ArticuloVideo with a video.
                downloader.parser(WsNoticiasParser(context)).async(urlVideo) { success, downloadData ->
                    val video = downloadData?.get("article")
                    val articulo = video as? ArticuloVideo
                    val mediaVideo = articulo?.video
                    if (mediaVideo != null) {
                        MediaActivity.openVideo(context, mediaVideo)
                    }
                }
            }else{
                // youtubeId and url are passed as read and may be null.
                FullscreenYoutubeActivity.startActivity(context, youtubeId, videoUrl)
            }
        } else {
            // This local context shadows the field so the generic branch starts activities from
            // the WebView's own context.
            val context = web.context
            // Acts only on a pending user click that no scheme branch handled and that
            // shouldIgnoreUrl accepts. It clears click, then stops and reverts the WebView so the
            // current page stays shown.
            if (click && !disableClick && !shouldIgnoreUrl(url)) {
                click = false
                web.stopLoading()
                web.goBack()
                // Agregar datos de retargeting a link del interlocutor y usuario
                var url: String = url

                // agrega parametros al links internos
                if (addData) {
                    // The parameters are added before the #browseoutapp check and the lookup, so
                    // both see the extended URL.
                    url = Utilities.addUrlParams(web.context, url)
                }
                Log.d(TAG, "shouldOverrideUrl() url: $url")
                if (url.contains("#browseoutapp")) {
                    // The marker is removed and the URL is opened outside the app instead of being
                    // looked up.
                    val urlOutApp = url.replace("#browseoutapp", "")
                    // se abre el link en otro navegador
                    Log.d(TAG, "shouldOverrideUrl() openExternal url: $urlOutApp")
                    openExternal(context, urlOutApp)
                    return false
                }
                // Se consulta la liga universal: si devuelve un artículo se abre su detalle, si no, la URL en el WebView
                val urlParserUrl= ligaUniversal + "${context.getString(R.string.idgrupo)}?url=${URLEncoder.encode(url, Charsets.UTF_8.name())}"
                // Keeps the URL as it was sent to the lookup, for use as the fallback inside the
                // callback.
                val idUrl = url
                val downloader  = JsonDownloader()
                downloader.parser(WsNoticiasParser(context)).async(urlParserUrl) { success, downloadData ->
                    if (downloadData != null && !downloadData.isEmpty() && downloadData.containsKey("article")) {
                        val articuloBase = downloadData["article"] as ArticuloBase?
                        if (articuloBase != null)
                            DetailActivity.open(articuloBase, 0,context)
                        else Log.e(TAG, "ArticuloBase is null")
                    } else WebviewActivity.openWeb(idUrl, web.context, false, true)
                }
            }
            // Returned whether or not a click was pending, so the WebView is not told the
            // navigation was handled.
            return false
        }
        return true
    }

    /**
     * Returns null to let a request load, or an empty WebResourceResponse to block it. Interactive
     * pages bypass all of this handling.
     */
    override fun shouldIntercept(view: WebView, url: String?): WebResourceResponse? {
        // Validar que no sea interactivo
        if (isInteractive) {
            return null
        }

        if (click) {
            if (url == null) {
                // A request with no URL after a handled scheme click consumes the click and blocks
                // the request. WebView methods must run on the main thread, so stopLoading is
                // posted through Dispatchers.Main.
                if (disableClick) {
                    click = false
                    CoroutineScope(Dispatchers.Main).launch {
                        view.stopLoading()
                    }
                    return WebResourceResponse(null, null, null)
                }
                return null
            }

            // Internal clients consume the click and let the request load.
            if (isInternal) {
                click = false
                return null
            }


            // Disabled or ignored URLs pass through without clearing click, so a later request can
            // still be handled.
            if (disableClick || shouldIgnoreUrl(url)) {
                return null
            }

            // Clearing click before launching keeps further requests of the same navigation from
            // starting a second lookup.
            click = false
            val currentContext = view.context

            CoroutineScope(Dispatchers.Main).launch {
                view.stopLoading()
                view.goBack()

                var openUrl: String = url
                // Añadir retargeting a link del interlocutor y usuario
                if (addData) {
                    openUrl = Utilities.addUrlParams(view.context, openUrl)
                }
                val finalOpenUrl = openUrl

                JsonDownloader()
                    .parser(WsNoticiasParser(currentContext))
                    .async("$ligaUniversal${currentContext.getString(R.string.idgrupo)}?url=${URLEncoder.encode(finalOpenUrl, Charsets.UTF_8.name())}") { success, downloadData ->
                        if (downloadData == null || downloadData.isEmpty()) {
                            WebviewActivity.openWeb(finalOpenUrl, view.context, false, true)
                        } else {
                            val articuloBase = downloadData?.get("article") as ArticuloBase?
                            if (articuloBase != null) {
                                DetailActivity.open(articuloBase, 0,currentContext)
                            } else {
                                Log.e(TAG, "ArticuloBase is null")
                            }
                        }
                    }
            }

            // Returned at once, while the lookup runs asynchronously, so the original request
            // never loads.
            return WebResourceResponse(null, null, null)
        }

        // Without a pending click, every request passes through unchanged.
        return null
    }

    /**
     * Starts a plain VIEW intent with no check that an app can handle it.
     */
    private fun openExternal(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        val uri = Uri.parse(url)
        intent.setData(uri)
        context.startActivity(intent)
    }

    companion object {
        /**
         * Log tag used by this client's debug and error messages.
         */
        private const val TAG = "CustomWebViewClient"
    }
}
