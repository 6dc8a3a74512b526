/*
 * Draws the 32 dp icon that shows the current playback state.
 */
package com.tallevel.noticiasplay.core.presentation.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.R

internal class AudioPlayerPlayPauseIcon(
    private val isPlaying: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {

        // The pause glyph shows while isPlaying is true and the play glyph otherwise; no tint is
        // passed, so the colour comes from the surrounding LocalContentColor.
        Icon(
            painter =
            if (isPlaying)
                painterResource(id = R.drawable.ic_pause)
            else
                painterResource(id = R.drawable.ic_play),
            contentDescription = null,
            modifier = Modifier.size(32.dp)
        )
    }

}
