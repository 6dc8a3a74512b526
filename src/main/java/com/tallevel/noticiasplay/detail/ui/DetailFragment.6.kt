package com.tallevel.noticiasplay.detail.ui

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

import coil.Coil
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.tallevel.grdroid.cierre.CierreApp
import com.tallevel.grdroid.cierre.paywall.CierreFragment
import com.tallevel.grdroid.infostats.InfoStatsPersonalize
import com.tallevel.grdroid.interfaces.DownloadListener
import com.tallevel.grdroid.utilerias.Screen
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.grdroid.widgets_personalize.PersonalizeApi
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.activities.DetailActivity
import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloOpinion
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Prefs
import com.tallevel.noticiasplay.utilities.Utils
import java.util.Calendar

class DetailFragment : CierreFragment(), View.OnClickListener, DownloadListener {

    /**
     * Holds the ALLOW_VIEW_COMMENTS config value read in the Articulo branch of buildUI; being
     * lateinit, reading it before that point throws, and it becomes "1" once the user taps the
     * comments checkbox.
     */
    private lateinit var allowComments: String
    /**
     * Set true by every touch on the scroll view and cleared when a scroll step triggers the
     * access check, so one touch leads to at most one check.
     */
    private var userScroll = false
    private val TAG = "DetailFragment"
    /**
     * Written to the saved-state bundle under the key "pagerImagePosition".
     */
    var pagerImagePosition = 0
    private var recommendationId: String? = null
    private lateinit var personalizeApi: PersonalizeApi
    private lateinit var ocListener: View.OnClickListener
    private var isLandscape = false
    private var mainMarginSize = 0
    private var maxWidth = 0
    private var anchoArticulo = 0
    private var overScroll = 0
    /**
     * Raw Y of the first recorded touch; zero means nothing has been recorded yet, and nothing
     * shown resets it, so the 50 px test always measures from that first touch.
     */
    private var tempY = 0
    private var lastY = 0
    private lateinit var infoStatsPersonalize: InfoStatsPersonalize

    /**
     * Reset to false when the user taps the comments checkbox, marking the comments as not loaded.
     */
    private var commentsLoaded = false

    companion object

