/*
 * A reusable tappable card row for the alerts screens: a label fills the width and a tinted icon
 * sits at the end, and a tap anywhere on the row is passed to onClick.
 */
package com.tallevel.noticiasplay.alerts.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.R

/** A card row with a text and an icon at the end; the whole row is one tap target. */
@Composable
fun AlertsIconOption(option: String, iconId: Int, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The caller's modifier is applied first. Clip comes before background to round the card's
    // corners, and clickable comes before padding so the tap area and ripple cover the whole card,
    // padding included.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(colorResource(R.color.bkg_card_dark))
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the label take all the width left over by the icon, so a long label
        // wraps instead of pushing the icon off the row.
        Text(
            text = option,
            modifier = Modifier.weight(1f),
            color = colorResource(R.color.txt_primary_light),
            style = MaterialTheme.typography.bodyLarge
        )
        // iconId must be a drawable resource that painterResource can load; the icon has no
        // content description.
        Icon(
            painter = painterResource(iconId),
            contentDescription = null,
            tint = colorResource(R.color.txt_secondary_light)
        )
    }
}
