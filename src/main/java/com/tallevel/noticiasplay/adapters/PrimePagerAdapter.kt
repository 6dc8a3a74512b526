/*
 * Pages the article's lead images ("prime") at the size the detail screen worked out. A tap on a
 * photo goes to the host DetailFragment's image listener.
 */
package com.tallevel.noticiasplay.adapters

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.detail.ui.DetailFragment
import com.tallevel.noticiasplay.objects.Foto
import com.tallevel.noticiasplay.objects.MediaElement

/**
 * Each page is an ImageView that fills the pager; width and height are used only as the size
 * requested from the image loader.
 */
class PrimePagerAdapter(
    private val fragment: Fragment,
    private val ctx: Context,
    private val prime: List<MediaElement>,
    private val width: Int,
    private val height: Int
) : RecyclerView.Adapter<PrimePagerAdapter.ViewHolder>() {

    /** Told which image of the pager was tapped. */
    interface ImagePagerListener {
        fun onImageClick(position: Int)
    }

    class ViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    /**
     * Views are built in code and match the parent both ways, so each page fills the pager;
     * CENTER_CROP covers the whole page and trims whatever spills over.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val iv = ImageView(ctx)
        iv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        iv.scaleType = ImageView.ScaleType.CENTER_CROP
        return ViewHolder(iv)
    }

    /**
     * Only a Foto with a non-empty imageUrl is loaded. For any other element the drawable is
     * cleared, so a recycled holder does not keep showing the previous page's picture.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val element = prime[position]
        if (element is Foto && !Utilities.isNullorEmpty(element.imageUrl)) {
            Utilities.loadImage(holder.image, element.imageUrl, null, width, height, false)
        } else {
            holder.image.setImageDrawable(null)
        }
        // The listener is looked up on each tap and reads bindingAdapterPosition at that moment,
        // so the index stays right after items shift; the tap does nothing if the host is not a
        // DetailFragment or its ipListener is null.
        holder.image.setOnClickListener {
            (fragment as? DetailFragment)?.ipListener?.onImageClick(holder.bindingAdapterPosition)
        }
    }

    override fun getItemCount(): Int = prime.size
}
