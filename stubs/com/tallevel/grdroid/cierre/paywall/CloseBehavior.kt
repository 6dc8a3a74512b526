/*
 * Stand-in for the maker's grdroid library (not published): how a screen (type 2, an activity)
 * or its content (type 1) stands toward the paywall: which content, section or module it shows,
 * whether that is open, and who is told. Trials are refused (TrialManager).
 */
package com.tallevel.grdroid.cierre.paywall

import android.content.Context
import android.os.Handler
import android.os.Looper

class CloseBehavior private constructor(val type: Int) {
    var contentOpen: Boolean? = null
        private set
    var contentId: String? = null
        private set
    var tipo: String? = null
        private set
    var notifyActivityName: String? = null
        private set
    var fragmentNotifications: String? = null
        private set

    fun contentExperience(open: Boolean, tipo: String, contentId: String, listener: TrialManager.TrialListener?): CloseBehavior {
        this.contentOpen = open
        this.tipo = tipo
        this.contentId = contentId
        if (!open && listener != null) requestTrial(null, tipo, contentId, listener)
        return this
    }

    fun sectionExperience(sectionId: String, open: Boolean): CloseBehavior {
        contentId = sectionId
        contentOpen = open
        return this
    }

    fun moduleExperience(moduleId: String?, open: Boolean): CloseBehavior {
        contentId = moduleId
        contentOpen = open
        return this
    }

    fun notifyActivity(name: String, contentId: String): CloseBehavior {
        notifyActivityName = name
        this.contentId = contentId
        return this
    }

    fun enableFragmentNotifications(name: String): CloseBehavior {
        fragmentNotifications = name
        return this
    }

    companion object {
        @JvmStatic
        fun build(type: Int): CloseBehavior = CloseBehavior(type)

        /** An anonymous reader is not registered. */
        @JvmStatic
        fun isRegistered(ctx: Context?): Boolean = false

        /** Asks for a trial of contentId; the answer (always refused) reaches listener on the main thread. */
        @JvmStatic
        fun requestTrial(ctx: Context?, tipo: String, contentId: String, listener: TrialManager.TrialListener?) {
            if (listener == null) return
            Handler(Looper.getMainLooper()).post { listener.onTrialResponseReady(contentId, 0, 0) }
        }
    }
}
