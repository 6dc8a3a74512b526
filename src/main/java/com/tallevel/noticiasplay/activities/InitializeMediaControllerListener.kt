package com.tallevel.noticiasplay.activities

import androidx.media3.common.MediaItem
import androidx.media3.common.Player

/**
 * Mirrors the article audio player's events into DetailActivity's view model, so the player UI
 * follows the real player: the item's title, length and art once ready, the playing flag and the
 * queue position.
 */
class InitializeMediaControllerListener(private val activity: DetailActivity) : Player.Listener {

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            val controller = activity.mediaController ?: return
            val metadata = controller.mediaMetadata
            activity.viewModel.updateCurrentMediaItem(
                metadata.title?.toString() ?: "",
                activity.millisecondsToSeconds(controller.duration),
                metadata.artworkUri?.toString() ?: ""
            )
            activity.startUpdatingSliderPosition()
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        activity.viewModel.setIsPlayingTo(isPlaying)
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        activity.viewModel.updatePlayIndex(activity.mediaController?.currentMediaItemIndex ?: 0)
    }
}
