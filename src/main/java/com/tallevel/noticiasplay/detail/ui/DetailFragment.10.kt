/*
 * Shows one article inside the detail screen and connects it to the paywall base class.
 * getCloseBehavior tells the paywall whether the article is open content and whether a trial may
 * be offered, and trialContentId names the content for the trial system. onResume and onPause
 * attach and detach the swipe-disable callback and the prime pager page callback, and onResume
 * also sets the scroll-check and app-bar offset listeners and triggers comment setup. Comments are
 * set up once through initializeComments, filled in by the DownloadListener callback onXMLReady,
 * and posted only for subscribers whose form passes isComentarioValido. Article links go through
 * openLigaUniversal or openPDF.
 */
package com.tallevel.noticiasplay.detail.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.tallevel.grdroid.cierre.CierreApp
import com.tallevel.grdroid.cierre.paywall.CierreFragment
import com.tallevel.grdroid.cierre.paywall.CloseBehavior
import com.tallevel.grdroid.cierre.paywall.TrialManager
import com.tallevel.grdroid.customwebview.WebviewActivity
import com.tallevel.grdroid.interfaces.DownloadListener
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.net.JsonDownloader
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.activities.DetailActivity
import com.tallevel.noticiasplay.activities.ReportCommentActivity
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloOpinion
import com.tallevel.noticiasplay.articles.data.ArticuloParcial
import com.tallevel.noticiasplay.comentarios.Comentario
import com.tallevel.noticiasplay.parser.WsUrlPrivateKeyParser
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.ExtrasHandler
import com.tallevel.noticiasplay.utilities.Utils
import com.tallevel.noticiasplay.views.CustomCoordinatorLayout

import java.util.regex.Pattern

/**
 * Acts as the paywall fragment, the click handler for the comment buttons and the download
 * listener whose callbacks fill the comment block.
 */
class DetailFragment : CierreFragment(), View.OnClickListener, DownloadListener {

    companion object {
        private const val TAG = "DetailFragment"
        private const val KEY_NOTA_ID = "keyNotaId"
        private const val KEY_NOTA_OBJECT = "keyNotaKey"
        private const val KEY_SCROLL_POSITION = "scrollPosition"
        private const val KEY_SECCION_NOMBRE = "DFseccionNombre"
        private const val KEY_ID_PORTADA = "idPortada"
        private const val KEY_DEPTH_LEVEL = "depthLevel"
        private const val KEY_REQUEST_TRIAL = "requestTrial"
        private const val KEY_IS_FIRST_REL = "isFirstRel"
        private const val KEY_INDEX = "index"
        private const val KEY_RECOMMENDATION_ID = "recommendationId"

        /**
         * Devuelve una nueva instancia de DetailFragment
         */
        fun getInstance(
            articulo: ArticuloBase?,
            scrollPosition: Int,
            nivel: Int,
            idPortada: Int,
            nombreSeccion: String?,
            requestTrial: Boolean,
            isFirstRel: Boolean,
            index: Int,
            recommendationId: String? = null,
        ): DetailFragment {
            val df = DetailFragment()
            val args = Bundle()
            // When articulo or its id is null, KEY_NOTA_ID is left out of the bundle instead of
            // being stored with a default value.
            articulo?.id?.also {
                args.putInt(KEY_NOTA_ID, it)
            }
            // The article travels as the String returned by ExtrasHandler.save, tagged
            // "DetailActivity", so the bundle holds that value rather than the object itself; a
            // null articulo is still handed to save.
            args.putString(KEY_NOTA_OBJECT, ExtrasHandler.save(articulo, "DetailActivity"))
            args.putInt(KEY_SCROLL_POSITION, scrollPosition)
            args.putString(KEY_SECCION_NOMBRE, nombreSeccion)
            args.putInt(KEY_ID_PORTADA, idPortada)
            args.putInt(KEY_DEPTH_LEVEL, nivel)
            args.putBoolean(KEY_REQUEST_TRIAL, requestTrial)
            args.putBoolean(KEY_IS_FIRST_REL, isFirstRel)
            args.putInt(KEY_INDEX, index)
            // The recommendation id is optional, and no entry is written when it is null.
            recommendationId?.also {
                args.putString(KEY_RECOMMENDATION_ID, it)
            }
            df.arguments = args
            return df
        }
    }

