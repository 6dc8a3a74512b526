/*
 * Stand-in for the maker's grdroid library (not published): Infostats hits. Analytics are not
 * rebuilt: the hit is only logged and goes nowhere.
 */
package com.tallevel.grdroid.infostats

import android.content.Context
import com.tallevel.grdroid.log.Log

object InfoStats3 {
    @JvmStatic
    fun sendInfoStat(ctx: Context?, hit: String?, module: String?, idfp: String?, libre: Boolean, extra: String?) {
        Log.d("InfoStats3", "sendInfoStat() not sent: $hit $module")
    }
}
