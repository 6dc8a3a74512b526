/*
 * Stand-in for the maker's grdroid library (not published): the Infostats settings. The URL is
 * kept, though no hit is sent in this build.
 */
package com.tallevel.grdroid.infostats

import android.content.Context

object InfoStatsVariables {
    var urlInfoStats3: String? = null
        private set

    @JvmStatic
    fun setUrlInfoStats3(ctx: Context, url: String?) {
        urlInfoStats3 = url
    }
}
