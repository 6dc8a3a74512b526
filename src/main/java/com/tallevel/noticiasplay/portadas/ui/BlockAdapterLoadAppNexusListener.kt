/*
 * Listener for an AppNexus ad load inside a BlockAdapter slot. On load it drops the placeholder
 * image and sets the height. Banners get the ad's height for the container's measured width,
 * unless the config keeps a fixed ad container. Other ads get the hub height hubH. Failures are
 * only logged, so the placeholder stays in place.
 */
package com.tallevel.noticiasplay.portadas.ui

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

import com.tallevel.grdroid.ads.AdConfig
import com.tallevel.grdroid.ads.AdvertisementNexus
import com.tallevel.grdroid.log.Log

internal class BlockAdapterLoadAppNexusListener(
    private val adc: AdConfig,
    private val context: Context,
    private val container: ViewGroup?,
    private val dummy: ImageView?,
    private val isBanner: Boolean,
    private val adapter: BlockAdapter,
    private val adNexus: AdvertisementNexus,
    private val hubH: Int,
) : AdvertisementNexus.AdvertisementListener {
    override fun onAdLoaded(advertisementNexus: AdvertisementNexus?) {
        Log.i(
            "AdvertisementNexus",
            "loadAppNexus() onAdLoaded() - placementId:" + adc.getPlacement(context)?.id + "|removeView(dummy)"
        )
        container?.removeView(dummy)
        if (isBanner) {
            if (!adapter.config.showAdContainer) container!!.layoutParams.height =
                adNexus.getAdHeight(
                    container.measuredWidth
                )
        } else {
            advertisementNexus?.layoutParams?.height = hubH
        }
        // Requests a new layout so the changed height takes effect.
        container!!.requestLayout()
    }

    override fun onAdFailed() {
        Log.e(
            "AdvertisementNexus",
            "loadAppNexus() onAdFailed() - placementId:" + adc.getPlacement(context)?.id
        )
    }
}
