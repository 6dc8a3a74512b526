/*
 * Stand-in for the maker's grdroid library (not published): its logger, passing every message to
 * android.util.Log. A null message is logged as "null".
 */
package com.tallevel.grdroid.log

object Log {
    fun d(tag: String?, msg: String?) { android.util.Log.d(tag, msg.toString()) }
    fun i(tag: String?, msg: String?) { android.util.Log.i(tag, msg.toString()) }
    fun w(tag: String?, msg: String?) { android.util.Log.w(tag, msg.toString()) }
    fun e(tag: String?, msg: String?) { android.util.Log.e(tag, msg.toString()) }
}
