/*
 * The Compose theme of the audio screens: Material 3 with the app's colours, dark when the system
 * is dark.
 */
package com.tallevel.noticiasplay.playlists.presentation.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.tallevel.noticiasplay.R

@Composable
fun NoticiasTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val primary = colorResource(R.color.colorPrimary)
    val secondary = colorResource(R.color.colorAccent)
    val colorScheme = if (darkTheme) {
        darkColorScheme(primary = primary, secondary = secondary)
    } else {
        lightColorScheme(primary = primary, secondary = secondary)
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}
