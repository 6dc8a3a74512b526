/*
 * App-wide helpers shared by the screens: the cached DataBaseManager, toast and timing constants,
 * opening articles, applications, social networks and web pages, ad and promo URL templates, the
 * Infostats hits, share bundles and small view and list helpers. Article screens are started by
 * class name with the extras that DetailActivity reads, so this file does not depend on it.
 */
package com.tallevel.noticiasplay.utilities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import com.tallevel.grdroid.cierre.Cierre
import com.tallevel.grdroid.customwebview.WebviewActivity
import com.tallevel.grdroid.infostats.InfoStats3
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.utilerias.Screen
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.activities.DetailActivity
import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.articles.data.ArticuloAudio
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloOpinion
import com.tallevel.noticiasplay.articles.data.ArticuloWeb
import com.tallevel.noticiasplay.database.DataBaseManager
import com.tallevel.noticiasplay.objects.PlecaCineguia
import com.tallevel.noticiasplay.objects.RedSocial
import java.io.File
import java.io.Serializable
import java.net.URLEncoder
import java.util.Locale

object Utils {

    private const val TAG = "Utils"
    private const val DETAIL_ACTIVITY = "com.tallevel.noticiasplay.activities.DetailActivity"

    /** Toast positions for Utilities.showCustomToast. */
    const val TOAST_CENTER = Gravity.CENTER
    const val TOAST_BOTTOM = Gravity.BOTTOM
    const val LENGTH_SHORT = Toast.LENGTH_SHORT
    const val LENGTH_LONG = Toast.LENGTH_LONG

    /** Milliseconds screens wait before handing work to the activity. */
    const val WAIT_DEFAULT = 500L

    @JvmField
    val LOCALE_MX: Locale = Locale("es", "MX")

    /** Article request types of buildArticleUrl besides the push types. */
    const val DEEPLINK = -1
    const val DEEPLINK_APPNAME = -2

    /** Image size kind of getDownloadImageWidth: one cell of the covers grid. */
    const val IMAGE_SIZE_HUB = 1

    @Volatile
    private var dataManager: DataBaseManager? = null

    /**
     * One DataBaseManager for the whole process, opened on the application context.
     */
    @JvmStatic
    fun getDataManager(ctx: Context?): DataBaseManager {
        return dataManager ?: synchronized(this) {
            dataManager ?: DataBaseManager(ctx!!.applicationContext).also { dataManager = it }
        }
    }

    @JvmStatic
    fun isNullorEmptyList(list: Collection<*>?): Boolean = list == null || list.isEmpty()

    @JvmStatic
    fun dpToPx(dp: Double, ctx: Context): Int =
        (dp * ctx.resources.displayMetrics.density).toInt()

    @JvmStatic
    fun dpToPx(dp: Int, ctx: Context): Int = dpToPx(dp.toDouble(), ctx)

    /**
     * Columns of the covers: 1 on phones, 2 on tablets in portrait and 3 in landscape.
     */
    @JvmStatic
    fun getNumCols(ctx: Context): Int = when {
        !Screen.isTablet(ctx) -> 1
        Screen.isLandscape(ctx) -> 3
        else -> 2
    }

    /**
     * Width in pixels to request images at; a hub image fills one column of the cover.
     */
    @JvmStatic
    fun getDownloadImageWidth(type: Int, ctx: Context): Int {
        val width = Screen.getWidth(ctx)
        return if (type == IMAGE_SIZE_HUB) width / getNumCols(ctx) else width
    }

