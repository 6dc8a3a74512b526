/*
 * Reacts to AppNexus ad results for a list row. On either outcome it removes the idDummyImg image
 * from the row's container. When the ad loads, it also sets the container height to the ad's
 * height for the screen width.
 */
package com.tallevel.noticiasplay.portadas.ui

import android.content.Context
import android.widget.ImageView
import com.tallevel.grdroid.ads.AdvertisementNexus
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.utilerias.Screen
import com.tallevel.noticiasplay.R

class PortadaListAdapterNexusListener(
    private val vh: PortadaListAdapter.ViewHolder?,
    private val adNexus: AdvertisementNexus,
    private val context: Context
) : AdvertisementNexus.AdvertisementListener {

    override fun onAdLoaded(ad: AdvertisementNexus) {
        Log.i("PortadaAdapter", "loadAppNexus() Ad loaded!")
        vh?.let { viewHolder ->
            viewHolder.container?.let { container ->
                val imageView = container.findViewById<ImageView>(R.id.idDummyImg)
                imageView?.let { container.removeView(it) }
            }
        }
        // The height is scaled to the full screen width, not the container's width. This step is
        // skipped when the holder, its container or the layout params are null.
        vh?.let { viewHolder ->
            viewHolder.container?.layoutParams?.let { layoutParams ->
                layoutParams.height = adNexus.getAdHeight(Screen.getWidth(context))
            }
        }
    }

    override fun onAdFailed() {
        Log.e("PortadaAdapter", "loadAppNexus() Ad failed!")
        vh?.let { viewHolder ->
            viewHolder.container?.let { container ->
                val imageView = container.findViewById<ImageView>(R.id.idDummyImg)
                imageView?.let { container.removeView(it) }
            }
        }
    }
}
