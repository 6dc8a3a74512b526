/*
 * Draws the 32 dp backward control icon, choosing its glyph from the mode flag.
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

internal class AudioPlayerBackIcon(
    private val isInRadio: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // With isInRadio true the ic_backward_five vector is shown, otherwise ic_skip_previous; no
        // tint is passed, so the icon takes the surrounding LocalContentColor instead of the theme
        // fallback used by the close and list icons.
        Icon(
            imageVector =
            if (isInRadio)
                ImageVector.vectorResource(R.drawable.ic_backward_five)
            else
                ImageVector.vectorResource(R.drawable.ic_skip_previous),
            contentDescription = null,
            modifier = Modifier.size(32.dp)
        )
    }
}
