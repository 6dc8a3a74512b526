/*
 * Ad listener that, once an advert reports its content, removes the placeholder image and sizes
 * the slot in a BlockAdapter row. Banners are scaled from the advert's own HTML size by factor density
 * and may set the toolbar overscroll. Other ads take their size from the hub's column and row span
 * times the adapter's cell size. The container is then asked to lay out again.
 */
package com.tallevel.noticiasplay.portadas.ui

import android.view.ViewGroup
import android.widget.ImageView

import com.tallevel.grdroid.ads.ADListener
import com.tallevel.grdroid.ads.BaseAdvertisement
import com.tallevel.grdroid.log.Log
import com.tallevel.noticiasplay.articles.data.Anuncio

internal class BlockAdapterBindAdListener(
    private val container: ViewGroup,
    private val dummy: ImageView,
    private val isBanner: Boolean,
    private val density: Double,
    private val position: Int,
    private val adapter: BlockAdapter,
    private val holder: BlockAdapter.ViewHolder,
    private val anuncio: Anuncio,
) : ADListener {
    override fun onADSuccess(advert: BaseAdvertisement) {}
    override fun refreshView(advert: BaseAdvertisement) {
        container.removeView(dummy)
        val containerWidth: Int
        val containerHeight: Int
        if (isBanner) {
            // For example, a 320x50 creative with density = 2.0 gives 640x100, and the container height
            // becomes 100 plus the holder's top padding.
            containerWidth = (advert.htmlWidth * density).toInt()
            containerHeight = (advert.htmlHeight * density).toInt()
            if (position < adapter.maxIndexToAddToolbarOverscroll) {
                adapter.setTopOverscroll(
                    adapter.toolBarH, adapter.overScrollColor
                )
            }
            container.layoutParams.height =
                containerHeight + holder.container!!.paddingTop
        } else {
            // Non-banner slots require anuncio.hubInfo to be set, and the spans are looked up for
            // the adapter's current column count gCols.
            containerWidth =
                anuncio.hubInfo!!.getColSpanByCols(adapter.gCols) * adapter.cellWidth
            containerHeight =
                anuncio.hubInfo!!.getRowSpanByCols(adapter.gCols) * adapter.cellHeight
        }
        Log.d(
            BlockAdapter.TAG,
            "refreshView() Advertisement containerWidth: " + containerWidth + " containerHeight: " + containerHeight
        )
        advert.view.layoutParams.height = containerHeight
        advert.setDimens(containerWidth, containerHeight)
        container.requestLayout()
    }

    override fun shouldRecreateActivity(shouldRecreate: Boolean) {
        adapter.onShouldRecreateActivity.invoke(shouldRecreate)
    }
}
