/*
 * Holds a measured Compose child together with the x and y where it gets placed.
 */
package com.tallevel.noticiasplay.portadas.presentation.core.models

import androidx.compose.ui.layout.Placeable

data class ProcessedItem(
    val placeable: Placeable,
    val finalXPosition: Int,
    val finalYPosition: Int
)
