/*
 * Draws the close glyph as a composable slot, tinted with an optional caller colour; it carries no
 * click handling of its own.
 */
package com.tallevel.noticiasplay.core.presentation.components

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.tallevel.noticiasplay.R

internal class AudioPlayerCloseIcon(
    private val contentColor: Color?,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A null contentColor falls back to the theme's secondary colour, read at composition
        // time, and a null description marks the icon as decorative for accessibility.
        Icon(
            painter = painterResource(id = R.drawable.ic_close),
            contentDescription = null,
            tint = contentColor ?: MaterialTheme.colorScheme.secondary
        )
    }
}
