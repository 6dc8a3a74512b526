/*
 * Stand-in for the maker's grdroid library (not published): the base of fragments that show
 * content the paywall watches. On resume it reads the fragment's CloseBehavior and reports the
 * content's state to the fragment, to the swipe listener and, when asked, to the activity. When
 * the content set with setArticuloId is closed, it opens the paywall.
 */
package com.tallevel.grdroid.cierre.paywall

import androidx.fragment.app.Fragment
import com.tallevel.grdroid.cierre.CierreApp

open class CierreFragment : Fragment() {

    fun interface DisableSwipeIfCierre {
        fun onDisableSwipe(disable: Boolean)
    }

    private var articuloId = 0
    private var checking = false
    private var disableSwipeListener: DisableSwipeIfCierre? = null

    open fun getCloseBehavior(): CloseBehavior? = null

    /** The id of the content this fragment asks trials for. */
    open fun trialContentId(): String? = null

    /** Called with the state of the fragment's content. */
    open fun onContentStatusUpdated(statusOpen: Boolean) {}

    fun setDisableSwipeIfCierreListener(listener: DisableSwipeIfCierre?) {
        disableSwipeListener = listener
    }

    /** Whether the fragment's content is in place (a partial article is not until downloaded). */
    private var contentLoaded = true

    fun setLoaded(loaded: Boolean) {
        contentLoaded = loaded
    }

    /** The paywall here is the dialog CierreApp opens, so no web view is built into the page. */
    fun createWebviewCierre(rootView: android.view.View, attach: Boolean) {}

    /** The article the reader is on; when it is closed the paywall opens. */
    fun setArticuloId(id: Int) {
        articuloId = id
        if (!checking && isResumed) checkContent()
    }

    override fun onResume() {
        super.onResume()
        checkContent()
    }

    private fun checkContent() {
        checking = true
        val cb = try { getCloseBehavior() } finally { checking = false }
        val open = cb?.contentOpen ?: return
        CierreApp.currentContentOpen = open
        onContentStatusUpdated(open)
        disableSwipeListener?.onDisableSwipe(!open)
        if (cb.notifyActivityName != null) (activity as? CierreActivity)?.onContentStatusUpdated(cb.contentId, open)
        if (!open && articuloId != 0 && articuloId.toString() == cb.contentId) {
            CierreApp.mostrarWebViewCierre(activity, false, false)
        }
    }
}
