/*
 * The app menu's footer: one button per social network, with the app's icon for the network's
 * idIcon (iconsSocialMedia) or else its icon image from the server. A tap opens the network.
 */
package com.tallevel.noticiasplay.appmenu.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.tallevel.noticiasplay.objects.RedSocial

@Composable
fun FooterMenuScreen(
    socialMedia: List<RedSocial>,
    onClick: (RedSocial) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.Center
    ) {
        socialMedia.forEach { red ->
            IconButton(onClick = { onClick(red) }) {
                val icon = iconsSocialMedia[red.idIcon]
                if (icon != null) {
                    Icon(painter = painterResource(icon), contentDescription = red.nombre)
                } else {
                    AsyncImage(
                        model = red.iconografia,
                        contentDescription = red.nombre,
                        modifier = Modifier.size(24.dp)
                    )
                }
            }
        }
    }
}
