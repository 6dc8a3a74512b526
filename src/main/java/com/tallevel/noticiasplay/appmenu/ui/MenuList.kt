/*
 * The app menu's groups as a grid: each group is a full-width header (GroupItem) that expands or
 * collapses it; an expanded group shows its elements as cards (ElementCardItem), or as plain text
 * rows in text mode. expansionsStates holds each group's expanded flag by its index; a group not
 * in it yet uses its own expanded value from the menu file.
 */
package com.tallevel.noticiasplay.appmenu.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tallevel.noticiasplay.appmenu.data.Elemento
import com.tallevel.noticiasplay.appmenu.data.Grupo

@Composable
fun MenuList(
    groups: List<Grupo>,
    textMode: Boolean,
    onMenuItemClick: (Elemento) -> Unit,
    onFooterItemClick: () -> Unit,
    modifier: Modifier = Modifier,
    expansionsStates: SnapshotStateMap<Int, Boolean>
) {
    val context = LocalContext.current
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = modifier
    ) {
        groups.forEachIndexed { index, group ->
            item(key = "g$index", span = { GridItemSpan(maxLineSpan) }) {
                with(GroupItem(group, index, expansionsStates)) { Content() }
            }
            if (expansionsStates[index] ?: group.expanded) {
                if (textMode) {
                    items(
                        count = group.elementos.size,
                        key = { "e$index-$it" },
                        span = { GridItemSpan(maxLineSpan) }
                    ) { i ->
                        Text(
                            text = group.elementos[i].text,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onMenuItemClick(group.elementos[i]) }
                                .padding(horizontal = 16.dp, vertical = 12.dp),
                            fontSize = 16.sp
                        )
                    }
                } else {
                    items(count = group.elementos.size, key = { "e$index-$it" }) { i ->
                        with(ElementCardItem(onMenuItemClick, group, context)) { Content(i) }
                    }
                }
            }
        }
    }
}
