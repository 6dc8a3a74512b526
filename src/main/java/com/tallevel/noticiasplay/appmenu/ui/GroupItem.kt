/*
 * Draws a menu group's header row in a lazy grid, with the group's name on the left and a button
 * on the right. The button flips the group's entry in the shared expansion map, and ExpandIcon
 * reads that same map to pick its chevron.
 */
package com.tallevel.noticiasplay.appmenu.ui

import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tallevel.noticiasplay.appmenu.data.Grupo

internal class GroupItem(
    private val group: Grupo,
    private val index: Int,
    private val menuExpansionsState: MutableMap<Int, Boolean>,
    ) {
    @Composable
    fun LazyGridItemScope.Content() {

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1 lets the name take whatever width the button leaves. The endless marquee
            // scrolls names that do not fit on one line.
            Text(
                group.nombre,
                modifier = Modifier
                    .padding(16.dp)
                    .weight(1f)
                    .basicMarquee(iterations = Int.MAX_VALUE),
                fontSize = 24.sp,
                maxLines = 1
            )

            // When the map has no entry for this index, the toggle and the chevron start from
            // group.expanded, the state MenuList shows. So a group with expanded=true is first
            // stored as false.
            IconButton(
                onClick = {
                    menuExpansionsState[index] = !(menuExpansionsState[index] ?: group.expanded)
                },
                content = {
                    ExpandIcon(menuExpansionsState = menuExpansionsState, index = index, expandedByDefault = group.expanded).Content()
                }
            )
        }
    }

}
