/*
 * The app menu's account header: the account icon and label in the reader's account colour (a tap
 * opens the paywall's account pages), the reader's level and its description. A link inside the
 * description opens through onUrl. A thin progress bar shows while the menu is loading.
 */
package com.tallevel.noticiasplay.appmenu.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val urlPattern = Regex("https?://\\S+")

@Composable
fun RowScope.AccountSummary(
    loading: Boolean,
    text: String,
    color: Int,
    textUserLevel: String,
    textUserLevelDesc: String,
    iconRes: Int,
    onOpenCierre: () -> Unit,
    onUrl: (String) -> Unit
) {
    Column(modifier = Modifier.weight(1f)) {
        Row(
            modifier = Modifier.clickable(onClick = onOpenCierre),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(iconRes),
                contentDescription = text,
                tint = Color(color),
                modifier = Modifier.size(32.dp)
            )
            Text(
                text = text,
                color = Color(color),
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(start = 8.dp)
            )
        }
        Text(text = textUserLevel, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        val url = urlPattern.find(textUserLevelDesc)?.value
        Text(
            text = textUserLevelDesc,
            fontSize = 12.sp,
            modifier = if (url != null) Modifier.clickable { onUrl(url) } else Modifier
        )
        if (loading) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth().padding(top = 4.dp))
        }
    }
}
