/*
 * Supplies a slider thumb slot: the slider calls it with its state, and it draws the Material
 * thumb at a fixed 18 by 18 dp using the interaction source and colours given at construction.
 */
package com.tallevel.noticiasplay.core.presentation.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

internal class AudioPlayerThumb(
    private val interactionSource: MutableInteractionSource,
    private val sliderColors: SliderColors,
) : @Composable (SliderState) -> Unit {
    @Composable
    override fun invoke(sliderState: SliderState) {
        // Passing the slider's own interaction source lets the thumb react to presses and drags on
        // the slider; enabled is always true here.
        SliderDefaults.Thumb(
            interactionSource = interactionSource,
            colors = sliderColors,
            enabled = true,
            thumbSize = DpSize(18.dp, 18.dp),
        )
    }
}
