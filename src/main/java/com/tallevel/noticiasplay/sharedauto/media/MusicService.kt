/*
 * Stand-in for the Android Auto media service: only what the app calls. It keeps the reader's
 * subscription status, which the running service gets at once and which is saved for the next
 * start otherwise.
 */
package com.tallevel.noticiasplay.sharedauto.media

import android.content.Context
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

class MusicService : MediaSessionService() {

    private var authStatus: Int = 0

    override fun onCreate() {
        super.onCreate()
        authStatus = loadAuthStatus(this)
        instance = this
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = null

    fun updateAuthStatus(status: Int) {
        authStatus = status
        saveAuthStatus(this, status)
    }

    override fun onDestroy() {
        instance = null
        super.onDestroy()
    }

    companion object {
        private const val PREFS = "music_service"
        private const val KEY_AUTH_STATUS = "authStatus"

        var instance: MusicService? = null

        fun saveAuthStatus(context: Context, status: Int) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt(KEY_AUTH_STATUS, status).apply()
        }

        fun loadAuthStatus(context: Context): Int =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_AUTH_STATUS, 0)
    }
}