    @JvmStatic
    fun startAnimation(ctx: Context, view: View?, animRes: Int) {
        view?.startAnimation(AnimationUtils.loadAnimation(ctx, animRes))
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        val view = activity?.currentFocus ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun isEmailValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /**
     * Ads are shown to every user type except subscribers (userType 1) when profile 2 is asked
     * for; profile 1 shows them to everybody.
     */
    @JvmStatic
    fun showAdsByUserProfile(ctx: Context?, profile: Int): Boolean {
        if (ctx == null) return false
        return when (profile) {
            2 -> Cierre.getCredentials(ctx).userType != 1
            else -> true
        }
    }

    @JvmStatic
    fun isSearchingFromOpinion(idPortada: String): Boolean =
        idPortada != "0" && idPortada == dataManager?.getConfig(Config.ID_PORTADA_OPINION)

    @JvmStatic
    fun isSearchingFromSocials(idPortada: String): Boolean =
        idPortada != "0" && idPortada == dataManager?.getConfig(Config.ID_PORTADA_SOCIALES)

    /**
     * Audio is offered only for articles whose text is at least minChars long; 0 turns the
     * limit off.
     */
    @JvmStatic
    fun enableAudioByTextLength(articulo: ArticuloBase, minChars: Int): Boolean {
        val text = when (articulo) {
            is Articulo -> articulo.texto
            is ArticuloOpinion -> articulo.texto
            else -> null
        } ?: return false
        return minChars <= 0 || Utilities.fromHtml(text).length >= minChars
    }

    /**
     * The pleca (banner) whose comma-separated section list holds the section, or an empty one
     * when there is none.
     */
    @JvmStatic
    fun shouldShowPleca(plecas: List<PlecaCineguia>?, idSeccion: Int): PlecaCineguia {
        return plecas?.firstOrNull { p ->
            p.secciones?.split(',')?.any { it.trim() == idSeccion.toString() } == true
        } ?: PlecaCineguia()
    }

    /**
     * Replaces the placeholders of an ad URL template with the ad size, the section and the
     * category.
     */
    @JvmStatic
    fun processAdUrl(
        ctx: Context?,
        url: String?,
        w: Int,
        h: Int,
        seccion: String?,
        categoria: String?
    ): String {
        if (url == null) return ""
        return url.replace("[width]", w.toString())
            .replace("[height]", h.toString())
            .replace("[seccion]", encode(seccion))
            .replace("[categoria]", encode(categoria))
            .replace("[timestamp]", System.currentTimeMillis().toString())
    }

    /**
     * Replaces the placeholders of a promo URL with the application id and the user type.
     */
    @JvmStatic
    fun processPromoUrl(ctx: Context, url: String): String {
        return url.replace("[idApp]", ctx.getString(R.string.idgrupo))
            .replace("[usertype]", Cierre.getCredentials(ctx).userType.toString())
    }

    /**
     * Wraps an include's script in a full HTML page sized to the screen width, for web views
     * that show includes when ENABLE_WRAPPER_INCLUDES is on; null when there is no script.
     */
    @JvmStatic
    fun getWrapperHtmlCode(ctx: Context, script: String?): String? {
        if (script == null) return null
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
            "<style>body{margin:0;padding:0;}</style></head><body>" + script + "</body></html>"
    }

    /**
     * URL of an article to download. DEEPLINK opens a universal link (url), DEEPLINK_APPNAME an
     * article id from the app's own scheme, and any other type the article id and type of a push
     * notification. The relative forms are appended to URL_WS_ARTICULOS by the detail screen,
     * which also fills [ID_APP].
     */
    @JvmStatic
    fun buildArticleUrl(ctx: Context, type: Int, idArt: String, url: String): String {
        return when (type) {
            DEEPLINK -> {
                val ws = getDataManager(ctx).getConfig(Config.URL_WS_LIGA_UNIVERSAL)
                    .ifEmpty { ctx.getString(R.string.ligaUniversal) }
                ws + ctx.getString(R.string.idgrupo) + "?url=" + url
            }
            DEEPLINK_APPNAME -> "elemento/[ID_APP]?id=$url"
            else -> "elemento/[ID_APP]?id=$idArt&tipo=$type"
        }
    }

    /**
     * Opens an article: a web article in the web view, any other one in the detail screen. A
     * readable article of a list opens among the list's readable articles, to swipe through.
     */
    @JvmStatic
    fun open(ctx: Context, articulo: ArticuloBase?, lista: List<ArticuloBase>?, idSeccion: Int) {
        if (articulo is ArticuloWeb && !Utilities.isNullorEmpty(articulo.clickUrl)) {
            WebviewActivity.openWeb(articulo.clickUrl!!, ctx, true, true)
            return
        }
        val lectura = ArticuloBase.filterArticles(lista)
        if (lectura.contains(articulo)) return DetailActivity.open(lectura, articulo, ctx, idSeccion, 0, false)
        AppCompatDelegate.setDefaultNightMode(
            if (Prefs.getNightMode(ctx)) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        )
        val intent = Intent().setClassName(ctx, DETAIL_ACTIVITY)
        intent.putExtra("idSeccion", idSeccion)
        if (articulo != null) intent.putExtra("articleId", articulo.id)
        intent.putExtra("articleKey", ExtrasHandler.save(articulo as Serializable?, "DetailActivity"))
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }

    /**
     * Plays the audio of an article with the device's audio player.
     */
    @JvmStatic
    fun openAudio(ctx: Context, articulo: ArticuloBase) {
        val mp3 = when (articulo) {
            is Articulo -> articulo.mp3Url
            is ArticuloOpinion -> articulo.mp3Url
            is ArticuloAudio -> articulo.mp3Url
            else -> null
        }
        if (Utilities.isNullorEmpty(mp3)) return
        startView(ctx, Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(mp3), "audio/*"))
    }

