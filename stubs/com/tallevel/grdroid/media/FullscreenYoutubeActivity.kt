/*
 * Stand-in for the maker's grdroid library (not published): shows a video full screen in a
 * WebView, the YouTube embed page of youtubeId, or else the given URL.
 */
package com.tallevel.grdroid.media

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

class FullscreenYoutubeActivity : AppCompatActivity() {
    private var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val youtubeId = intent.getStringExtra(EXTRA_YOUTUBE_ID)
        val url = if (!youtubeId.isNullOrBlank()) "https://www.youtube.com/embed/$youtubeId?autoplay=1"
        else intent.getStringExtra(EXTRA_URL)
        if (url.isNullOrBlank()) {
            finish()
            return
        }
        webView = WebView(this).apply {
            settings.javaScriptEnabled = true
            settings.mediaPlaybackRequiresUserGesture = false
            webViewClient = WebViewClient()
            webChromeClient = WebChromeClient()
            loadUrl(url)
        }
        setContentView(webView)
    }

    override fun onDestroy() {
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_YOUTUBE_ID = "youtubeId"
        private const val EXTRA_URL = "url"

        @JvmStatic
        fun startActivity(ctx: Context, youtubeId: String?, url: String?) {
            val intent = Intent(ctx, FullscreenYoutubeActivity::class.java)
                .putExtra(EXTRA_YOUTUBE_ID, youtubeId)
                .putExtra(EXTRA_URL, url)
            if (ctx !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
        }
    }
}
