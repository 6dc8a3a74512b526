/*
 * Draws a full-width header text in the secondary text colour, indented 8dp from the start, at
 * 18sp and medium weight on top of the titleMedium style.
 */
package com.tallevel.noticiasplay.alerts.presentation.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tallevel.noticiasplay.R

/** A section header of the alert screens. */
@Composable
fun AlertsSubtitle(text: String, modifier: Modifier = Modifier) {
    // The fontSize and fontWeight given here override the same attributes of titleMedium, so only
    // that style's other attributes still apply. The caller's modifier comes first, and full width
    // and start padding are chained after it.
    Text(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 8.dp),
        text = text,
        color = colorResource(R.color.txt_secondary_light),
        fontSize = 18.sp,
        fontWeight = FontWeight.Medium,
        style = MaterialTheme.typography.titleMedium
    )
}
