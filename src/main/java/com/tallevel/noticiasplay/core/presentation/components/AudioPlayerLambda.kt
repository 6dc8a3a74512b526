/*
 * Wraps every argument of one AudioPlayer call in an object that can be passed wherever a
 * composable lambda with no parameters is expected. The constructor captures the values once, and
 * each invoke renders AudioPlayer from those same values, so new player state needs a new
 * instance. Callbacks are only held and handed on, never called here.
 */
package com.tallevel.noticiasplay.core.presentation.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

// Recomposes the audio player with the arguments it was last called with.
class AudioPlayerLambda(
    private val modifier: Modifier,
    private val container: Int,
    private val isPlaying: Boolean,
    private val playableElement: Boolean,
    private val canPlay: Boolean,
    private val isBuffering: Boolean,
    private val totalAudioDuration: Boolean,
    private val label: String,
    private val playbackSpeed: Int,
    private val currentPosition: Int,
    private val totalDuration: Float,
    private val min: Int?,
    private val max: Int?,
    private val onBackClick: () -> Unit,
    private val onPlayPauseToggle: () -> Unit,
    private val onNextClick: () -> Unit,
    private val onCloseClick: () -> Unit,
    private val onSpeedChange: (Float) -> Unit,
    private val onSeekChange: () -> Unit,
    private val onSeekFinish: () -> Unit,
    private val onListClick: () -> Unit,
    private val contentColor: Color?,
    private val containerColor: Color?,
    private val isInRadio: Boolean,
    private val isLoading: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Arguments are passed by position, so this list must keep the same order as AudioPlayer's
        // parameters; swapping two values of the same type, such as min and max or two of the
        // Boolean flags, would still compile.
        AudioPlayer(
            modifier,
            container,
            isPlaying,
            playableElement,
            canPlay,
            isBuffering,
            totalAudioDuration,
            label,
            playbackSpeed,
            currentPosition,
            totalDuration,
            min,
            max,
            onBackClick,
            onPlayPauseToggle,
            onNextClick,
            onCloseClick,
            onSpeedChange,
            onSeekChange,
            onSeekFinish,
            onListClick,
            contentColor,
            containerColor,
            isInRadio,
            isLoading,
        )
    }
}
