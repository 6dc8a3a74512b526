/*
 * A rounded card row holding a title and a CoreSwitch. The switch only shows the caller's
 * isToggled, and a change reports back through onToggle without changing anything itself.
 */
package com.tallevel.noticiasplay.settings.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.core.presentation.components.CoreSwitch

/** A card row with a title and a switch; the switch shows isToggled and only reports the tap. */
@Composable
fun SettingsToggleOption(
    title: String,
    isToggled: Boolean,
    onToggle: () -> Unit,
    isEnabled: Boolean = true,
    modifier: Modifier = Modifier
) {
    // clip comes before background, so the card color follows the 8dp rounded corners. The padding
    // comes after, so it sits inside the colored card.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(colorResource(R.color.bkg_card_dark))
            .padding(horizontal = 12.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the title all the width the switch doesn't need, which pushes the
        // switch to the right edge.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = colorResource(R.color.txt_primary_light),
            style = MaterialTheme.typography.bodyLarge
        )
        // The new checked value from CoreSwitch is dropped, and onToggle takes no argument, so the
        // caller must flip its own state. isEnabled = false is passed on as enabled = false.
        CoreSwitch(checked = isToggled, onCheckedChange = { onToggle() }, enabled = isEnabled)
    }
}
