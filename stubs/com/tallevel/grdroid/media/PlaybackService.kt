/*
 * Stand-in for the maker's grdroid library (not published): a Media3 session service that plays
 * one Audio (from a push notification) with ExoPlayer; getIntent makes the intent that starts it.
 */
package com.tallevel.grdroid.media

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

/**
 * Keeps one ExoPlayer-backed session for all controllers; each start whose Audio has a url
 * replaces the player's item and prepares it, playing unless the play extra is false, and
 * onDestroy releases the player before the session.
 */
class PlaybackService : MediaSessionService() {
    private var mediaSession: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        val player = ExoPlayer.Builder(this).build()
        mediaSession = MediaSession.Builder(this, player).setId("GRPlaybackSession").build()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val audio = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent?.getParcelableExtra(EXTRA_AUDIO, Audio::class.java)
        else @Suppress("DEPRECATION") intent?.getParcelableExtra<Audio>(EXTRA_AUDIO)
        val player = mediaSession?.player
        if (audio?.url != null && player != null) {
            player.setMediaItem(
                MediaItem.Builder().setMediaId(audio.id ?: audio.url).setUri(audio.url)
                    .setMediaMetadata(MediaMetadata.Builder().setTitle(audio.titulo).build()).build()
            )
            player.prepare()
            player.playWhenReady = intent?.getBooleanExtra(EXTRA_PLAY, true) ?: true
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    override fun onDestroy() {
        mediaSession?.run {
            player.release()
            release()
        }
        mediaSession = null
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_AUDIO = "audio"
        private const val EXTRA_PLAY = "play"

        @JvmStatic
        fun getIntent(ctx: Context, audio: Audio, play: Boolean): Intent =
            Intent(ctx, PlaybackService::class.java).putExtra(EXTRA_AUDIO, audio).putExtra(EXTRA_PLAY, play)
    }
}
