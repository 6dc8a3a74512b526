/*
 * Playback service of the playlist: the session has the id "PlaylistSession" and opens
 * PlaylistActivity.
 */
package com.tallevel.noticiasplay.playlists.services

import android.app.Activity
import com.tallevel.noticiasplay.playlists.PlaylistActivity
import com.tallevel.noticiasplay.services.BackgroundPlaybackService

class PlaylistPlaybackService : BackgroundPlaybackService() {

    override var currentActivity: Class<out Activity> = PlaylistActivity::class.java
    override var sessionId: String = "PlaylistSession"
}
