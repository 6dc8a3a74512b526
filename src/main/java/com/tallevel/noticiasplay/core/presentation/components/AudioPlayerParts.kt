/*
 * The named pieces AudioPlayer draws with: the close, list, previous, next and play/pause icons,
 * the speed label, the slider thumb and track, and a preview with sample values.
 */
package com.tallevel.noticiasplay.core.presentation.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SliderState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.R

/**
 * A null contentColor falls back to the theme's secondary colour, the same rule as ListIcon and
 * PlaybackSpeedLabel. The icon has no content description of its own.
 */
@Composable
internal fun CloseIcon(contentColor: Color?) {
    Icon(
        painter = painterResource(id = R.drawable.ic_close),
        contentDescription = null,
        tint = contentColor ?: MaterialTheme.colorScheme.secondary
    )
}

/**
 * The queue icon, tinted by the same fallback as CloseIcon.
 */
@Composable
internal fun ListIcon(contentColor: Color?) {
    Icon(
        painter = painterResource(id = R.drawable.ic_view_list),
        contentDescription = null,
        tint = contentColor ?: MaterialTheme.colorScheme.secondary
    )
}

// In the radio the side buttons jump five seconds; elsewhere they skip to the previous/next note.
@Composable
internal fun PreviousIcon(isInRadio: Boolean) {
    // Both side icons are 32 dp and, unlike the close and list icons, keep Icon's default tint,
    // the current content colour.
    Icon(
        painter = if (isInRadio)
            painterResource(R.drawable.ic_backward_five)
        else
            painterResource(R.drawable.ic_skip_previous),
        contentDescription = null,
        modifier = Modifier.size(32.dp)
    )
}

@Composable
internal fun NextIcon(isInRadio: Boolean) {
    // isInRadio picks the five-second forward icon; otherwise the skip-next icon is used.
    Icon(
        painter = if (isInRadio)
            painterResource(R.drawable.ic_forward_five)
        else
            painterResource(R.drawable.ic_skip_next_audio_player),
        contentDescription = null,
        modifier = Modifier.size(32.dp)
    )
}

@Composable
internal fun PlayPauseIcon(isPlaying: Boolean) {
    // isPlaying true shows the pause icon and false the play icon, both at 32 dp.
    Icon(
        painter = if (isPlaying)
            painterResource(id = R.drawable.ic_pause)
        else
            painterResource(id = R.drawable.ic_play),
        contentDescription = null,
        modifier = Modifier.size(32.dp)
    )
}

@Composable
internal fun RowScope.PlaybackSpeedLabel(playbackSpeed: Float, contentColor: Color?) {
    // The float is printed as Kotlin formats it, followed by " x": 1f gives "1.0 x" and 1.5f gives
    // "1.5 x". Being a RowScope extension, it can only be placed inside a Row.
    Text(
        text = "${playbackSpeed} x",
        color = contentColor ?: MaterialTheme.colorScheme.secondary,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Start,
        maxLines = 1,
        style = MaterialTheme.typography.bodyMedium
    )
}

@Composable
internal fun SliderThumb(interactionSource: MutableInteractionSource, colors: SliderColors) {
    // An 18 dp thumb that is always enabled. The interaction source is passed through so the thumb
    // follows the press and drag state of the slider that owns it.
    SliderDefaults.Thumb(
        interactionSource = interactionSource,
        colors = colors,
        enabled = true,
        thumbSize = DpSize(18.dp, 18.dp),
    )
}

// 10 dp tall, square inside corners, no gap beside the thumb and no stop indicator.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SliderTrack(colors: SliderColors, sliderState: SliderState) {
    // Always enabled, so only the enabled colours of colors are used.
    SliderDefaults.Track(
        sliderState = sliderState,
        modifier = Modifier.height(10.dp),
        enabled = true,
        colors = colors,
        drawStopIndicator = null,
        thumbTrackGapSize = 0.dp,
        trackInsideCornerSize = 0.dp,
    )
}

/**
 * Sample values for a preview: playing, progress 60 of duration 180, speed 1, queue position 1 of
 * 3, and every callback a no-op.
 */
@Composable
internal fun AudioPlayerPreviewContent() {
    AudioPlayer(
        isPlaying = true,
        isPreviousEnabled = true,
        isNextEnabled = true,
        title = "Nota de ejemplo",
        duration = 180,
        progress = 60,
        playbackSpeed = 1f,
        queuePosition = 1,
        queueLength = 3,
        onPause = {},
        onResume = {},
        onPlayNext = {},
        onPlayPrevious = {},
        onSeekTo = {},
        onChangePlaybackSpeed = {},
        onOpenList = {},
        onClosePlayer = {},
    )
}
