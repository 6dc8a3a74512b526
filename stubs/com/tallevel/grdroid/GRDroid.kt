/*
 * Stand-in for the maker's grdroid library (not published): its start-up call. It records the
 * app's group, version, name and place ids for the other stand-ins and starts App's activity
 * tracking.
 */
package com.tallevel.grdroid

import android.app.Activity
import com.tallevel.grdroid.utilerias.App

object GRDroid {
    var idGrupo: String = ""
        private set
    var version: String = ""
        private set
    var appName: String = ""
        private set
    var idPlaza: String = ""
        private set

    @JvmStatic
    fun libreriaCompleta(
        activity: Activity, idGrupo: String, version: String, appName: String, idPlaza: String,
        grcidcom: String, grcidelem: String
    ) {
        this.idGrupo = idGrupo
        this.version = version
        this.appName = appName
        this.idPlaza = idPlaza
        if (!started) {
            started = true
            App.register(activity.application)
            App.track(activity)
        }
    }

    private var started = false
}
