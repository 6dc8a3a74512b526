/*
 * Download callback for the segmentation keyword request of one article's ad slot. It always goes
 * on to loadAppNexus with the same slot arguments, so the ad loads whether or not keywords
 * arrived.
 */
package com.tallevel.noticiasplay.portadas.ui

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

import com.tallevel.grdroid.ads.AdConfig
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.net.Downloader

import org.json.JSONObject

internal class BlockAdapterLoadSegmentacionListener(
    private val articleId: Int,
    private val adapter: BlockAdapter,
    private val context: Context,
    private val adc: AdConfig,
    private val container: ViewGroup,
    private val isBanner: Boolean,
    private val hubH: Int,
    private val dummy: ImageView?,
) : Downloader.DownloadListener {
    override fun onDownloadReady(success: Boolean, downloadData: Map<String, Any>?) {
        // The response JSON is read from the jsonResponse key. A missing entry yields null and
        // takes the failure branch.
        val jResponse = downloadData?.get("jsonResponse") as JSONObject?
        if (jResponse != null && success) {
            Log.i(
                BlockAdapter.TAG,
                "onDownloadReady() articleID:" + articleId + " Keywords success: " + success + " jResponse: " + jResponse
            )
            adapter.loadAppNexus(
                context,
                adc,
                container,
                jResponse.toString(),
                isBanner,
                hubH,
                dummy
            )
        } else {
            Log.e(
                BlockAdapter.TAG,
                "onDownloadReady() articleID:" + articleId + " Error retrieving ads configuration. Keywords not loaded!"
            )
            // Without a usable response the ad is still requested, with an empty keyword string in
            // place of the JSON text.
            adapter.loadAppNexus(context, adc, container, "", isBanner, hubH, dummy)
        }
    }
}
