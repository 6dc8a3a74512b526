/*
 * Shows one news article inside a paywall-aware fragment. It measures the screen and config-driven
 * ad paddings, renders HTML bodies into TextViews with tappable links and inline images, scales
 * every text size from one base size, and keeps a gallery's chevrons, thumbnail rail and counter
 * in step with the selected item. init must run before the size and margin fields are read, since
 * they start at zero. The two view models are scoped to the hosting activity, and the font and
 * gallery helpers work on whatever view tree currently exists.
 */
package com.tallevel.noticiasplay.detail.ui

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.tallevel.grdroid.cierre.paywall.CierreFragment
import com.tallevel.grdroid.cierre.paywall.TrialManager
import com.tallevel.grdroid.interfaces.DownloadListener
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.utilerias.Screen
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.activities.DetailActivity
import com.tallevel.noticiasplay.adapters.PrimePagerAdapter
import com.tallevel.noticiasplay.adapters.SimpleThumbAdapter
import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloOpinion
import com.tallevel.noticiasplay.articles.data.ArticuloParcial
import com.tallevel.noticiasplay.objects.MediaElement
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.HtmlStyler
import com.tallevel.noticiasplay.utilities.ImageGetter
import com.tallevel.noticiasplay.utilities.Utils
import com.tallevel.noticiasplay.viewmodels.DetailActivityViewModel
import com.tallevel.noticiasplay.viewmodels.ViewModelOnPageChanged
import java.util.Locale

class DetailFragment : CierreFragment(), View.OnClickListener, DownloadListener {

    /**
     * Obtained through activityViewModels, so every DetailFragment in the same activity shares
     * this instance with the activity.
     */
    val detailActivityViewModel: DetailActivityViewModel by activityViewModels()

    val viewModelOnPageChanged: ViewModelOnPageChanged by activityViewModels()

    /**
     * Read from an integer resource on first access, so the fragment must already be attached at
     * that point; the value is then cached.
     */
    private val putEventoDelayMs: Long by lazy { resources.getInteger(R.integer.put_evento_delay_ms).toLong() }

    private lateinit var recyclerPrime: RecyclerView
    private lateinit var txtCountPrime: TextView

    private var scrHeight = 0
    private var scrWidth = 0
    private var scrMinSide = 0
    internal var adPaddingBottom = 0
    internal var adPaddingTop = 0
    private var numRelatedVisible = 0.0
    private var isLandscape = false
    private var isTablet = false
    private var mainMarginSize = 0
    private var mainPadding = 0
    private var cardMargin = 0
    private var primeRielVisible = false
    private var primeChevronVisible = false

    private var overScroll = 0
    private var anchoArticulo = 0

    val trialListener: TrialManager.TrialListener

    private var articulo: ArticuloBase? = null

    var ipListener: PrimePagerAdapter.ImagePagerListener? = null

    fun setOverScroll(overScrollAmount: Int) {
        overScroll = overScrollAmount
    }

    /**
     * Targets the fragment's current view; before the view exists or after it is destroyed, view
     * is null and every lookup in the private overload is skipped.
     */
    fun updateFontSize(textSize: Float) {
        updateFontSize(view, textSize)
    }

    /**
     * Caches screen metrics and sums the horizontal space taken around the article. For example,
     * container margins 8 and 8, no container padding, art_pdn_content 16 and activity_margin 12
     * give 16 + 32 + 24 = 72 px.
     */
    private fun init(ctx: Context, mainContainer: ViewGroup?) {
        val densidad = Screen.getDensidad(ctx)
        isTablet = Screen.isTablet(ctx)
        isLandscape = Screen.isLandscape(ctx)

        scrWidth = Screen.getWidth(ctx)
        scrHeight = Screen.getHeight(ctx)
        // The smaller screen side, so a 1080 x 2340 screen gives 1080 in either orientation.
        scrMinSide = scrWidth.coerceAtMost(scrHeight)
        numRelatedVisible = if (isTablet) 2.5 else 1.5

        val dm = Utils.getDataManager(ctx)
        // The config string becomes an int, with 0 as the default argument, and is then scaled by
        // density; 10 at density 2.75 gives 27 px after truncation.
        adPaddingTop = (Utilities.coarseInt(dm.getConfig(Config.AD_PADDING_TOP), 0) * densidad).toInt()
        adPaddingBottom = (Utilities.coarseInt(dm.getConfig(Config.AD_PADDING_BOTTOM), 0) * densidad).toInt()

        mainPadding = ctx.resources.getDimensionPixelSize(R.dimen.art_pdn_content)
        cardMargin = ctx.resources.getDimensionPixelSize(R.dimen.activity_margin)

        // Reset first so repeated calls do not keep adding to the previous total.
        mainMarginSize = 0
        if (mainContainer != null) {
            // The cast requires the container to sit in a LinearLayout; any other layout params
            // type throws ClassCastException.
            val lp = mainContainer.layoutParams as LinearLayout.LayoutParams
            mainMarginSize += lp.leftMargin
            mainMarginSize += lp.rightMargin

            mainMarginSize += mainContainer.paddingLeft
            mainMarginSize += mainContainer.paddingRight
        }
        mainMarginSize += mainPadding * 2
        mainMarginSize += cardMargin * 2
    }

