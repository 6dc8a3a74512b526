/*
 * Draws the 32 dp forward control icon, the counterpart of the backward icon, choosing its glyph
 * from the mode flag.
 */
package com.tallevel.noticiasplay.core.presentation.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.R

internal class AudioPlayerForwardIcon(
    private val isInRadio: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // With isInRadio true the ic_forward_five vector is shown, otherwise
        // ic_skip_next_audio_player; no tint is passed, so the colour comes from the surrounding
        // LocalContentColor.
        Icon(
            imageVector = if (isInRadio)
                ImageVector.vectorResource(R.drawable.ic_forward_five)
            else
                ImageVector.vectorResource(R.drawable.ic_skip_next_audio_player),
            contentDescription = null,
            modifier = Modifier.size(32.dp)
        )
    }
}