    private var articulo: ArticuloBase? = null
    var nombreSeccion: String? = null
    private var idPortada = 0
    private var isFirstRel = false
    var scrollPosition = 0
    private var index = 0
    private lateinit var etNombre: EditText
    private lateinit var etCorreo: EditText
    private lateinit var etLocalidad: EditText
    private lateinit var etComentario: EditText
    private var appBarLayout: AppBarLayout? = null
    private var ccl: CustomCoordinatorLayout? = null
    /**
     * Guards initializeComments so setupComentarios runs only once while allowComments stays
     * non-empty.
     */
    private var commentsLoaded = false
    private val listComentarios: MutableList<Comentario> = mutableListOf()
    /**
     * Upper bound for comment length in isComentarioValido; the check is strictly greater-than, so
     * a comment of exactly this many characters passes.
     */
    var maxCharsComment = 0
    /**
     * Set by the paywall swipe callback; when true, getCloseBehavior skips setArticuloId even if
     * requestTrial is set.
     */
    private var disableLeftRight = false
    private var requestTrial = false
    /**
     * Starts empty and later holds the ALLOW_VIEW_COMMENTS config value; while it stays empty,
     * every resume clears commentsLoaded so the config is read again.
     */
    private var allowComments: String? = ""
    private var recommendationId: String? = null
    private var checkCierreByScrollListener: CustomCoordinatorLayout.CheckCierreByScrollListener? = null

    // Marks that the paywall was raised while swiping between articles
    private val disableSwipeIfCierreListener: CierreFragment.DisableSwipeIfCierre? =
        CierreFragment.DisableSwipeIfCierre { disable ->
            disableLeftRight = disable
        }

    /**
     * Fully collapsed (for example offset -300 with totalScrollRange 300) flattens the card and
     * paints it with detail_bkg; fully expanded (offset 0) paints it white; in any position short
     * of full collapse, the bar's elevation is set to totalScrollRange in pixels.
     */
    private val appBarOffsetChangedListener: AppBarLayout.OnOffsetChangedListener =
        AppBarLayout.OnOffsetChangedListener { appBarLayout: AppBarLayout?, verticalOffset: Int ->
            if (Math.abs(verticalOffset) == appBarLayout?.totalScrollRange) {
                view?.let { hideCardView(it) }
            } else {
                if (verticalOffset == 0) {
                    view?.findViewById<View>(R.id.card_detail)?.setBackgroundColor(Color.WHITE)
                }
                ViewCompat.setElevation(appBarLayout!!, appBarLayout.totalScrollRange.toFloat())
            }
        }

    /**
     * Sets all field errors at once so every failure shows, then returns false at the first
     * failing check in the order name, email, location, comment text, comment length; an empty
     * string clears an error. When the view is gone, no check runs and the result is true.
     */
    private fun isComentarioValido(): Boolean {
        view?.let { currentView ->
            val nombre = currentView.findViewById<TextInputLayout>(R.id.tilNombre)
            val correo = currentView.findViewById<TextInputLayout>(R.id.tilEmail)
            val localidad = currentView.findViewById<TextInputLayout>(R.id.tilLocalidad)
            val tilMaxChars = currentView.findViewById<TextInputLayout>(R.id.tilMaxChars)
            nombre.error = if (Utilities.isNullorEmpty(etNombre.text.toString())) {
                getString(R.string.err_nombre)
            } else {
                ""
            }
            correo.error =
                if (!Utils.isEmailValid(etCorreo.text.toString())) getString(R.string.err_correo) else ""
            localidad.error = if (Utilities.isNullorEmpty(etLocalidad.text.toString())) {
                getString(R.string.err_localidad)
            } else {
                ""
            }
            if (Utilities.isNullorEmpty(etNombre.text.toString())) {
                return false
            } else if (!Utils.isEmailValid(etCorreo.text.toString())) {
                correo.setError(getString(R.string.err_correo))
                return false
            } else if (Utilities.isNullorEmpty(etLocalidad.text.toString())) {
                localidad.setError(getString(R.string.err_localidad))
                return false
            } else if (Utilities.isNullorEmpty(etComentario.text.toString())) {
                // An empty comment and an over-length comment are reported by Snackbar rather than
                // by a field error.
                Snackbar.make(currentView, getString(R.string.err_comentario), Snackbar.LENGTH_LONG)
                    .show()
                return false
            } else if (etComentario.length() > maxCharsComment) {
                Snackbar.make(
                    currentView, getString(R.string.comments_max_chars), Snackbar.LENGTH_LONG
                ).show()
                return false
            }
        }
        return true
    }

