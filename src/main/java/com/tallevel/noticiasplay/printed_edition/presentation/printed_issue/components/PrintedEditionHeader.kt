/*
 * Date header of the printed issue: the day number large, month and year beside it, and the two
 * pill buttons (previous editions or back to today, and the sections menu) below.
 */
package com.tallevel.noticiasplay.printed_edition.presentation.printed_issue.components

import androidx.annotation.ColorRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The main button opens the previous editions only while connected; the sections button always
 * works, since the sections come from the local database.
 */
@Composable
fun PrintedEditionHeader(
    dayNumber: String,
    month: String,
    year: String,
    buttonText: String,
    secondaryButtonText: String,
    @ColorRes buttonTextColor: Int,
    @ColorRes backgroundTint: Int,
    @ColorRes rippleColor: Int,
    connected: Boolean,
    onOpenPreviousEditionClicked: () -> Unit,
    onSelectSectionClicked: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = dayNumber,
                fontSize = 48.sp,
                fontWeight = FontWeight.Bold,
                color = colorResource(backgroundTint)
            )
            Column(modifier = Modifier.padding(start = 8.dp)) {
                Text(text = month, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text(text = year, fontSize = 14.sp)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            PrintedEditionHeaderButton(
                label = buttonText,
                contentColor = if (connected) buttonTextColor else rippleColor,
                borderColor = backgroundTint,
                onClick = { if (connected) onOpenPreviousEditionClicked() }
            )
            PrintedEditionHeaderButton(
                label = secondaryButtonText,
                contentColor = buttonTextColor,
                borderColor = rippleColor,
                onClick = onSelectSectionClicked
            )
        }
    }
}