    /**
     * Requires a non-null article, because a!! throws otherwise, and an attached fragment, because
     * requireActivity and requireContext are called inside.
     */
    fun buildUI(rootView: View, a: ArticuloBase?) {
        val context = rootView.context
        val inflater = LayoutInflater.from(context)

        init(context, rootView.findViewById(R.id.detail_lyt_articleContainer))

        // Takes the side margin off maxWidth right after init, so the width comparisons below work
        // on the content width.
        maxWidth -= mainMarginSize

        if (rootView.findViewById<View>(R.id.prime_pager) != null) {
            setupPrime(rootView, a)
        }
        calcularAnchoArticulo(rootView)

        val layout = rootView.findViewById<View>(R.id.Detail_lyt_title)
        if (layout != null) {
            val params = layout.layoutParams as LinearLayout.LayoutParams
            // Example: with a 1200 px screen, maxWidth 800 and anchoArticulo 1000, the title is
            // clamped to 800 and centred; with anchoArticulo 600 it stays left-aligned. A negative
            // anchoArticulo is treated like one wider than maxWidth, and a screen no wider than
            // maxWidth always stays left-aligned.
            if (Screen.getWidth(context) > maxWidth) {
                if (anchoArticulo < 0 || maxWidth < anchoArticulo) {
                    params.width = maxWidth
                    params.gravity = Gravity.CENTER_HORIZONTAL
                } else {
                    params.gravity = Gravity.LEFT
                }
            } else {
                params.gravity = Gravity.LEFT
            }
        }

        val txtAuthor = rootView.findViewById<TextView>(R.id.txt_detail_author)
        val txtResumen = rootView.findViewById<TextView>(R.id.txt_detail_summary)

        setText(txtResumen, a!!.resumen, false)
        setTextAsHtml(txtAuthor, a.autor)
        // Prefers fechaHora and falls back to fechaPub when it is null or empty; the Articulo
        // branch overwrites this text later with the city prefix.
        setText(
            rootView.findViewById<View>(R.id.txt_detail_date_time) as TextView,
            if (Utilities.isNullorEmpty(a.fechaHora)) a.fechaPub else a.fechaHora,
            uppercase = true
        )
        setVectorDrawable(rootView.findViewById(R.id.img_detail_play) as ImageView, a.mediaIcon)

        val c = Calendar.getInstance(Utils.LOCALE_MX)
        val strYear = c[Calendar.YEAR].toString()
        val strCopyright =
            context.resources.getString(R.string.copyright) + " " + strYear + " " + context.resources.getString(
                R.string.company
            )
        val txtCopyright = rootView.findViewById<TextView>(R.id.copyright)
        txtCopyright.text = strCopyright

        updateFontSize(rootView, Prefs.getFontSize(context).toFloat())

        // A missing or unparsable config value yields 0 through coarseInt, which hides the card
        // view; only a nonzero value leaves it shown.
        val cardVisible = Utilities.coarseInt(Utils.getDataManager(context).getConfig(Config.VAL_CARDVIEW_VISIBLE), 0)
        if (cardVisible == 0) hideCardView(
            rootView
        )

        if (a is Articulo) {
            val n = a
            val contentText = setupContent(inflater, rootView, a)

            val detailArticleLayout = rootView.findViewById<View>(R.id.detail_lyt_articleContainer)

            (detailArticleLayout as LinearLayout).addView(contentText)

            addRiel(
                rootView, null, n.tituloRiel, n.imagenUrl,
                n.articulosRelacionados2, ContextCompat.getColor(rootView.context, R.color.black), 1
            )
            addRiel(
                rootView, "Articulos Relacionados", null, null,
                n.articulosRelacionados, 0, 1
            )
            addRielCxense(rootView, n.widgetId, n.urlCanonica, n.libre, n.libreReg)

            val llComentarios = rootView.findViewById<LinearLayout>(R.id.container_comentarios)
            // The comments container is made visible only when a count exists; otherwise the label
            // shows "0" and the container keeps the visibility the layout gives it.
            if (!Utilities.isNullorEmpty(n.totalComentarios)) {
                llComentarios.visibility = View.VISIBLE
                (rootView.findViewById(R.id.tvNumeroComentarios) as TextView).text = n.totalComentarios
            } else {
                (rootView.findViewById(R.id.tvNumeroComentarios) as TextView).text = "0"
            }

            allowComments = Utils.getDataManager(requireActivity()).getConfig(Config.ALLOW_VIEW_COMMENTS)
            val chkAllowViewComments = llComentarios.findViewById<CheckBox>(R.id.chkAllowViewComments)
            if (chkAllowViewComments != null) {
                chkAllowViewComments.visibility = View.GONE
                // A non-empty ALLOW_VIEW_COMMENTS swaps the show-comments button for the checkbox;
                // an empty value keeps the checkbox gone.
                if (allowComments.length > 0) {
                    llComentarios.findViewById<View>(R.id.btnMostrarComentarios).visibility = View.GONE
                    chkAllowViewComments.visibility = View.VISIBLE
                }

                chkAllowViewComments.isChecked = true
                // Tapping saves an empty ALLOW_VIEW_COMMENTS, so later builds keep the checkbox
                // hidden; here it also hides the comment list and the checkbox and marks the
                // comments as not loaded.
                chkAllowViewComments.setOnClickListener {
                    Utils.getDataManager(requireActivity()).saveConfig(
                        Config.ALLOW_VIEW_COMMENTS, "", true
                    )
                    llComentarios.findViewById<View>(R.id.llComentarios).visibility = View.GONE
                    chkAllowViewComments.visibility = View.GONE
                    allowComments = "1"
                    commentsLoaded = false
                }
            }

            // Si la ciudad viene vacía, los borramos de la cadena
            val ciudad: String = if (Utilities.isNullorEmpty(n.ciudad)) "" else n.ciudad!!
            val fechaHora: String? = if (Utilities.isNullorEmpty(n.fechaHora)) n.fechaPub else n.fechaHora
            setTextAsHtml(
                rootView.findViewById<View>(R.id.txt_detail_date_time) as TextView,
                "$ciudad $fechaHora",
                false
            )
        }

        val imgDetail = rootView.findViewById<View>(R.id.img_detail_single) as ImageView?
        val imagen: String? = if (!Utilities.isNullorEmpty(a.imagenUrlDetalle)) a.imagenUrlDetalle else a.imagenUrl
        val imgDetailPlay = rootView.findViewById<View>(R.id.img_detail_play) as ImageView?
        if (imgDetail != null && !Utilities.isNullorEmpty(imagen)) {
            // The height is 66% of the width, truncated: anchoArticulo 1000 gives 660; when
            // anchoArticulo is zero or negative, the screen width is used instead.
            val lyAncho = if (anchoArticulo > 0) anchoArticulo else Screen.getWidth(context)
            val lyAlto = (lyAncho * 0.66).toInt()
            val layoutParams = imgDetail.layoutParams
            layoutParams.height = lyAlto
            Utilities.loadImage(imgDetail, imagen!!, "2", lyAncho, lyAlto, true)
            // The tags carry the article, so the shared click listener can tell which article was
            // tapped.
            imgDetailPlay?.tag = a
            imgDetail.tag = a
            imgDetail.setOnClickListener(ocListener)
        }

        val txtDetailPlay = rootView.findViewById<TextView>(R.id.txt_detail_click_info)
        if (txtDetailPlay != null) {
            // Type 2 shows the video hint, type 3 the gallery hint, and any other type leaves the
            // label empty, though it stays clickable.
            when (a.tipo) {
                2 -> txtDetailPlay.setText(R.string.toca_video)
                3 -> txtDetailPlay.setText(R.string.toca_galeria)
                else -> txtDetailPlay.text = ""
            }
            txtDetailPlay.tag = a
            txtDetailPlay.setOnClickListener(ocListener)
            imgDetailPlay?.setOnClickListener(ocListener)
        }

        val nsv = rootView.findViewById<NestedScrollView>(R.id.nestedscroll)

        // The scroll-triggered access check and the FAB toggling are registered only when the
        // navigation status is not 1.
        if (CierreApp.getStatusNav(requireContext()) != 1) {
            nsv.setOnScrollChangeListener(
                NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
                    if (userScroll && Math.abs(scrollY - oldScrollY) > 1) {
                        com.tallevel.grdroid.log.Log.i(
                            TAG,
                            "checkCierre() : nsv.setOnScrollChangeListener() oldScrollY: $oldScrollY ,scrollY: $scrollY"
                        )
                        if (userScroll) {
                            CierreApp.validarAccesoAsync(requireContext(), true)
                            userScroll = false
                            com.tallevel.grdroid.log.Log.w(
                                TAG,
                                "Se ha mostrado el cierre, userScroll: $userScroll"
                            )
                        }
                    }
                    // Shows the FAB when scrolling upward: oldScrollY 300 and scrollY 250 passes
                    // true.
                    if (activity is DetailActivity) {
                        (activity as DetailActivity?)?.showFAB(scrollY < oldScrollY)
                    }
                }
            )
        }