    /**
     * A resource id of 0 means no icon: the drawable is cleared and the view is hidden, while any
     * other id inflates a vector drawable and shows it.
     */
    private fun setVectorDrawable(img: ImageView?, res: Int) {
        if (img != null) {
            img.setImageDrawable(if (res != 0) VectorDrawableCompat.create(resources, res, null) else null)
            img.visibility = if (res != 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * Null or empty text blanks and hides the view. Upper-casing uses Locale.ROOT, so the result
     * does not depend on the device language.
     */
    private fun setText(tv: TextView?, text: String?, allCaps: Boolean) {
        val isEmpty = Utilities.isNullorEmpty(text)
        if (tv != null) {
            val value = when {
                isEmpty -> { "" }
                allCaps -> { text!!.uppercase(Locale.ROOT) }
                else -> { text }
            }
            tv.text = value
            tv.visibility = if (!isEmpty) View.VISIBLE else View.GONE
        }
    }

    /**
     * Null text becomes empty, and a size of zero or less keeps the view's current size.
     */
    private fun setText(txtView: TextView?, text: String?, size: Float) {
        if (txtView != null) {
            txtView.text = text ?: ""
            if (size > 0) {
                txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
            }
        }
    }

    private fun setTextAsHtml(tv: TextView?, textParam: String?) {
        setTextAsHtml(tv, textParam, 0, false)
    }

    private fun setTextAsHtml(tv: TextView?, textParam: String?, insertImgEditorial: Boolean) {
        setTextAsHtml(tv, textParam, 0, insertImgEditorial)
    }

    /**
     * All HTML overloads end here: a null view or empty text returns without touching anything,
     * and width is handed to ImageGetter for sizing inline images.
     */
    private fun setTextAsHtml(tv: TextView?, textParam: String?, width: Int, insertImgEditorial: Boolean) {
        if (tv == null || Utilities.isNullorEmpty(textParam))
            return

        var text = textParam
        if (insertImgEditorial){
            // Highlighter spans become mark tags prefixed with HtmlStyler.GLITCH_WORKAROUND_KEY,
            // and String.replace turns every closing span in the text into a closing mark.
            text = text!!.replace("<span class=\"highlighter\">", HtmlStyler.GLITCH_WORKAROUND_KEY  + "<mark class=\"highlighter\">")
            text = text.replace("</span>", "</mark>")
            //wrap the separadorEditorial img in a right-aligned div
            text = text.replace("<img style=\"text-align:center;border: none;display: block;margin: 0 auto;\" " +
                    "src=\"https://www.publisher.example/opinion/Autor/" + getSeparadorEditorial(tv.context) + " \"/>",
                "<div align=right ><img src=\"https://www.publisher.example/opinion/Autor/" + getSeparadorEditorial(tv.context) + " \"/></div>")


            // The custom styler is passed only when the text has mark tags or the separator image;
            // otherwise null goes to fromHtml.
            val controlTagMark =  text.contains("<mark class") || text.contains( getSeparadorEditorial(tv.context))
            val newContext = if(controlTagMark)
                HtmlStyler(tv.context)
                else null
            tv.text = Utilities.fromHtml(text , ImageGetter(requireActivity(), width), newContext)
            // LinkMovementMethod is what lets link spans in the rendered text respond to taps.
            tv.isClickable = true
            tv.movementMethod = LinkMovementMethod.getInstance()
        }else {
            // In the non-editorial path, the styler is passed only when the HTML contains an img
            // tag.
            val newContext = if (text!!.contains("<img")) HtmlStyler(tv.context) else null
            tv.text = Utilities.fromHtml(text, ImageGetter(requireActivity(), width), newContext)
            // The HTML is parsed again into a builder so that each URLSpan can be swapped for a
            // ClickableSpan; this builder is what the TextView ends up showing.
            val spanText = Utilities.fromHtml(text)!!
            val strBuilder = SpannableStringBuilder(spanText)
            val urls = strBuilder.getSpans(0, spanText.length, URLSpan::class.java)
            for (span in urls) {
                makeLinkClickable(strBuilder, span)
            }
            tv.text = strBuilder
            tv.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Maps the idgrupo string resource to a separator image file name; any value not listed falls
     * back to the same file as "441".
     */
    private fun getSeparadorEditorial(ctx : Context) :String {
        return when(ctx.getString(R.string.idgrupo)){
            "441"-> "441_separadorEditorial.jpg"
            "455"->  "621_separadorEditorial.jpg"
            "454"-> "563_separadorEditorial.jpg"
            else -> "441_separadorEditorial.jpg"
        }
    }

    /**
     * The replacement ClickableSpan copies the URLSpan's start, end and flags, so the link keeps
     * its range while taps go through openLigaUniversal. Any exception is logged rather than
     * thrown.
     */
    private fun makeLinkClickable(strBuilder: SpannableStringBuilder, span: URLSpan) {
        try {
            val start = strBuilder.getSpanStart(span)
            val end = strBuilder.getSpanEnd(span)
            val flags = strBuilder.getSpanFlags(span)
            val clickable = object : ClickableSpan() {
                override fun onClick(view: View) {
                    // The context is read at tap time, so it reflects the fragment's attachment
                    // then, and it is passed on as is.
                    val ctx = context
                    Log.i(TAG, "makeLinkClickable() Open link:" + span.url)
                    openLigaUniversal(ctx, span.url)
                }
            }
            strBuilder.setSpan(clickable, start, end, flags)
            strBuilder.removeSpan(span)
        } catch (e: Exception) {
            Log.e(TAG, "makeLinkClickable() Exception: " + e.message)
        }
    }

    /**
     * A null view is ignored; any non-null view that is not a TextView makes the cast throw.
     */
    private fun setTextSizeDp(tv: View?, size: Float) {
        if (tv != null)
            (tv as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
    }

    private fun updateFontSize(rootView: View?, textSize: Float) {
        setTextSizeDp(rootView?.findViewById(R.id.txt_detail_title), textSize * 1.4f)
        setTextSizeDp(rootView?.findViewById(R.id.txt_detail_summary), textSize * 1.1f)
        setTextSizeDp(rootView?.findViewById(R.id.txt_detail_date_time), textSize * 0.9f)
        setTextSizeDp(rootView?.findViewById(R.id.txt_detail_author), textSize * 0.9f)
        setTextSizeDp(rootView?.findViewById(R.id.txt_detail_extra_summary), textSize * 0.8f)
        setTextSizeDp(rootView?.findViewById(R.id.copyright), textSize * 0.8f)

        val llComentarios = rootView?.findViewById<LinearLayout>(R.id.llComentarios)
        if (llComentarios != null) {
            // Each comment row must contain all three ids, because a missing one makes the
            // non-null TextView cast throw.
            val commentIds = intArrayOf(R.id.tvComentarioTexto, R.id.tvComentariosUsuario, R.id.tvComentarioPosicion)
            var l: View
            val llsz = llComentarios.childCount
            for (i in 0 until llsz) {
                l = llComentarios.getChildAt(i)
                for (n in commentIds.indices) {
                    val tv = l.findViewById<View>(commentIds[n]) as TextView
                    setTextSizeDp(tv, textSize)
                }
            }
        }

        // Only direct TextView children of the article container get the base size; TextViews
        // nested deeper are left unchanged.
        val articlecontainer = rootView?.findViewById<LinearLayout>(R.id.detail_lyt_articleContainer)
        if (articlecontainer != null) {
            var v: View
            var tv: TextView
            val llsz = articlecontainer.childCount
            for (i in 0 until llsz) {
                v = articlecontainer.getChildAt(i)
                if (v is TextView) {
                    tv = v
                    setTextSizeDp(tv, textSize)
                }
            }
        }
    }

    /**
     * Muestra visto o escondido las flechas de izquieda y/o derecha.
     * La visualizacion depende si el indice de la posicion es el primero
     * o el ultimo de la colleccion.
     *
     * @param art art sobre el cual se necesita validar prime
     * @param pos posicion del indice
     */
    private fun updatePrimePosition(art: ArticuloBase?, pos: Int, mostrarAnimacion: Boolean) {
        // Takes the gallery list from an Articulo or ArticuloOpinion only when it is non-empty;
        // any other type or an empty list leaves prime null, and nothing is updated.
        val rootView = view
        var chevronRight: View
        var chevronLeft: View
        var prime: List<MediaElement>? = null

        if (art is Articulo && !Utilities.isNullorEmptyList(art.prime)) {
            prime = art.prime
        } else if (art is ArticuloOpinion){
            prime = if (!Utilities.isNullorEmptyList(art.prime)) art.prime else null
        }

        if (rootView != null && prime != null) {
            val dataSize = prime.size
            // The left chevron hides on the first item and the right one on the last; with 5 items
            // at pos 4, only the left one shows and the counter reads 5/5.
            val left = if (primeChevronVisible && pos != 0) View.VISIBLE else View.GONE
            val right = if (primeChevronVisible && pos != dataSize - 1) View.VISIBLE else View.GONE

            chevronLeft = rootView.findViewById(R.id.prime_chevron_left)
            chevronRight = rootView.findViewById(R.id.prime_chevron_right)

            chevronLeft.visibility = left
            chevronRight.visibility = right

            // Animations run only when requested and only on a chevron that is visible.
            if (mostrarAnimacion && left ==View.VISIBLE) {
                chevronLeft.startAnimation(AnimationUtils.loadAnimation(rootView.context, R.anim.translate_left))
            }

            if (mostrarAnimacion && right ==View.VISIBLE) {
                chevronRight.startAnimation(AnimationUtils.loadAnimation(rootView.context, R.anim.translate_right))
            }

            // recyclerPrime and txtCountPrime are lateinit, so these branches need them assigned
            // whenever their visibility flags are true.
            if (primeRielVisible) {
                (recyclerPrime.adapter as SimpleThumbAdapter?)?.setItemSelected(pos)
                recyclerPrime.scrollToPosition(pos)
            }

            if (primeChevronVisible) {
                txtCountPrime.text = "" + (pos + 1) + "/" + dataSize
            }
        }
    }

    /**
     * Uses 67% of the width unless that reaches the screen height, in which case it takes 70% of
     * the height divided by 0.55. For 2340 x 1080: 1567 >= 1080, so 756 / 0.55 gives 1374 px;
     * otherwise the width is -1, the value of ViewGroup.LayoutParams.MATCH_PARENT.
     */
    private fun calcularAnchoArticulo(rootView: View) {
        val anchoPorcentaje =  (.67 * scrWidth).toInt()
        val anchoVert = (.7 * scrHeight).toInt()
        var anchoCalculado = if (anchoPorcentaje >= scrHeight) anchoVert else  anchoPorcentaje
        anchoArticulo = -1
        val maxWidth = ( 600 * Screen.getDensidad(rootView.context)).toInt()

        if (anchoCalculado == anchoVert) {
            anchoArticulo = (anchoCalculado / 0.55).toInt()
        } else if (anchoArticulo > maxWidth && Screen.isLandscape(rootView.context)) {
            anchoArticulo = maxWidth
        }

        rootView.findViewById<View>(R.id.card_detail).layoutParams.width = anchoArticulo
        val comentarios = rootView.findViewById<View>(R.id.container_comentarios)
        // The comments container is optional in the layout and is resized only when present.
        if (comentarios != null) {
            comentarios.layoutParams.width = anchoArticulo
        }
    }

    /**
     * An ArticuloParcial is unwrapped to its inner articulo; any other type is returned as is, and
     * null is returned when nothing has been set.
     */
    fun getArticulo(): ArticuloBase? {
        var art = articulo
        if (art is ArticuloParcial) {
            art = art.articulo
        }
        return art
    }

    companion object {
        private const val TAG = "DetailFragment"

        @JvmStatic
        private fun showFabOnScroll(fragment: DetailFragment,
                                    v: NestedScrollView, scrollX: Int, scrollY: Int,
                                    oldScrollX: Int, oldScrollY: Int) {
            // Acts only when hosted by DetailActivity, passing true when scrollY dropped below
            // oldScrollY, meaning the content moved back up.
            if (fragment.activity is DetailActivity) {
                (fragment.activity as DetailActivity).showFAB(scrollY < oldScrollY)
            }
        }
    }
}
