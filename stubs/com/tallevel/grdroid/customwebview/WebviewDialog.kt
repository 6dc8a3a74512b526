/*
 * Stand-in for the maker's grdroid library (not published): a full-screen dialog with a WebView
 * for one URL.
 */
package com.tallevel.grdroid.customwebview

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.DialogFragment

class WebviewDialog : DialogFragment() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(requireContext()).apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
            arguments?.getString(ARG_URL)?.let { loadUrl(it) }
        }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    companion object {
        const val TAG = "WebviewDialog"
        private const val ARG_URL = "url"

        @JvmStatic
        fun newInstance(url: String?): WebviewDialog =
            WebviewDialog().apply { arguments = Bundle().apply { putString(ARG_URL, url) } }
    }
}