        // Parallax effect: top_view moves by half the scroll offset, so scrollY 400 shifts it 200
        // px. The fragment's view is looked up on each callback and skipped once it is null.
        nsv.viewTreeObserver.addOnScrollChangedListener {
            val mView = view
            if (mView != null) {
                val topView = mView.findViewById<LinearLayout>(R.id.top_view)
                topView?.translationY = (nsv.scrollY / 2.0f)
            }
        }

        if (a !is ArticuloOpinion) {
            // La posición de scroll es restaurada con el NestedScrollView
            restoreScrollPosition(nsv)
            val detailTitle = rootView.findViewById<TextView>(R.id.txt_detail_title)
            detailTitle.text = a.tituloDetalle
        } else {

            val t = rootView.findViewById<LinearLayout>(R.id.header_info)

            val layoutParams = t.layoutParams as LinearLayout.LayoutParams
            // Opinion headers are indented 160 dp in landscape and 40 dp in portrait, converted to
            // pixels.
            if (isLandscape) {
                layoutParams.leftMargin = Utils.dpToPx(160.0, rootView.context)
            } else {
                layoutParams.leftMargin = Utils.dpToPx(40.0, rootView.context)
            }

            // A title starting with "<" is treated as a full HTML fragment and shown in a WebView
            // with JavaScript enabled. It is sent as base64 so characters such as '#' or '%' need
            // no URL escaping, and the empty WebViewClient keeps link loads inside the WebView.
            if (a.tituloDetalle != null && a.tituloDetalle!!.startsWith("<")) {
                rootView.findViewById<View>(R.id.txt_detail_title).visibility = View.GONE
                val webView = rootView.findViewById<WebView>(R.id.wv_detail_title)
                rootView.findViewById<View>(R.id.webview_detail_title).visibility = View.VISIBLE
                val encodedHtml = Base64.encodeToString(
                    a.tituloDetalle!!.toByteArray(),
                    Base64.NO_PADDING
                )
                webView.settings.javaScriptEnabled = true
                webView.loadData(encodedHtml, "text/html", "base64")
                webView.webViewClient = object : WebViewClient() {}
                webView.setBackgroundColor(resources.getColor(R.color.detail_bkg))
            } else if (a.tituloDetalle != null) {
                val detailTitle = rootView.findViewById<TextView>(R.id.txt_detail_title)
                detailTitle.text = Utilities.fromHtml(a.tituloDetalle)
            }

            if (!Utilities.isNullorEmpty(a.origen)) {
                rootView.findViewById<View>(R.id.txt_detail_origen).visibility = View.VISIBLE
                val origen = rootView.findViewById<TextView>(R.id.txt_detail_origen)
                origen.text = a.origen
            }

            val imageView = rootView.findViewById<ImageView>(R.id.img_detail)
            val llayoutArticle = rootView.findViewById<LinearLayout>(R.id.detail_lyt_articleContainer)

            val contentText = setupContent(inflater, rootView, a)

            addRiel(
                rootView, null, a.tituloRiel, a.imagenUrl, a.articulosRelacionados2,
                ContextCompat.getColor(rootView.context, R.color.black),
                1
            )
            // The second rail is titled with the author and uses rail type 2; its last flag is
            // true when the opinion has a feed URL.
            addRiel(
                rootView, null, a.autor, a.imagenUrl, a.articulosRelacionados,
                ContextCompat.getColor(rootView.context, R.color.black),
                2, !Utilities.isNullorEmpty((a as ArticuloOpinion).feedUrl)
            )
            addRielCxense(rootView, a.widgetId, a.urlCanonica, a.libre, a.libreReg)

            llayoutArticle?.addView(contentText)

            // Uses the same fallback as the hero image: the detail URL first, then the list URL.
            val urlImage: String? = if (!Utilities.isNullorEmpty((a as ArticuloOpinion).imagenUrlDetalle)) a.imagenUrlDetalle else a.imagenUrl
            if (imageView != null && !Utilities.isNullorEmpty(urlImage)) {
                // Coil loads the author photo asynchronously and crops it to a circle before
                // setting it on the ImageView.
                val loader = Coil.imageLoader(imageView.context)
                val setImage = ImageRequest.Builder(imageView.context).data(urlImage).target(imageView)
                setImage.transformations(CircleCropTransformation())
                loader.enqueue(setImage.build())
            }

            (imageView.parent as ViewGroup).setOnClickListener { openPortadaOpinion() }
        }

