/*
 * Stand-in for the maker's grdroid library (not published): network state from the system's
 * ConnectivityManager. initOnlineValidator registers a callback that keeps the last known state.
 */
package com.tallevel.grdroid.utilerias

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/**
 * isOnline prefers the active network's connected flag and falls back to the last state the
 * callback recorded, false before any; isConnectedWifi checks capabilities first, then the network
 * info.
 */
object Connectivity {
    @Volatile
    private var online: Boolean? = null

    private fun manager(ctx: Context): ConnectivityManager? =
        ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    @Suppress("DEPRECATION")
    @JvmStatic
    fun isOnline(ctx: Context): Boolean {
        val cm = manager(ctx) ?: return online ?: false
        return cm.activeNetworkInfo?.isConnected ?: (online ?: false)
    }

    @Suppress("DEPRECATION")
    @JvmStatic
    fun isConnectedWifi(ctx: Context): Boolean {
        val cm = manager(ctx) ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork)
        if (caps != null) return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
        val info = cm.activeNetworkInfo
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }

    /** Follows the default network from now on. */
    @JvmStatic
    fun initOnlineValidator(app: Application) {
        val cm = manager(app) ?: return
        try {
            cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) { online = true }
                override fun onLost(network: Network) { online = false }
            })
        } catch (e: Exception) {
            com.tallevel.grdroid.log.Log.w("Connectivity", "initOnlineValidator() ${e.message}")
        }
    }
}
