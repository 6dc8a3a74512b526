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
) {
    @Composable
    fun Content() {
        // Only an explicit true counts as expanded, so a missing entry or false shows the down
        // chevron.
        if (menuExpansionsState[index] == true) {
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
