/*
 * Stand-in for the maker's grdroid library (not published): the web client of ads and in-app web
 * pages. It marks a user's tap (click) and hands URL loads and requests to shouldOverrideUrl and
 * shouldIntercept, which subclasses refine.
 */
package com.tallevel.grdroid.ads

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

open class CustomBaseWebViewClient(
    protected val advertisement: Advertisement?,
    protected var isInternal: Boolean,
    protected var addData: Boolean
) : WebViewClient() {

    constructor() : this(null, false, false)

    /** Set when a load was started by the reader's tap, until it is handled. */
    protected var click = false
    protected var disableClick = false
    /** True when the page navigates by itself (its own scripts), not by the reader. */
    protected var selfNavigation = false
    /** True for interactive pages, whose requests are never intercepted. */
    protected var isInteractive = false
    /** Domains (comma separated) whose requests are left alone. */
    var ignoreDomains: String? = null

    /** The app name an "applink" value stands for; here the value itself. */
    open fun getAppName(url: String): String? = url

    open fun shouldOverrideUrl(web: WebView, url: String?): Boolean = false

    open fun shouldIntercept(view: WebView, url: String?): WebResourceResponse? = null

    protected fun shouldIgnoreUrl(url: String?): Boolean {
        val domains = ignoreDomains ?: return false
        if (url == null) return true
        return domains.split(",").map { it.trim() }.any { it.isNotEmpty() && url.contains(it) }
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        if (request.hasGesture()) click = true
        return shouldOverrideUrl(view, request.url?.toString())
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        return shouldOverrideUrl(view, url)
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        return shouldIntercept(view, request.url?.toString())
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        disableClick = false
    }
}
