/*
 * Stand-in for the maker's grdroid library (not published): Cxense page-view hits. Analytics are
 * not rebuilt: the hit is only logged and goes nowhere.
 */
package com.tallevel.grdroid.infostats

import com.tallevel.grdroid.log.Log

object GRCxense {
    @JvmStatic
    fun sendCXenseHit(userName: String?, apiKey: String?, siteId: String?, url: String?, reffpUser: String?, idGrupo: String?) {
        Log.d("GRCxense", "sendCXenseHit() not sent: $url")
    }
}
