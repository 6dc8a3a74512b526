/*
 * A horizontal rail of articles: each item shows its image and title at the given width, and a
 * tap hands the whole list and the tapped position to the listener. A rail built from an
 * ArticuloRiel with a widget id gets its items from the recommendations service.
 */
package com.tallevel.noticiasplay.adapters

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tallevel.grdroid.infostats.InfoStatsPersonalize
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.grdroid.widgets_personalize.PersonalizeApi
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloPersonalize
import com.tallevel.noticiasplay.articles.data.ArticuloRiel

/**
 * With this constructor the items are exactly the list passed in, or an empty list when data is
 * null; resizeIcons is stored, and idSeccion is handed back with every tap.
 */
class RielAdapter(
    private val widthItem: Int,
    private val ctx: Context,
    data: MutableList<ArticuloBase>?,
    private val resizeIcons: Boolean,
    private val idSeccion: Int,
    private val listener: OnItemClickListener?
) : RecyclerView.Adapter<RielAdapter.ViewHolder>() {

    /**
     * As a fun interface it can be given as a lambda; it receives the rail's whole current list,
     * the tapped index and the rail's section id.
     */
    fun interface OnItemClickListener {
        fun onItemClick(context: Context?, lst: MutableList<ArticuloBase>?, index: Int, idSeccion: Int)
    }

    /**
     * This list is replaced as a whole by attachData, and it is the same list object that taps
     * hand to the listener.
     */
    private var items: MutableList<ArticuloBase> = data ?: mutableListOf()

    /**
     * A recommendations rail: the items are asked for with the riel's widget id and arrive as
     * personalised articles, each carrying the rail's free flags.
     */
    constructor(
        container: ViewGroup?,
        riel: ArticuloRiel,
        widthItem: Int,
        listener: OnItemClickListener?,
        grVideo: Any?,
        personalizeApi: PersonalizeApi?,
        infoStatsPersonalize: InfoStatsPersonalize?,
        libre: Int,
        libreReg: Int
    ) : this(widthItem, container!!.context, null, false, 0, listener) {
        // The rail always starts empty here, because the primary constructor was given null data;
        // the items can only arrive through the request below.
        val widgetId = riel.widgetId
        // With no PersonalizeApi, or with a null or empty widget id, no request is made and the
        // rail stays empty.
        if (personalizeApi != null && !Utilities.isNullorEmpty(widgetId)) {
            // A null origen is sent as an empty string; the lambda runs once the recommendation
            // reply arrives.
            personalizeApi.getRecomendacion(widgetId!!, riel.infostatsIdfp, riel.recommendationId, riel.origen ?: "") { rec ->
                val lst = rec?.items?.map { item ->
                    ArticuloPersonalize().also {
                        // Each recommendation item becomes an ArticuloPersonalize: the title, the
                        // item's article id in urlArticulo, its recommendation id, and the click
                        // hit URL and method are copied onto the article.
                        it.titulo = item.title
                        it.urlArticulo = item.articleid
                        it.recommendationId = item.recommendationId
                        it.clickHitUrl = item.hitClick
                        it.clickUrlMethod = item.hitClickMethod
                        // Every item gets the same libre and libreReg values that were passed to
                        // the constructor.
                        it.libre = libre
                        it.libreReg = libreReg
                    }
                }
                // If the reply or its items are null, lst is null and attachData shows an empty
                // rail.
                attachData(lst)
            }
        }
    }

    /**
     * The incoming list is copied with toMutableList, so later changes to the caller's list do not
     * reach the adapter; the whole set is then redrawn.
     */
    fun attachData(data: List<ArticuloBase>?) {
        items = data?.toMutableList() ?: mutableListOf()
        notifyDataSetChanged()
    }

    class ViewHolder(v: LinearLayout, val image: ImageView, val title: TextView) : RecyclerView.ViewHolder(v)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val ll = LinearLayout(ctx)
        ll.orientation = LinearLayout.VERTICAL
        /**
         * Each item is exactly widthItem wide, and its height follows its content.
         */
        ll.layoutParams = RecyclerView.LayoutParams(widthItem, ViewGroup.LayoutParams.WRAP_CONTENT)
        val iv = ImageView(ctx)
        iv.scaleType = ImageView.ScaleType.CENTER_CROP
        /**
         * The image is 0.56 times as tall as it is wide, close to 16:9; for example, a widthItem
         * of 400 px gives a 224 px image.
         */
        ll.addView(iv, LinearLayout.LayoutParams(widthItem, (widthItem * 0.56).toInt()))
        val tv = TextView(ctx)
        /**
         * Titles are cut off after three lines, so items in the rail stay at a similar height.
         */
        tv.maxLines = 3
        ll.addView(tv, LinearLayout.LayoutParams(widthItem, ViewGroup.LayoutParams.WRAP_CONTENT))
        return ViewHolder(ll, iv, tv)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val a = items[position]
        holder.title.text = a.titulo
        if (!Utilities.isNullorEmpty(a.imagenUrl)) {
            // The loader is asked for the same 0.56-ratio size as the ImageView, so the image
            // arrives already at the size it is drawn.
            Utilities.loadImage(holder.image, a.imagenUrl, null, widthItem, (widthItem * 0.56).toInt(), false)
        } else {
            // Without an image URL the drawable is cleared, so a recycled item does not keep a
            // previous article's picture.
            holder.image.setImageDrawable(null)
        }
        holder.itemView.setOnClickListener {
            // The position is read at tap time, not at bind time. With a null listener, a tap does
            // nothing.
            listener?.onItemClick(it.context, items, holder.bindingAdapterPosition, idSeccion)
        }
    }

    override fun getItemCount(): Int = items.size
}
