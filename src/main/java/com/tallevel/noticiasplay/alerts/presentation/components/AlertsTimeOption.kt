/*
 * Lays out one tappable row: a label that takes the spare width and, at the end, the time string
 * in the accent colour. The time is shown exactly as passed, and a tap calls onClick with nothing
 * else.
 */
package com.tallevel.noticiasplay.alerts.presentation.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.R

/** A label with the chosen time at the end; a tap asks for the time picker. */
@Composable
fun AlertsTimeOption(option: String, time: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // clickable comes before padding, so the 8dp padding lies inside the tap area and the whole
    // padded row responds.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the label the width left after the time has been measured, which pushes
        // the time to the end. A long label wraps instead of squeezing the time.
        Text(
            text = option,
            modifier = Modifier.weight(1f),
            color = colorResource(R.color.txt_primary_light),
            style = MaterialTheme.typography.bodyLarge
        )
        Text(text = time, color = colorResource(R.color.colorAccent), style = MaterialTheme.typography.bodyLarge)
    }
}
