/*
 * Supplies a slider track slot that draws the Material track from the live slider state, 10 dp
 * tall, with square inner corners and no gap beside the thumb.
 */
package com.tallevel.noticiasplay.core.presentation.components

import androidx.compose.foundation.layout.height
import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AudioPlayerTrack(
    private val sliderColors: SliderColors,
) : @Composable (SliderState) -> Unit {
    @Composable
    override fun invoke(sliderState: SliderState) {
        // A null drawStopIndicator draws no end marker, a zero thumbTrackGapSize makes the active
        // part run straight up to the thumb, and ticks are drawn by AudioPlayerTrackTick.
        SliderDefaults.Track(
            sliderState = sliderState,
            modifier = Modifier.height(10.dp),
            enabled = true,
            colors = sliderColors,
            drawStopIndicator = null,
            drawTick = AudioPlayerTrackTick,
            thumbTrackGapSize = 0.dp,
            trackInsideCornerSize = 0.dp,
        )
    }
}
