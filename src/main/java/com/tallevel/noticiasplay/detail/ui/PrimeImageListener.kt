/*
 * Maps a tap on the lead-media pager to a gallery of photos only. Non-photo elements are filtered
 * out of prime, and the tapped pager position is turned into an index among the photos.
 */
package com.tallevel.noticiasplay.detail.ui

import android.content.Context
import com.tallevel.noticiasplay.activities.GalleryActivity
import com.tallevel.noticiasplay.adapters.PrimePagerAdapter
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.Galeria
import com.tallevel.noticiasplay.objects.Foto
import com.tallevel.noticiasplay.objects.MediaElement

/**
 * A tap on one of the article's lead photos opens them all as a gallery at that photo.
 */
class PrimeImageListener(
    private val articulo: ArticuloBase,
    private val fragment: DetailFragment,
    private val ctx: Context,
    private val prime: List<MediaElement>
) : PrimePagerAdapter.ImagePagerListener {

    override fun onImageClick(position: Int) {
        val fotos = prime.filterIsInstance<Foto>()
        if (fotos.isEmpty() || !fragment.isAdded) return
        val galeria = Galeria(*fotos.toTypedArray())
        galeria.titulo = articulo.titulo
        // For prime = [non-photo, Foto, Foto] and position 2, take(2) holds one Foto, so the
        // gallery opens at index 1, the tapped photo.
        GalleryActivity.open(ctx, galeria, prime.take(position).count { it is Foto }, false, false)
    }
}
