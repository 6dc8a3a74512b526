/*
 * Draws the bottom audio player card: a scrolling title, an elapsed/total time row with a seek
 * slider, and transport controls. AudioPlayer holds no playback state of its own except the slider
 * position; the caller supplies progress, duration and flags, and every user action goes back out
 * through a callback. A LaunchedEffect copies each new progress into the slider, while a drag is
 * reported through onSeekTo only when it ends. Time labels go through getDurationFormatted and
 * then formatDuration, which read the integers as seconds. The card's shape, border and trailing
 * controls change with the window width class and with isInDetail and isInRadio.
 */
package com.tallevel.noticiasplay.core.presentation.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.playlists.presentation.theme.NoticiasTheme
import java.util.Locale
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.ExperimentalTime
import kotlin.time.toDuration

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AudioPlayer(
    modifier: Modifier = Modifier,
    windowWidthSizeClass: WindowWidthSizeClass = WindowWidthSizeClass.Compact,
    hideSpacer: Boolean = true,
    isPlaying: Boolean,
    isPreviousEnabled: Boolean,
    isNextEnabled: Boolean,
    isPlayEnabled: Boolean = true,
    title: String,
    duration: Int,
    progress: Int,
    playbackSpeed: Float,
    queuePosition: Int? = null,
    queueLength: Int? = null,
    onPause: () -> Unit,
    onResume: () -> Unit,
    onPlayNext: () -> Unit,
    onPlayPrevious: () -> Unit,
    onSeekTo: (Float) -> Unit,
    onChangePlaybackSpeed: () -> Unit,
    onOpenList: () -> Unit,
    onClosePlayer: () -> Unit,
    containerColor: Color? = null,
    contentColor: Color? = null,
    isInDetail: Boolean = false,
    isInRadio: Boolean = false,
) {

    // Remembered once, so the initial value comes from the first progress. Later progress arrives
    // through the LaunchedEffect, and drags write here directly, so the thumb moves without
    // waiting for playback.
    val sliderPosition = remember { mutableFloatStateOf(progress.toFloat()) }
    val isDragging = remember { mutableStateOf(false) }
    // A single instance is kept across recompositions and handed to every SliderThumb call.
    val source = remember { MutableInteractionSource() }
    val isExpanded = windowWidthSizeClass == WindowWidthSizeClass.Expanded

    // One color set is shared by the slider, its thumb and its track. Both tick colors are
    // transparent, so no tick marks are drawn.
    val colors = SliderDefaults.colors(
        thumbColor = colorResource(R.color.audio_player_content),
        activeTrackColor = colorResource(R.color.playlist_blue),
        activeTickColor = Color.Transparent,
        inactiveTrackColor = Color.Gray,
        inactiveTickColor = Color.Transparent
    )

    // Keeps the slider in sync with the playback progress
    LaunchedEffect(progress) {
        // This runs again on every new progress value and replaces the slider position, unless
        // a drag is still in progress.
        if (!isDragging.value) {
            sliderPosition.floatValue = progress.toFloat()
        }
    }

    Row {
        // The leading spacer appears only when hideSpacer is false and the window is Expanded.
        // Against the card's weight of 6 it takes 4/10 of the row, so the card fills the right
        // 60%. In every other case the card is the only weighted child and fills the row.
        if (!hideSpacer) {
            if (isExpanded) {
                Spacer(Modifier.weight(4f))
            }
        }

        // The weight is chained onto the caller's modifier, so any size the caller sets still
        // combines with this row weight.
        Card(
            modifier = modifier.weight(6f),
            shape = if (!isExpanded) {
                RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
            } else {
                RoundedCornerShape(0.dp)
            },
            colors = CardDefaults.cardColors(
                containerColor = containerColor ?: MaterialTheme.colorScheme.tertiary,
                contentColor = contentColor ?: MaterialTheme.colorScheme.secondary
            ),
            elevation = if (!isExpanded) {
                CardDefaults.cardElevation(defaultElevation = 12.dp)
            } else {
                CardDefaults.cardElevation(defaultElevation = 0.dp)
            },
            border = if (isExpanded) {
                BorderStroke(
                    width = 0.4.dp,
                    color = (MaterialTheme.colorScheme.secondary)
                )
            } else {
                BorderStroke(width = 0.dp, color = Color.Transparent)
            }
        ) {

            // navigationBarsPadding keeps the controls above the system navigation bar. The
            // background repeats the card's container color so the padded area matches it.
            Column(
                modifier = Modifier
                    .background(containerColor ?: MaterialTheme.colorScheme.tertiary)
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(top = 8.dp)
                    .navigationBarsPadding(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The offsets shift drawing only, not measured size. The title is pushed down
                    // 10dp and the close button up 10dp, which tightens this row visually against
                    // the slider row.
                    MarqueeText(
                        text = title,
                        modifier = Modifier
                            .offset(y = 10.dp)
                            .weight(8f),
                        color = contentColor
                    )
                    if (isInDetail) {
                        IconButton(
                            onClick = onClosePlayer,
                            modifier = Modifier
                                .width(56.dp)
                                .weight(1f)
                                .offset(
                                    x = 10.dp,
                                    y = (-10).dp
                                )
                        ) {
                            CloseIcon(
                                contentColor = contentColor,
                            )
                        }
                    }
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The elapsed label reads progress, not sliderPosition, so during a drag it
                    // keeps showing the playback time rather than the drag target.
                    Text(
                        text = getDurationFormatted(progress),
                        modifier = Modifier.padding(end = 2.dp),
                        color = Color.Gray,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // The value range runs from 0 to duration, in the same seconds unit as
                    // progress. With a duration of 0 the range collapses to 0..0. onSeekTo
                    // receives the float position once, when the drag or tap finishes.
                    Slider(
                        value = sliderPosition.floatValue,
                        onValueChange = {
                            isDragging.value = true
                            sliderPosition.floatValue = it
                        },
                        modifier = Modifier.weight(1f),
                        onValueChangeFinished = {
                            isDragging.value = false
                            onSeekTo(sliderPosition.floatValue)
                        },
                        colors = colors,
                        thumb = {
                            SliderThumb(source, colors)
                        },
                        track = {
                            SliderTrack(colors, it)
                        },
                        valueRange = 0f..duration.toFloat(),
                    )
                    Text(
                        text = getDurationFormatted(duration),
                        modifier = Modifier.padding(start = 2.dp),
                        color = Color.Gray,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }

                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .offset(y = (-10).dp)
                ) {
                    TextButton(
                        onClick = onChangePlaybackSpeed,
                        modifier = Modifier.width(56.dp)
                    ) {
                        PlaybackSpeedLabel(playbackSpeed, contentColor)
                    }

                    Spacer(Modifier.weight(1f))

                    IconButton(
                        onClick = onPlayPrevious,
                        enabled = isPreviousEnabled,
                        modifier = Modifier.padding(horizontal = 8.dp)
                    ) {
                        PreviousIcon(isInRadio)
                    }
                    // A single button toggles playback: it calls onResume while not playing and
                    // onPause while playing.
                    IconButton(
                        onClick = if (!isPlaying) onResume else onPause,
                        enabled = isPlayEnabled,
                        modifier = Modifier.padding(horizontal = 36.dp)
                    ) {
                        PlayPauseIcon(isPlaying)
                    }
                    IconButton(
                        onClick = onPlayNext,
                        enabled = isNextEnabled,
                        modifier = Modifier.padding(horizontal = 8.dp)
                    ) {
                        NextIcon(isInRadio)
                    }

                    Spacer(Modifier.weight(1f))

                    // Every branch of the right slot is 56dp wide, the same as the speed button on
                    // the left. This keeps the previous, play and next buttons centered between
                    // the two weighted spacers.
                    if (isInDetail) {
                        IconButton(
                            onClick = onOpenList,
                            modifier = Modifier
                                .width(56.dp)
                        ) {
                            ListIcon(
                                contentColor = contentColor,
                            )
                        }
                    } else {
                        if (!isInRadio) {
                            // Outside detail and radio the slot shows the queue position. For
                            // example, position 3 and length 10 show "3 de 10".
                            Text(
                                text = "$queuePosition de ${queueLength}",
                                modifier = Modifier
                                    .width(56.dp),
                                fontWeight = FontWeight.Medium,
                                textAlign = TextAlign.End,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        } else {
                            Spacer(
                                modifier = Modifier
                                    .width(56.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun MarqueeText(text: String, modifier: Modifier = Modifier, color: Color? = null) {
    // Locale.ROOT makes the uppercasing independent of the device language, so locale-specific
    // case rules (such as the Turkish dotted i) do not change the title.
    val upperText = text.uppercase(Locale.ROOT)
    // With maxLines = 1, basicMarquee scrolls the title at 40dp per second whenever it is wider
    // than the space available.
    Text(
        text = upperText,
        modifier = modifier
            .padding(bottom = 8.dp)
            .padding(horizontal = 8.dp)
            .basicMarquee(velocity = 40.dp),
        color = color ?: MaterialTheme.colorScheme.secondary,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        style = MaterialTheme.typography.bodyLarge
    )
}

/**
 * The integer is taken as seconds. For example, 125 becomes 2 minutes 5 seconds and is shown as
 * "2:05".
 */
@OptIn(ExperimentalTime::class)
fun getDurationFormatted(duration: Int): String = formatDuration(duration.toDuration(DurationUnit.SECONDS))

@OptIn(ExperimentalTime::class)
fun formatDuration(duration: Duration): String {
    // Minutes are not capped at an hour. For example, 3725 seconds gives 62 minutes and 5 seconds,
    // shown as "62:05" with no hours field.
    val minutes = duration.inWholeMinutes
    val seconds = duration.inWholeSeconds % 60
    // %02d zero-pads the seconds, so 7 seconds shows as "0:07". Locale.ROOT keeps the digits ASCII
    // whatever the device locale.
    return java.lang.String.format(Locale.ROOT, "%d:%02d", minutes, seconds)
}

/**
 * The preview is wrapped in NoticiasTheme so the player's MaterialTheme color and typography
 * lookups resolve against the app theme.
 */
@Preview
@Composable
fun AudioPlayerPreview() {
    NoticiasTheme {
        AudioPlayerPreviewContent()
    }
}
