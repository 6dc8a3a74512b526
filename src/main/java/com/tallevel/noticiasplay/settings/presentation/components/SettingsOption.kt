/*
 * A full-width settings row that runs onClick when tapped anywhere in it, with a primary-color
 * title and an optional smaller secondary-color subtitle.
 */
package com.tallevel.noticiasplay.settings.presentation.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.R

/** A tappable settings row: a title and, when given, a smaller subtitle below it. */
@Composable
fun SettingsOption(title: String, onClick: () -> Unit, subtitle: String? = null, modifier: Modifier = Modifier) {
    // clickable comes before padding, so the 12dp padding lies inside the touch area and taps on
    // it also count.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(12.dp)
    ) {
        Text(text = title, color = colorResource(R.color.txt_primary_light), style = MaterialTheme.typography.bodyLarge)
        // Only null drops the second line; an empty subtitle string still adds an empty Text below
        // the title.
        if (subtitle != null) {
            Text(text = subtitle, color = colorResource(R.color.txt_secondary_light), style = MaterialTheme.typography.bodySmall)
        }
    }
}
