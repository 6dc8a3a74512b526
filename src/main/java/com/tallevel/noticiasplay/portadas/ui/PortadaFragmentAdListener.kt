/*
 * Puts a loaded advertisement into the fragment's ad container. On refresh it scales the HTML size
 * by d, records the timestamp and height on the fragment, and adds adapter overscroll when the ad
 * is not always visible. Both callbacks return early once the fragment has lost its view.
 */
package com.tallevel.noticiasplay.portadas.ui

import android.view.ViewGroup
import android.widget.RelativeLayout
import com.tallevel.grdroid.ads.ADListener
import com.tallevel.grdroid.ads.Advertisement
import com.tallevel.grdroid.ads.BaseAdvertisement
import com.tallevel.noticiasplay.R

class PortadaFragmentAdListener(
    private val fragment: PortadaFragment,
    private val siempreVisible: Boolean,
    private val d: Double
): ADListener {

    override fun onADSuccess(advert: BaseAdvertisement) {
        val fragmentView = fragment.view ?: return

        val aux = fragmentView.findViewById<RelativeLayout>(R.id.Portada_lyt_adContainer)
        aux.removeAllViews()
        // A view can have only one parent, so the old parent is emptied before the view is added
        // here.
        if (advert.viewParent != null) {
            (advert.viewParent as ViewGroup).removeAllViews()
        }
        aux.addView(advert.view)

        if (siempreVisible) {
            ((advert as Advertisement).layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.CENTER_IN_PARENT)
        }
    }

    override fun refreshView(advert: BaseAdvertisement) {
        val fragmentView = fragment.view ?: return

        val aux = fragmentView.findViewById<RelativeLayout>(R.id.Portada_lyt_adContainer)
        // Sizes are recalculated only when the container's first child is an Advertisement.
        if (aux.childCount > 0 && aux.getChildAt(0) is Advertisement) {
            fragment.lastAdTimestamp = System.currentTimeMillis()
            // For example, htmlHeight 50 with d 2.5 gives 125. toInt truncates any fraction.
            fragment.adHeight = (advert.htmlHeight * d).toInt()
            if (advert.htmlHeight > 0) {
                val advertisement = advert as Advertisement
                advertisement.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                advertisement.setDimens(
                    (advertisement.htmlWidth * d).toInt(),
                    fragment.adHeight
                )
                // An always-visible ad stays centred and leaves the container height and
                // overscroll unchanged.
                if (!siempreVisible) {
                    val prms = aux.layoutParams as RelativeLayout.LayoutParams
                    prms.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    fragment.setAdapterOverScroll(fragment.adHeight)
                }
            }
            aux.requestLayout()
        }
        // This runs even when the container holds no advertisement.
        fragment.showAdvertisement(!fragment.menuVisible)
    }
}