    /**
     * When the paywall reports a trial for this article, the card is dimmed to half opacity and
     * the coordinator is redrawn; the listener argument is not used.
     */
    private val trialListener = TrialManager.TrialListener { _ ->
        view?.findViewById<View>(R.id.card_detail)?.alpha = 0.5f
        ccl?.invalidate()
    }

    /**
     * Called when the app bar is fully collapsed, so the card loses its elevation and takes on the
     * detail background color.
     */
    private fun hideCardView(view: View) {
        ViewCompat.setElevation(view.findViewById<View>(R.id.card_detail), 0F)
        view.findViewById<View>(R.id.card_detail)
            .setBackgroundColor(ContextCompat.getColor(view.context, R.color.detail_bkg))
    }

    /**
     * Re-registers the listeners that onPause removes and pushes the current prime pager position
     * right away, so the selected page is reported without waiting for a page change. requireView
     * throws if the fragment has no view.
     */
    override fun onResume() {
        super.onResume()
        ccl?.also{
            it.setCheckCierreByScrollListener(checkCierreByScrollListener)
        } ?: Log.e(TAG, "Error CustomCoordinatorLayout == null")

        appBarLayout?.addOnOffsetChangedListener(appBarOffsetChangedListener)
        disableSwipeIfCierreListener?.let { setDisableSwipeIfCierreListener(it) }

        view?.let { currentView ->
            val ppv = currentView.findViewById<ViewPager2>(R.id.prime_pager)
            if (null != ppv) {
                ppv.registerOnPageChangeCallback(opcListener)
                // Passes false here, whereas page changes coming through opcListener pass true.
                updatePrimePosition(getArticulo(), ppv.currentItem, false)
            }
        }
        initializeComments(requireView())
    }

    /**
     * Once the comments container exists, commentsLoaded is set and the config is read; a layout
     * without the container keeps retrying on each resume. The view-comments checkbox is shown and
     * checked only when the config value is non-empty and the article is not an ArticuloOpinion.
     */
    private fun initializeComments(rootView: View) {
        if (allowComments!!.isEmpty()) {
            commentsLoaded = false
        }
        if (!commentsLoaded) {
            val container =
                view?.findViewById<LinearLayout>(R.id.container_comentarios)
            if (container != null) {
                commentsLoaded = true
                allowComments =
                    Utils.getDataManager(requireActivity()).getConfig(Config.ALLOW_VIEW_COMMENTS)
                if (allowComments!!.isNotEmpty()) {
                    if (null != articulo && articulo !is ArticuloOpinion) {
                        val chkViewComments = container.findViewById<CheckBox>(R.id.chkAllowViewComments)
                        chkViewComments.visibility = View.VISIBLE
                        chkViewComments.setChecked(true)
                    }
                }
                // Requires articulo to be set by this point, because it is forced non-null.
                setupComentarios(rootView, articulo!!)
            }
        }
    }


