/*
 * Base for services that keep a Media3 player inside a MediaSession so playback can continue
 * outside an activity. Subclasses supply the session id and the activity that the session
 * launches. onCreate builds the player and the session from these values, and onGetSession hands
 * that single session to every controller. onTaskRemoved pauses playback and stops the service,
 * while onDestroy releases the player and the session and then clears the reference.
 */
package com.tallevel.noticiasplay.services

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent

import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

abstract class BackgroundPlaybackService : MediaSessionService() {

    /**
     * onCreate reads both values, so subclasses must set them before it runs, for example through
     * property initializers.
     */
    abstract var currentActivity: Class<out Activity>
    abstract var sessionId: String
    private var mediaSession: MediaSession? = null

    @OptIn(UnstableApi::class)
    override fun onCreate() {
        super.onCreate()
        mediaSession = MediaSession.Builder(
            this,
            ExoPlayer.Builder(this).build()
        )
            .setId(sessionId)
            .setSessionActivity(
                PendingIntent.getActivity(
                    this,
                    0,
                    Intent(this, currentActivity).apply {
                        // NEW_TASK is needed to start an activity from a service context.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    },
                    PendingIntent.FLAG_IMMUTABLE
                )
            ).build()
        setListener(MediaSessionServiceListener())
    }

    @UnstableApi
    private inner class MediaSessionServiceListener : MediaSessionService.Listener {
        override fun onForegroundServiceStartNotAllowedException() {
            super.onForegroundServiceStartNotAllowedException()
        }
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? =
        mediaSession

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        mediaSession?.player!!.run {
            if (playWhenReady) pause()
        }
        stopSelf()
    }

    @OptIn(UnstableApi::class)
    override fun onDestroy() {
        mediaSession?.run {
            player.release()
            release()
            mediaSession = null
        }
        super.onDestroy()
    }
}
