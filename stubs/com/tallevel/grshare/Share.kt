/*
 * Stand-in for the maker's share library (not published): shares an article (or a comment on it)
 * through Android's share sheet. The content Bundle carries SHARE_TITULO, SHARE_RESUMEN, SHARE_URL
 * and, for a comment, COMENTARIO; the configs carry APP_NAME. onShared gets the network shared to
 * ("android", the system sheet) when the sheet opens; onComplete runs when it returns.
 */
package com.tallevel.grshare

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class Share private constructor(private val configs: Bundle?, private val keys: Bundle?) {

    fun interface OnCompleteShare {
        fun onComplete()
    }

    fun share(
        activity: Activity, content: Bundle, flag: Int, onShared: ((String) -> Unit)?,
        extra: Any?, onComplete: OnCompleteShare?
    ) {
        val title = content.getString("SHARE_TITULO")
        val url = content.getString("SHARE_URL")
        val text = listOfNotNull(content.getString("COMENTARIO"), title, url)
            .filter { it.isNotBlank() }.joinToString("\n")
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, title ?: configs?.getString("APP_NAME"))
            .putExtra(Intent.EXTRA_TEXT, text)
        pendingComplete = onComplete
        activity.startActivityForResult(Intent.createChooser(send, configs?.getString("APP_NAME")), REQUEST_SHARE)
        onShared?.invoke(MODULE_ANDROID)
    }

    companion object {
        const val REQUEST_SHARE = 0x5A1E
        private const val MODULE_ANDROID = "android"
        private var pendingComplete: OnCompleteShare? = null

        @JvmStatic
        fun getInstance(configs: Bundle?, keys: Bundle?): Share = Share(configs, keys)

        /** True when the result is the share sheet's; its completion listener then runs. */
        @JvmStatic
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
            if (requestCode != REQUEST_SHARE) return false
            pendingComplete?.onComplete()
            pendingComplete = null
            return true
        }
    }
}
