/*
 * Listens for an ad's events in a list row: it resizes the ad to the row's width, ignores success,
 * and forwards recreation requests to the adapter.
 */
package com.tallevel.noticiasplay.portadas.ui

import android.view.ViewGroup
import com.tallevel.grdroid.ads.ADListener
import com.tallevel.grdroid.ads.Advertisement
import com.tallevel.grdroid.ads.BaseAdvertisement

class PortadaListAdapterAdListener(
    private val holder: PortadaListAdapter.ViewHolder,
    private val adapter: PortadaListAdapter
) : ADListener {

    override fun refreshView(advert: BaseAdvertisement) {
        val newHeight = (holder.container.measuredWidth *
                (advert.htmlHeight / advert.htmlWidth.toDouble())).toInt()
        // Stops if the ad's view has no parent.
        val parent = advert.view?.parent as ViewGroup? ?: return
        parent.layoutParams.height = newHeight
        val advertisement = advert as Advertisement
        advertisement.layoutParams.height = newHeight
        advertisement.requestLayout()
        advertisement.setDimens(holder.container.measuredWidth, newHeight)
    }

    override fun onADSuccess(advert: BaseAdvertisement) = Unit

    override fun shouldRecreateActivity(shouldRecreate: Boolean) {
        adapter.onShouldRecreateActivity(shouldRecreate)
    }
}
