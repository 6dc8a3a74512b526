/*
 * Stand-in for the maker's grdroid library (not published): trial (metered) access. The trial
 * server stand-in refuses every request: status 0.
 */
package com.tallevel.grdroid.cierre.paywall

import android.content.Context

class TrialManager private constructor() {

    fun interface TrialListener {
        fun onTrialResponseReady(contentId: String, trialAction: Int, trialResponse: Int)
    }

    /** The trial status of contentId for the experience: 1 is granted; always 0 here. */
    fun requestLstTrialContentSync(ctx: Context, contentId: String, exp: AppExpMgr.Experience, action: Int): Int? = 0

    companion object {
        private val instance = TrialManager()

        @JvmStatic
        fun get(): TrialManager? = instance
    }
}
