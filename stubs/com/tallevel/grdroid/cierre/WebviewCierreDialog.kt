/*
 * Stand-in for the maker's grdroid library (not published): the paywall dialog, a full-width
 * WebView with the paywall page (sign-in and subscription options) and a close button.
 */
package com.tallevel.grdroid.cierre

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment

class WebviewCierreDialog : DialogFragment() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        val root = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        root.addView(Button(ctx).apply {
            text = "✕"
            setOnClickListener { dismiss() }
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val web = WebView(ctx).apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
            arguments?.getString(ARG_URL)?.let { loadUrl(it) }
        }
        root.addView(web, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return root
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    companion object {
        const val TAG = "WebviewCierreDialog"
        private const val ARG_URL = "url"

        fun newInstance(url: String): WebviewCierreDialog =
            WebviewCierreDialog().apply { arguments = Bundle().apply { putString(ARG_URL, url) } }
    }
}
