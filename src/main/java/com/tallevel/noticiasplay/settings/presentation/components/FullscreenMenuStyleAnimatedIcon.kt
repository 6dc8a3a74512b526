/*
 * Draws a tappable option for the full menu style, with a phone drawing that reflects selected
 * above a centred white "Menú completo" label. The whole column sends taps to onStyleClick.
 */
package com.tallevel.noticiasplay.settings.presentation.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview

@Composable
fun FullscreenMenuStyleAnimatedIcon(
	modifier: Modifier = Modifier,
	selected: Boolean = false,
	onStyleClick: () -> Unit = {}
) {
	Column(
		modifier = modifier.clickable(
			onClick = { onStyleClick() }
		),
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start
	) {
		// An empty lambda is passed to Phone, so taps act only through the column's clickable.
		Phone(selected) { }
		Text(
			modifier = Modifier.fillMaxWidth(),
			text = "Menú completo",
			color = Color.White,
			textAlign = TextAlign.Center
		)
	}
}

@Preview
@Composable
fun FullscreenMenuStyleAnimatedIconPreview() {
	// Shows the unselected look, with the default no-op click handler.
	FullscreenMenuStyleAnimatedIcon(selected = false)
}