    /**
     * Starts the application with the given package, or its store page when it is not installed.
     */
    @JvmStatic
    fun openApplication(packageName: String, ctx: Context) {
        val launch = ctx.packageManager.getLaunchIntentForPackage(packageName)
        val intent = launch ?: Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startView(ctx, intent)
    }

    @JvmStatic
    fun openRedSocial(activity: Activity, redSocial: RedSocial) {
        launchCustomTabs(activity, redSocial.url)
    }

    @JvmStatic
    fun launchCustomTabs(ctx: Context, url: String?) {
        if (Utilities.isNullorEmpty(url)) return
        startView(ctx, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Opens a link of the account header in the in-app web view.
     */
    @JvmStatic
    fun openAccountLink(ctx: Context, url: String) {
        WebviewActivity.openWeb(url, ctx, true, true)
    }

    private fun startView(ctx: Context, intent: Intent) {
        try {
            if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "startView() ${e.message}")
        }
    }

    @JvmStatic
    fun deleteFiles(dir: String, files: List<String>) {
        for (name in files) {
            val file = File(dir, name.substringAfterLast('/'))
            if (file.exists() && !file.delete()) Log.w(TAG, "deleteFiles() could not delete $file")
        }
    }

    @JvmStatic
    fun sendInfostats(ctx: Context?, module: String?, idfp: String?, fechapub: String?) {
        sendInfostats(ctx, module, idfp, fechapub, false, null)
    }

    /**
     * Sends an Infostats hit for the module (hit number), page id and date, through the Infostats
     * library.
     */
    @JvmStatic
    fun sendInfostats(
        ctx: Context?,
        module: String?,
        idfp: String?,
        fechapub: String?,
        libre: Boolean,
        extra: String?
    ) {
        InfoStats3.sendInfoStat(ctx, module, idfp, fechapub, libre, extra)
    }

    /**
     * Sends the reader's account data to Infostats (the contact item's long press).
     */
    @JvmStatic
    fun sendUserData(ctx: Context) {
        val credentials = Cierre.getCredentials(ctx)
        sendInfostats(ctx, "42", credentials.usuarioInfostats, null, false, credentials.userType.toString())
    }

    /**
     * What the share sheet shows for an article: its title, summary, canonical URL, share path
     * and image.
     */
    @JvmStatic
    fun getShareContent(ctx: Context?, articulo: ArticuloBase): Bundle {
        return Bundle().apply {
            putInt("SHARE_ID", articulo.id)
            putString("SHARE_TITULO", articulo.titulo)
            putString("SHARE_RESUMEN", articulo.resumen)
            putString("SHARE_URL", articulo.urlCanonica)
            putString("SHARE_TIPOWSS", articulo.tipowss)
            putString("SHARE_IMAGEN", articulo.imagenUrl)
        }
    }

    /**
     * Share settings: the application name and the group id that share links carry.
     */
    @JvmStatic
    fun getShareConfigs(ctx: Context?): Bundle {
        return Bundle().apply {
            if (ctx != null) {
                putString("APP_NAME", ctx.getString(R.string.app_name))
                putString("ID_APP", ctx.getString(R.string.idgrupo))
            }
        }
    }

    /**
     * Keys of the share services; the app configures none.
     */
    @JvmStatic
    fun getShareKeys(ctx: Context?): Bundle = Bundle()

    /**
     * Infostats module of a share, named after the network it went to.
     */
    @JvmStatic
    fun getSharedModule(share: Any?): String = "share_" + (share?.toString() ?: "")

    private fun encode(value: String?): String = URLEncoder.encode(value ?: "", "UTF-8")
}
