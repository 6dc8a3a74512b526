/*
 * Listens for the ARCO advertisement. On a successful load it sets the fragment's adArcoLoaded
 * flag and hands the nexus to showAdArco, sized from the placement that adConfigArco returns. On
 * failure it clears the flag and logs the error.
 */
package com.tallevel.noticiasplay.portadas.ui

import com.tallevel.grdroid.ads.AdConfig
import com.tallevel.grdroid.ads.AdvertisementNexus
import com.tallevel.grdroid.log.Log

class PortadaFragmentAdArcoListener(
    private val fragment: PortadaFragment,
    private val adConfigArco: AdConfig
): AdvertisementNexus.AdvertisementListener {

    override fun onAdLoaded(advertisementNexus: AdvertisementNexus?) {
        if (advertisementNexus != null) {
            fragment.adArcoLoaded = true
            // The !! throws if the config has no placement for this context; the width, height and
            // top padding all come from it.
            val adPlacement = adConfigArco.getPlacement(advertisementNexus.context)!!
            fragment.showAdArco(
                aDVNexus = advertisementNexus,
                adWidth = adPlacement.width,
                adHeight = adPlacement.height,
                btnOverlap = adPlacement.topPadding
            )
            Log.i(PortadaFragment.TAG, "fetchAdArco() onAdLoaded() Advertisement Arco loaded!")
        }
    }

    override fun onAdFailed() {
        fragment.adArcoLoaded = false
        Log.e(PortadaFragment.TAG, "fetchAdArco() onAdLoaded() Error cargando anuncio ARCO.")
    }
}
