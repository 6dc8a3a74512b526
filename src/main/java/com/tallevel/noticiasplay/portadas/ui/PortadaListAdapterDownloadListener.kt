/*
 * Handles the result of downloading an ad keyword configuration, then starts the AppNexus ad load
 * for the holder on both outcomes. On success the keywords JSON is passed as text; on failure an
 * empty string is passed, so an ad is still requested.
 */
package com.tallevel.noticiasplay.portadas.ui

import com.tallevel.grdroid.ads.AdConfig
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.net.Downloader
import org.json.JSONObject

class PortadaListAdapterDownloadListener(
    private val loader: PortadaListAdapter.AdLoader,
    private val adapter: PortadaListAdapter,
    private val config: AdConfig,
    private val holder: PortadaListAdapter.ViewHolder
) : Downloader.DownloadListener {

    override fun onDownloadReady(success: Boolean, downloadData: Map<String, Any>?) {
        // The response is read from the jsonResponse key; a null map or a missing key gives null.
        val jResponse = downloadData?.get("jsonResponse") as JSONObject?

        when {
            // Both a true flag and a response are needed; if either is missing, control falls to
            // the error branch.
            jResponse != null && success -> {
                Log.i(
                    loader.TAG,
                    "onDownloadReady() Keywords success: $success jResponse: $jResponse"
                )
                adapter.loadAppNexus(adapter.context, config, holder, jResponse.toString())
            }

            else -> {
                Log.e(
                    loader.TAG,
                    "onDownloadReady() Keywords Ad for article: ${loader.anuncio.id} " +
                            "Error retrieving ads configuration."
                )
                Log.e(loader.TAG, "Keywords not loaded!.")
                adapter.loadAppNexus(adapter.context, config, holder, "")
            }
        }
    }
}