    override fun onPause() {
        super.onPause()
        appBarLayout?.addOnOffsetChangedListener(null)
        // Detaches the swipe-disable callback and, below, the pager callback, so a paused fragment
        // stops reacting to paywall swipes and page changes.
        setDisableSwipeIfCierreListener(null)
        view?.let { currentView ->
            val ppv = currentView.findViewById<ViewPager2>(R.id.prime_pager)
            if (null != ppv) {
                ppv.unregisterOnPageChangeCallback(opcListener)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Posting requires navigation status 1; any other status shows a centered
            // subscribers-only toast and skips validation entirely.
            R.id.btnComentar -> if (CierreApp.getStatusNav(context) != 1) {
                Utilities.showCustomToast(
                    v.context.resources.getString(R.string.msg_solo_suscriptor),
                    Toast.LENGTH_LONG,
                    Utils.TOAST_CENTER,
                    requireActivity()
                )
            } else if (isComentarioValido()) {
                enviarComentario()
            }

            R.id.btnMostrarComentarios -> {
                val da = requireActivity()
                // Opening the full comment list is delegated to the host, and nothing happens when
                // the host is not a DetailActivity.
                if ((da is DetailActivity)) {
                    da.openComments()
                }
            }
        }
    }

    /**
     * Builds the behavior with 1 and, when an article exists, marks the content as open if the
     * user is registered and the article isLibreReg, or the article isLibre, or the navigation
     * status is "1". Because && binds tighter than ||, registration only matters for isLibreReg.
     * Type 8 is reported as "1", while type 3 stays "3". The trial listener is passed only when
     * canRequestTrial() is true. With no article, the bare behavior is returned.
     */
    override fun getCloseBehavior(): CloseBehavior {
        val compL = CloseBehavior.build(1)
        getArticulo()?.also { articulo ->
            if (disableLeftRight) Log.d(TAG, "Se llamo cierre al hacer swipe.")
            else if (requestTrial) {
                Log.d(TAG, "ArticuloId:${articulo.id} | titulo:${articulo.titulo}")
                // The article id is handed to the paywall only on a trial request that was not
                // raised by swiping.
                setArticuloId(articulo.id)
            } else Log.d(TAG, "requestTrial: $requestTrial")
            compL.contentExperience(
                CloseBehavior.isRegistered(context) && articulo.isLibreReg || articulo.isLibre || CierreApp.getStatusNavegacion() == "1",
                "${if(articulo.tipo == 8) 1 else articulo.tipo}",
                "${articulo.id}",
                if(articulo.canRequestTrial()) trialListener else null
            ).notifyActivity("DetailActivity", "${articulo.id}")
        }
        return compL
    }

    /**
     * Devuelve la id del contenido del frame.
     *
     * @return id del articulo
     */
    override fun trialContentId(): String? {
        // For example, article id 1234 gives "Article:1234"; with no article, the result is null.
        return getArticulo()?.let { "Article:${it.id}" }
    }

    /**
     * Ignores the success flag and decides from listComentarios. totalComentarios is shown as its
     * raw text but parsed with coarseInt defaulting to 0, so a non-numeric count shows its text
     * while the button stays hidden. A count above 10 labels the button for the next page, so "12"
     * gives SIGUIENTES and "7" gives MOSTRAR.
     */
    override fun onXMLReady(success: Boolean) {
        view?.also { fragView ->
            val numComentarios = fragView.findViewById<TextView>(R.id.tvNumeroComentarios)
            if (!Utils.isNullorEmptyList(listComentarios)) {
                // A non-empty comment list requires the article to be present, since it is forced
                // non-null.
                val totalComentarios: String = getArticulo()!!.totalComentarios
                val comentarios = Utilities.coarseInt(totalComentarios, 0)
                if (comentarios > 0) {
                    fragView.findViewById<View>(R.id.btnMostrarComentarios).visibility = View.VISIBLE
                    fragView.findViewById<View>(R.id.btnMostrarComentarios)
                        .setOnClickListener(this)
                }
                numComentarios.text = totalComentarios

                if (allowComments!!.isNotEmpty()) {
                    val llComentarios =
                        fragView.findViewById<LinearLayout>(R.id.llComentarios)
                    setComentarios(fragView, llComentarios)

                    if (Utilities.coarseInt(totalComentarios, 0) > 10) {
                        fragView
                            .findViewById<TextView>(R.id.btnMostrarComentarios).text =
                            "SIGUIENTES COMENTARIOS" //TODO: Revisar
                    } else {
                        fragView
                            .findViewById<TextView>(R.id.btnMostrarComentarios).text =
                            "MOSTRAR COMENTARIOS" //TODO: Revisar
                    }
                }

                fragView.findViewById<LinearLayout>(R.id.container_comentarios)
                    .visibility = View.VISIBLE
            } else {
                // With no comments, only the counter is set, and the container's visibility is
                // left as it was.
                numComentarios.text = "0"
            }
        }
    }


    /**
     * Sends the comment as a Serializable extra under "comentario" to ReportCommentActivity;
     * nothing is started when the fragment is detached and context is null.
     */
    private fun reportaComentario(comentario: Comentario) {
        val bundle = Bundle()
        bundle.putSerializable("comentario", comentario)
        context?.also {
            it.startActivity(
                Intent(
                    context,
                    ReportCommentActivity::class.java
                ).putExtras(bundle)
            )
        }
    }


    /**
     * Forwards each selected page of the prime pager to updatePrimePosition, using the fragment's
     * own article.
     */
    private val opcListener: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            updatePrimePosition(articulo, position, true)
        }
    }

    /**
     * Requires a non-null url, because it is forced before ctx is checked. The leading "." in each
     * alternative matches any character, and find() searches the whole string, so a listed host
     * anywhere in the url counts as a match. Nothing opens when ctx is null.
     */
    internal fun openLigaUniversal(ctx: Context?, url: String?) {
        Log.i(TAG, "Open link : $url")
        val regex = "(.news-one\\.example)|(.news-two\\.example)|(.news-three\\.example)|(.news-four\\.example)|(.classifieds\\.example)"
        val pattern: Pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(url!!)
        if (ctx != null) {
            // The base URL comes from config, falling back to the ligaUniversal resource when the
            // config value is null or empty.
            var wsLigaUniversal: String? = Utils.getDataManager(ctx).getConfig(Config.URL_WS_LIGA_UNIVERSAL)
            if (Utilities.isNullorEmpty(wsLigaUniversal)) {
                wsLigaUniversal = ctx.getString(R.string.ligaUniversal)
            }
            if (matcher.find()) {
                var linkLigaUniversal = ArticuloParcial()
                // The in-app link is the base URL plus the idgrupo resource plus "?url=" plus the
                // original url, appended as is.
                linkLigaUniversal.urlArticulo = wsLigaUniversal + ctx.getString(R.string.idgrupo) + "?url=" + url
                DetailActivity.open(linkLigaUniversal, requestCode = 0, context = ctx)
            } else {
                // Non-matching links open in WebviewActivity with both flags set to true.
                WebviewActivity.openWeb(url, ctx, true, true)
            }
        }
    }

    /**
     * Appends urlPdf as the url query parameter and fetches it asynchronously through
     * WsUrlPrivateKeyParser. A null or empty result is only logged. Otherwise, the
     * "urlWithPrivateKey" entry is cast to String and opened with ACTION_VIEW as application/pdf.
     */
    internal fun openPDF(ctx: Context?, urlPdf: String?) {
        val wsPrivateKey = "https://ws.news.example/wsnoticias/api/busqueda/privatekey"
        val endUrlPdf = "$wsPrivateKey?url=$urlPdf"
        Log.i(TAG, "process urlPdf: $endUrlPdf")
        ctx?.also { gtx ->
            JsonDownloader().parser(WsUrlPrivateKeyParser(gtx)).async(
                endUrlPdf,
                { success, result ->
                    if (result == null || (result?.isEmpty() ?: false)) {
                        Log.e(TAG, "urlPdf has null value!")
                    } else {
                        Log.i(TAG, "downloadData: " + result.toString());
                        var key = result?.get("urlWithPrivateKey") as String
                        Log.i(TAG, "opening urlPdf: $key")
                        val pdfIntent = Intent(Intent.ACTION_VIEW)
                        pdfIntent.setDataAndType(Uri.parse(key), "application/pdf")
                        gtx.startActivity(pdfIntent)
                    }
                }
            )
        }
    }

    /**
     * The image-download callback requires no work for this fragment.
     */
    override fun onImagesReady() {
    }
}
