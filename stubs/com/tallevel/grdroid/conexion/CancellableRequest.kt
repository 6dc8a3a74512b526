/*
 * Stand-in for the maker's grdroid library (not published): a running request that may be
 * cancelled; once cancelled, its listener is not called.
 */
package com.tallevel.grdroid.conexion

import okhttp3.Call

class CancellableRequest internal constructor() {
    @Volatile
    internal var call: Call? = null

    @Volatile
    var isCancelled = false
        private set

    fun cancel() {
        isCancelled = true
        call?.cancel()
    }
}
