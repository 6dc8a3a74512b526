/*
 * Stand-in for the maker's grdroid library (not published): click and impression hits of
 * recommended items. Analytics are not rebuilt: the hits are only logged and go nowhere.
 */
package com.tallevel.grdroid.infostats

import com.tallevel.grdroid.log.Log

class InfoStatsPersonalize {
    fun sendClickHit(method: String?, url: String?) {
        Log.d(TAG, "sendClickHit() not sent: $url")
    }

    fun sendHitImpresion(method: String?, url: String?) {
        Log.d(TAG, "sendHitImpresion() not sent: $url")
    }

    private companion object {
        const val TAG = "InfoStatsPersonalize"
    }
}