        // Returns false so the scroll view still handles the touch itself; checkScrollOnTouch runs
        // before userScroll is set to true for this event.
        nsv.setOnTouchListener { view, motionEvent ->
            checkScrollOnTouch(view, motionEvent)
            userScroll = true
            false
        }
        // The spacer at the bottom takes its height from overScroll.
        rootView.findViewById<View>(R.id.detail_lyt_air).layoutParams.height = overScroll

        // Comments are initialised last, after the comments container has been configured above.
        initializeComments(rootView)
    }

    /**
     * Compares the latest raw Y against the first recorded one: tempY 400 and lastY 460 differ by
     * 60, which is above 50. If userScroll is set at that point, the touch listener is removed and
     * the flag cleared, so later touches no longer set userScroll and the scroll-driven access
     * check cannot fire again.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun checkScrollOnTouch(v: View, motionEvent: MotionEvent) {
        if (tempY == 0) {
            tempY = motionEvent.rawY.toInt()
        }
        lastY = motionEvent.rawY.toInt()
        com.tallevel.grdroid.log.Log.i(TAG, "checkScrollOnTouch() Y: $tempY , last Y: $lastY")
        if (Math.abs(lastY - tempY) > 50) {
            // posible scroll
            com.tallevel.grdroid.log.Log.w(
                TAG,
                "checkCierreByScrollListener showCierreIfScroll() (Y:$lastY - oldY:$tempY) > 50 ? => checkCierre()"
            )
            if (userScroll) {
                v.setOnTouchListener(null)
                userScroll = false
                com.tallevel.grdroid.log.Log.w(
                    TAG,
                    "checkScrollOnTouch() userScroll == true, call: checkCierre(CierreApp.getStatusNav(context))"
                )
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The position is put into the bundle before calling super.
        outState.putInt("pagerImagePosition", pagerImagePosition)
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when the fragment has no arguments bundle, while a missing
        // "recommendationId" key just leaves the field null.
        recommendationId = requireArguments().getString("recommendationId")
        val context = requireContext()
        // Both personalization URLs default to an empty string when the config lacks them.
        // urlGetRecomenadcion holds the PUT_EVENTO URL and is passed ahead of urlGetRecomendacion,
        // so the constructor receives them in that order.
        val urlGetRecomenadcion = Utils.getDataManager(context).getConfig(
            Config.URL_PERSONALIZE_PUT_EVENTO,
            ""
        )
        val urlGetRecomendacion = Utils.getDataManager(context).getConfig(
            Config.URL_PERSONALIZE_GET_RECOMENDACION,
            ""
        )
        val plazaDesc = getString(R.string.plazadesc)

        val idGrupo = getString(R.string.idgrupo)

        // The device's Android release string is passed as the OS version.
        val osVersion = Build.VERSION.RELEASE
        personalizeApi = PersonalizeApi(
            context, urlGetRecomenadcion, urlGetRecomendacion, plazaDesc, idGrupo, "4.3.2", osVersion
        )
        infoStatsPersonalize = InfoStatsPersonalize()
    }

}
