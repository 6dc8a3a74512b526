/*
 * Shows one row for an on/off option: a label, then a CoreSwitch, both centred vertically, with
 * 8dp horizontal padding.
 */
package com.tallevel.noticiasplay.alerts.presentation.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.core.presentation.components.CoreSwitch

/** A label with a switch at the end of the row; the switch only reports the new value. */
@Composable
fun AlertsToggleOption(
    option: String,
    toggled: Boolean,
    onToggled: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    Row(modifier = modifier.padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the label all width left after the switch, so the switch sits at the
        // row's end.
        Text(
            text = option,
            modifier = Modifier.weight(1f),
            color = colorResource(R.color.txt_primary_light),
            style = MaterialTheme.typography.bodyLarge
        )
        // toggled and onToggled go straight to CoreSwitch. The row keeps no state, so it changes
        // only when the caller passes a new toggled.
        CoreSwitch(checked = toggled, onCheckedChange = onToggled)
    }
}
