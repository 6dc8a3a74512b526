/*
 * One page of the "new menu" sheet: what the new menu offers and a link to Settings, where the
 * reader can go back to the former side menu.
 */
package com.tallevel.noticiasplay.appmenu.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun NewFeatureDialogPage(
    onOpenSettings: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Todas las secciones y servicios, agrupados en un solo lugar.",
            fontSize = 16.sp,
            textAlign = TextAlign.Center
        )
        TextButton(onClick = onOpenSettings) {
            Text("Puedes volver al menú anterior en Configuración")
        }
    }
}
