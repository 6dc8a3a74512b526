package com.tallevel.noticiasplay.playlists.utils

import android.content.Context
import com.tallevel.grdroid.utilerias.Connectivity

/** Whether the device has a network at the moment it is asked. */
sealed class NetworkConnectionState {
    data object Available : NetworkConnectionState()
    data object Unavailable : NetworkConnectionState()
}

fun getCurrentConnectivityState(context: Context): NetworkConnectionState =
    if (Connectivity.isOnline(context)) NetworkConnectionState.Available
    else NetworkConnectionState.Unavailable
