package com.tallevel.noticiasplay.detail.ui

import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Client of an embedded include inside an article: the include loads in place, and a link the
 * reader taps opens through the article's own link handling (PDFs through openPDF).
 */
class DetailWebViewClient(
    private val script: String?,
    private val webView: WebView,
    private val fragment: DetailFragment,
    private val ctx: Context
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        if (!request.hasGesture()) return false
        val url = request.url.toString()
        if (url.lowercase().endsWith(".pdf")) fragment.openPDF(ctx, url)
        else fragment.openLigaUniversal(ctx, url)
        return true
    }
}
