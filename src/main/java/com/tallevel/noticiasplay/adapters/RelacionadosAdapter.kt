/*
 * Shows related articles in a RecyclerView, optionally followed by one pleca row that carries a
 * title and a blurred image. The constructor copies the articles into mLstRel and may append a
 * null entry. getItemViewType maps that null to VT_PLECA and every other row to the single
 * mViewType given by the caller. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder dispatches on the type stored in the holder. Every row stores its position in
 * the container tag so the shared ocListener can report which one was tapped. Row width, row
 * height and image size all derive from msize.
 */
package com.tallevel.noticiasplay.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloRel
import com.tallevel.noticiasplay.utilities.BlurTransformation
import com.tallevel.noticiasplay.utilities.Utils

class RelacionadosAdapter(
    lstRel: List<ArticuloRel>,
    private val msize: Int,
    private val mViewType: Int,
    private val mPlecaTitle: String?,
    private val mPlecaUrlImg: String?,
    private val mShowPleca: Boolean,
    private val mOnItemClickListener: OnItemClickListener?,
) :
    RecyclerView.Adapter<RelacionadosAdapter.ViewHolder>() {
    /**
     * Keeps the view type it was created for, so onBindViewHolder can dispatch on the holder
     * alone. Views absent from the inflated layout come back null, which is why the binders use
     * safe calls on them.
     */
    class ViewHolder(v: View, val viewType: Int) : RecyclerView.ViewHolder(v) {
        val container = v.findViewById<ViewGroup>(R.id.container_relacionado)
        var txtTitle = v.findViewById<TextView>(R.id.txt_title_relacionado)
        var txtResumen = v.findViewById<TextView>(R.id.txt_resumen_relacionado)
        var txtHour = v.findViewById<TextView>(R.id.txt_item_hour)
        var txtItemComentarios = v.findViewById<TextView>(R.id.txt_item_comments)
        var imgComentarios = v.findViewById<ImageView>(R.id.img_comentarios)
        var imgRel = v.findViewById<ImageView>(R.id.img_relacionado)
        var txtCategoria = v.findViewById<TextView>(R.id.txt_item_category)
    }

    fun interface OnItemClickListener {
        fun onItemClick(ctx: Context?, lstArticulos: List<ArticuloBase>, pos: Int, idPortada: Int)
    }

    private val mLstRel: MutableList<ArticuloRel?>
    /**
     * Rebuilds the click payload on every tap from the constructor list, which has no pleca entry,
     * skipping nulls. It passes the tapped position read from the tag, with 0 as idPortada, and
     * does nothing when no listener was given.
     */
    private val ocListener =
        View.OnClickListener { v: View ->
            val pos = v.tag as Int
            if (mOnItemClickListener != null) {
                val lst: MutableList<ArticuloBase> = mutableListOf()
                lstRel.forEach {
                    if(null != it)
                        lst.add(it)
                }
                mOnItemClickListener.onItemClick(v.context, lst, pos, 0)
            }
        }

    init {
        mLstRel = ArrayList(lstRel)
        // A trailing null entry stands for the pleca row
        if (mShowPleca && mPlecaTitle != null)
            mLstRel.add(null)
    }

    /**
     * Half of msize: a 400 px wide card gives a 200 px image. The value is used both for the
     * ImageView height and for the size requested from getTransformedURL.
     */
    private val imgHeight: Int
        get() = (msize * ASPECT_IMAGE).toInt()

    /**
     * Sizes the card to msize wide and msize minus 18 dp tall, then fills the texts. It sets the
     * dummy drawable at once, so a recycled row does not keep the previous article's picture while
     * Coil loads the transformed URL. The chained takeIf goes on only for items with a non-empty
     * comment count, and those rows make the counter visible.
     */
    private fun bindNota(vh: ViewHolder, pos: Int) {
        mLstRel[pos]?.also { item ->
            vh.container.layoutParams.height = msize - Utils.dpToPx(18.0, vh.container.context)
            vh.container.layoutParams.width = msize
            vh.container.tag = pos
            vh.container.setOnClickListener(ocListener)
            vh.txtTitle?.text = item.titulo
            vh.txtResumen?.text = item.resumen
            vh.txtHour?.text = item.horaPub
            vh.txtCategoria?.text = item.getCategoria()
            vh.imgComentarios?.visibility = View.GONE
            vh.txtItemComentarios?.visibility = View.GONE
            val imgUrl: String? =
                Utilities.getTransformedURL(vh.container.context, item.imagenUrl, item.it, msize, imgHeight)
            vh.imgRel?.layoutParams?.height = imgHeight
            vh.imgRel?.setImageResource(R.drawable.dummy)
            if (!Utilities.isNullorEmpty(imgUrl))
                vh.imgRel?.let { imageView ->
                    val loader: ImageLoader = Coil.imageLoader(imageView.context)
                    val request = ImageRequest.Builder(imageView.context)
                        .data(imgUrl)
                        .target(imageView)
                        .placeholder(R.drawable.dummy)
                        .build()
                    loader.enqueue(request)
                }
        }
            ?.takeIf { !Utilities.isNullorEmpty(it.totalComentarios) }
            ?.also {
                vh.imgComentarios?.visibility = View.VISIBLE
                vh.txtItemComentarios?.visibility = View.VISIBLE
                vh.txtItemComentarios?.text = it.totalComentarios
            }
    }

    /**
     * Opinion rows get only title, summary, hour and the click tag; no sizing or image is applied.
     */
    private fun bindOpinion(vh: ViewHolder, pos: Int) {
        mLstRel[pos]?.let { item ->
            vh.container.tag = pos
            vh.container.setOnClickListener(ocListener)
            vh.txtTitle?.text = item.titulo
            vh.txtResumen?.text = item.resumen
            vh.txtHour?.text = item.horaPub
        }
    }

    /**
     * Reuses ocListener, so tapping the pleca reports its own position, the one after the last
     * article. The blurred image is requested only when the pleca title is non-empty.
     */
    private fun bindPleca(vh: ViewHolder, pos: Int) {
        if (mShowPleca) {
            vh.container.tag = pos
            vh.container.setOnClickListener(ocListener)
            vh.txtCategoria?.text = mPlecaTitle
            if (!Utilities.isNullorEmpty(mPlecaTitle)) {
                vh.imgRel?.let { imageView ->
                    val loader: ImageLoader = Coil.imageLoader(imageView.context)
                    val request = ImageRequest.Builder(imageView.context)
                        .data(mPlecaUrlImg)
                        .target(imageView)
                        .transformations(BlurTransformation(imageView.context))
                        .build()
                    loader.enqueue(request)
                }
            }
        } else
            vh.container.visibility = View.GONE
    }

    override fun getItemCount(): Int {
        return mLstRel.size
    }

    /**
     * Three articles with mShowPleca true and a non-null title give four rows. Position 3 holds
     * the null, so it returns VT_PLECA.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mLstRel[position] == null) VT_PLECA else mViewType
    }

    /**
     * Unknown view types fall back to the article layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).run {
                when (viewType) {
                    VT_PLECA -> inflate(R.layout.item_relacionado_pleca, parent, false)
                    VT_NOTA -> inflate(R.layout.item_relacionado, parent, false)
                    VT_OPINION -> inflate(R.layout.item_relacionado_opinion, parent, false)
                    else -> {
                        inflate(R.layout.item_relacionado, parent, false)
                    }
                }
            }, viewType)
    }

    /**
     * Types other than the three constants are left unbound.
     */
    override fun onBindViewHolder(vh: ViewHolder, position: Int) {
        when (vh.viewType) {
            VT_PLECA -> bindPleca(vh, position)
            VT_NOTA -> bindNota(vh, position)
            VT_OPINION -> bindOpinion(vh, position)
        }
    }

    companion object {
        private const val ASPECT_IMAGE = .5
        private const val VT_PLECA = 0
        const val VT_NOTA = 1
        const val VT_OPINION = 2
    }
}
