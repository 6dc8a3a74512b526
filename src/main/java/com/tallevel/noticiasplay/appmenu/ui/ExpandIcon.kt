/*
 * Renders the expand/collapse chevron for one menu group, choosing the picture from a map of
 * expansion flags that it shares with the group header.
 */
package com.tallevel.noticiasplay.appmenu.ui

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.tallevel.noticiasplay.R

internal class ExpandIcon (
    private val menuExpansionsState: MutableMap<Int, Boolean>,
    private val index: Int,
    private val expandedByDefault: Boolean,
) {
    @Composable
    fun Content() {
        // A missing entry shows the group's own expanded flag, as MenuList does.
        if (menuExpansionsState[index] ?: expandedByDefault) {
            Icon(
                painter = painterResource(R.drawable.ic_chevron_up),
                contentDescription = "Colapsar"
            )
        } else {
            Icon(
                painter = painterResource(R.drawable.ic_chevron_down),
                contentDescription = "Colapsar"
            )
        }
    }
}
