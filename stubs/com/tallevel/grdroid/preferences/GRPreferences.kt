/*
 * Stand-in for the maker's grdroid library (not published): integer properties kept in the app's
 * SharedPreferences file "grdroid_prefs". A missing key reads as 0.
 */
package com.tallevel.grdroid.preferences

import android.content.Context

object GRPreferences {
    private const val FILE = "grdroid_prefs"

    fun getIntProperty(ctx: Context, key: String): Int =
        ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE).getInt(key, 0)

    fun setIntProperty(ctx: Context, key: String, value: Int) {
        ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putInt(key, value).apply()
    }

    internal fun getStringProperty(ctx: Context, key: String): String? =
        ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, null)

    internal fun setStringProperty(ctx: Context, key: String, value: String?) {
        ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}
