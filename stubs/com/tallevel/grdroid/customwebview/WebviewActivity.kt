/*
 * Stand-in for the maker's grdroid library (not published): the in-app browser, a WebView screen
 * for a URL and title (extras web_url, web_title, web_libre). Pages opened as paywalled content or
 * modules carry their experience: when it is closed the page is not loaded and the paywall opens.
 */
package com.tallevel.grdroid.customwebview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.tallevel.grdroid.cierre.paywall.CierreActivity
import com.tallevel.grdroid.cierre.paywall.CloseBehavior

class WebviewActivity : CierreActivity() {
    private var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(EXTRA_TITLE) ?: ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val web = WebView(this).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = WebViewClient()
        }
        webView = web
        setContentView(web)
        val url = intent.getStringExtra(EXTRA_URL)
        if (url != null && isOpen()) web.loadUrl(url)
    }

    private fun isOpen(): Boolean = !intent.hasExtra(EXTRA_EXP_OPEN) || intent.getBooleanExtra(EXTRA_EXP_OPEN, true)

    override fun getCloseBehavior(): CloseBehavior? {
        if (!intent.hasExtra(EXTRA_EXP_OPEN)) return null
        val id = intent.getStringExtra(EXTRA_EXP_ID)
        return if (intent.getBooleanExtra(EXTRA_EXP_MODULE, false))
            CloseBehavior.build(2).moduleExperience(id, isOpen())
        else CloseBehavior.build(2).contentExperience(isOpen(), intent.getStringExtra(EXTRA_EXP_TIPO) ?: "7", id ?: "", null)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val web = webView
        if (web != null && web.canGoBack()) web.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_URL = "web_url"
        private const val EXTRA_TITLE = "web_title"
        private const val EXTRA_LIBRE = "web_libre"
        private const val EXTRA_EXP_OPEN = "web_exp_open"
        private const val EXTRA_EXP_ID = "web_exp_id"
        private const val EXTRA_EXP_TIPO = "web_exp_tipo"
        private const val EXTRA_EXP_MODULE = "web_exp_module"

        private fun intent(url: String?, ctx: Context, title: String?, libre: Boolean): Intent {
            val intent = Intent(ctx, WebviewActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_LIBRE, libre)
            if (ctx !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }

        private fun openExternal(url: String, ctx: Context) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (ctx !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
        }

        @JvmStatic
        fun openWeb(url: String?, ctx: Context, title: String?, libre: Boolean) {
            if (url.isNullOrBlank()) return
            ctx.startActivity(intent(url, ctx, title, libre))
        }

        /** With inApp false the page goes to the device's browser. */
        @JvmStatic
        fun openWeb(url: String?, ctx: Context, libre: Boolean, inApp: Boolean) {
            if (url.isNullOrBlank()) return
            if (inApp) ctx.startActivity(intent(url, ctx, "", libre)) else openExternal(url, ctx)
        }

        /** A paywalled page: open, it loads (in the browser when openBrowser is "1"); closed, the paywall shows. */
        @JvmStatic
        fun openExpContentWeb(url: String?, ctx: Context, title: String?, open: Boolean, openBrowser: String?, contentId: String) {
            if (url.isNullOrBlank()) return
            if (open && openBrowser == "1") {
                openExternal(url, ctx)
                return
            }
            ctx.startActivity(
                intent(url, ctx, title, open).putExtra(EXTRA_EXP_OPEN, open).putExtra(EXTRA_EXP_ID, contentId)
            )
        }

        /** A metered web module; it is open only when its experience opens it by default. */
        @JvmStatic
        fun openExpModuleWeb(url: String?, ctx: Context, title: String?, moduleId: String?, openByDefault: Boolean) {
            if (url.isNullOrBlank()) return
            ctx.startActivity(
                intent(url, ctx, title, openByDefault).putExtra(EXTRA_EXP_OPEN, openByDefault)
                    .putExtra(EXTRA_EXP_ID, moduleId).putExtra(EXTRA_EXP_MODULE, true)
            )
        }
    }
}
