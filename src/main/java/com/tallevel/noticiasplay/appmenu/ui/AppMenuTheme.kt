/*
 * Wraps content in a Material 3 theme and picks a dark or light scheme from the darkTheme flag,
 * which defaults to the system setting. Only primary is overridden, with colorPrimary in both
 * schemes, so every other color uses the Material defaults.
 */
package com.tallevel.noticiasplay.appmenu.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.tallevel.noticiasplay.R

@Composable
fun AppMenuTheme(
	darkTheme: Boolean = isSystemInDarkTheme(),
	content: @Composable () -> Unit
) {
	val colorScheme = if (darkTheme) {
		darkColorScheme(
			primary = colorResource(id = R.color.colorPrimary)
		)
	} else {
		lightColorScheme(
			primary = colorResource(id = R.color.colorPrimary)
		)
	}

	MaterialTheme(
		colorScheme = colorScheme,
		content = content
	)
}
