/*
 * The app menu's location box beside the account header: a pin and the reader's place, taken from
 * the device's time zone (for example "America/Mexico_City" shows "Mexico City").
 */
package com.tallevel.noticiasplay.appmenu.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.sp
import java.util.TimeZone

@Composable
fun LocationMenuScreen() {
    val place = remember { TimeZone.getDefault().id.substringAfterLast('/').replace('_', ' ') }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(imageVector = Icons.Filled.LocationOn, contentDescription = null)
        Text(text = place, fontSize = 12.sp)
    }
}
