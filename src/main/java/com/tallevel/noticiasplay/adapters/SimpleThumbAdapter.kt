/*
 * The thumbnail rail under (or beside, in landscape) the lead image pager. A tap reports the
 * thumbnail's position; the selected one is drawn opaque and the rest faded.
 */
package com.tallevel.noticiasplay.adapters

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.objects.Foto
import com.tallevel.noticiasplay.objects.MediaElement

/**
 * A tap only reports a position through onClick; the highlight moves only when the caller then
 * calls setItemSelected.
 */
class SimpleThumbAdapter(
    private val prime: List<MediaElement>,
    private val width: Int,
    private val height: Int,
    private val onClick: (Int) -> Unit,
    private val ctx: Context,
    private val isLandscape: Boolean
) : RecyclerView.Adapter<SimpleThumbAdapter.ViewHolder>() {

    /**
     * Starts at 0, so the first thumbnail is drawn opaque before any selection is made.
     */
    private var selected = 0

    class ViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    /**
     * Both the old and the new position are rebound, so the fade moves from one to the other; for
     * example, going from 2 to 5 redraws rows 2 and 5 only.
     */
    fun setItemSelected(position: Int) {
        val old = selected
        selected = position
        notifyItemChanged(old)
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val iv = ImageView(ctx)
        // Every thumbnail has the fixed size width by height, and the loader below is asked for
        // the same size.
        iv.layoutParams = RecyclerView.LayoutParams(width, height)
        iv.scaleType = ImageView.ScaleType.CENTER_CROP
        return ViewHolder(iv)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val element = prime[position]
        // Only a Foto with a non-empty imageUrl is loaded; otherwise the drawable is cleared, so a
        // recycled view does not keep an old picture.
        if (element is Foto && !Utilities.isNullorEmpty(element.imageUrl)) {
            Utilities.loadImage(holder.image, element.imageUrl, null, width, height, false)
        } else {
            holder.image.setImageDrawable(null)
        }
        // The selected thumbnail is fully opaque and every other one is drawn at half opacity.
        holder.image.alpha = if (position == selected) 1f else 0.5f
        // bindingAdapterPosition is read when the tap happens, so the reported index stays right
        // after the list changes.
        holder.image.setOnClickListener { onClick(holder.bindingAdapterPosition) }
    }

    override fun getItemCount(): Int = prime.size
}
