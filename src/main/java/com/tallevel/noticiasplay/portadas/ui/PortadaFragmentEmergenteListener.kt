/*
 * Handles the emergente advertisement. On load it shows the ad unless the menu is visible, then
 * reserves overscroll on the adapter. It does nothing if the fragment has no view or the nexus has
 * no parent ViewGroup.
 */
package com.tallevel.noticiasplay.portadas.ui

import android.view.ViewGroup
import com.tallevel.grdroid.ads.AdvertisementNexus
import com.tallevel.grdroid.log.Log

class PortadaFragmentEmergenteListener(
    private val fragment: PortadaFragment
): AdvertisementNexus.AdvertisementListener {

    override fun onAdLoaded(advertisementNexus: AdvertisementNexus?) {
        if (fragment.view == null || advertisementNexus?.parent as ViewGroup? == null)
            return

        fragment.showAdvertisement(!fragment.menuVisible)
        if (advertisementNexus != null) {
            // Overscroll is the ad height at the measured width minus the button overlap; for
            // example, 250 − 40 gives 210.
            fragment.setAdapterOverScroll(advertisementNexus.getAdHeight(advertisementNexus.measuredWidth) - advertisementNexus.buttonOverlap)
        }
    }

    override fun onAdFailed() {
        Log.e("AdvertisementNexus", "onAdFailed() Anuncio emergente.")
    }
}
