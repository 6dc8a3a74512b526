/*
 * Renders the playback speed as a single bold line of text, for use as row-scoped content inside a
 * Row.
 */
package com.tallevel.noticiasplay.core.presentation.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

internal class AudioPlayerSpeedText(
    private val playbackSpeed: Float,
    private val contentColor: Color?,
) : @Composable RowScope.() -> Unit {
    /**
     * When a class implements this receiver function type, the RowScope receiver arrives as an
     * ordinary parameter.
     */
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The Float prints with Kotlin's default formatting, so 1.5f shows as "1.5 x" and 1f as
        // "1.0 x"; a null contentColor falls back to the theme's secondary colour.
        Text(
            text = "${playbackSpeed} x",
            modifier = Modifier,
            color = contentColor ?: MaterialTheme.colorScheme.secondary,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Start,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
