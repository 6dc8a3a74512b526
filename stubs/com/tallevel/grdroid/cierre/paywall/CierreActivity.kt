/*
 * Stand-in for the maker's grdroid library (not published): the base of the app's activities that
 * the paywall watches. On resume it tells the paywall client which activity is on screen and, when
 * the activity's own CloseBehavior marks its content closed, reports it and opens the paywall.
 */
package com.tallevel.grdroid.cierre.paywall

import androidx.appcompat.app.AppCompatActivity
import com.tallevel.grdroid.cierre.CierreApp

open class CierreActivity : AppCompatActivity() {
    private var closeWebViewOnNoCredentials = false

    open fun getCloseBehavior(): CloseBehavior? = null

    /** Called when the reader's credentials change. */
    open fun onCredentialsUpdated() {}

    /** Called when a fragment reports whether its content (contentId) is open. */
    open fun onContentStatusUpdated(contentId: String?, statusOpen: Boolean) {}

    /** Whether the paywall web view closes when the reader ends up with no credentials. */
    fun setCloseWebViewOnNoCredentials(close: Boolean) {
        closeWebViewOnNoCredentials = close
    }

    override fun onResume() {
        super.onResume()
        CierreApp.setCurrentActivity(this)
        CierreApp.currentContentOpen = null
        val cb = getCloseBehavior() ?: return
        val open = cb.contentOpen ?: return
        CierreApp.currentContentOpen = open
        onContentStatusUpdated(cb.contentId, open)
        if (!open) CierreApp.mostrarWebViewCierre(this, false, false)
    }

    override fun onPause() {
        super.onPause()
        CierreApp.setCurrentActivity(null)
    }
}
