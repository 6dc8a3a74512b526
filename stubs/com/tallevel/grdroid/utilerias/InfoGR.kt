/*
 * Stand-in for the maker's grdroid library (not published): the app's user agent, made from its
 * package name and version and the device's model and Android release.
 */
package com.tallevel.grdroid.utilerias

import android.content.Context
import android.os.Build

object InfoGR {
    @JvmStatic
    fun getUserAgent(ctx: Context): String {
        val version = try {
            ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: "0"
        } catch (e: Exception) {
            "0"
        }
        return "${ctx.packageName}/$version (Linux; Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
    }
}
