/*
 * Lays out menu categories as a fixed-column vertical grid whose column count follows the window
 * width class. Each category gets a full-width header row. Categories without sections act as
 * selectable single entries; the others show their sections as square tiles when expanded. Clicks
 * go back to the caller with the category's index. The selected single entry's id lives in the
 * shared LeftMenu object, and every header compares against it when it recomposes.
 */
package com.tallevel.noticiasplay.menu.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.window.core.layout.WindowWidthSizeClass
import com.tallevel.noticiasplay.menu.domain.LeftMenu
import com.tallevel.noticiasplay.menu.presentation.models.MenuCategoryUi
import com.tallevel.noticiasplay.menu.presentation.models.MenuSectionUi

@Composable
fun MenuLazyGrid(
    categories: List<MenuCategoryUi>,
    onClickHeader: (Int, MenuCategoryUi) -> Unit,
    onClickSection: (Int, MenuSectionUi) -> Unit,
    onLongClickSection: (Int, MenuSectionUi) -> Unit,
    modifier: Modifier = Modifier
) {
    val windowSize = currentWindowAdaptiveInfo()
    val width = windowSize.windowSizeClass.windowWidthSizeClass
    // Number of grid columns depends on the window width class
    val columns = when(width){
        // Compact widths and any other class fall to the else branch, giving three columns.
        WindowWidthSizeClass.MEDIUM -> 4
        WindowWidthSizeClass.EXPANDED -> 5
        else -> 3
    }
    LazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The category's list position is the index passed to every callback, section clicks
        // included, so callers learn the parent category, not the section's position.
        categories.forEachIndexed { index, category ->
            item(
                key = "c${category.id}",
                span = { GridItemSpan(maxLineSpan) }
            ) {
                // An empty sections list turns the header itself into the selectable destination.
                if (category.sections.isEmpty()) {
                    // The click notifies the caller and stores this category's id in LeftMenu, the
                    // value isSelected compares against.
                    MenuHeaderSingleSection(
                        title = category.title,
                        onClick = {
                            onClickHeader(index, category)
                            LeftMenu.selectedSectionId = category.id
                        },
                        isSelected = LeftMenu.selectedSectionId == category.id
                    )
                } else {
                    // The expanded flag is only read here, so the caller must flip it through
                    // onClickHeader for sections to appear.
                    MenuHeader(
                        title = category.title,
                        isExpanded = category.expanded,
                        onClick = {
                            onClickHeader(index, category)
                        },
                        modifier = Modifier.animateItem()
                    )
                }
            }
            // Sections are separate grid items after the header, so they wrap across the columns;
            // collapsed categories add none.
            if (category.expanded) {
                items(
                    count = category.sections.size,
                    key = { sectionIndex ->
                        val item = category.sections[sectionIndex]
                        "s${category.id}_${item.id}"
                    }
                ) { sectionIndex ->
                    val item = category.sections[sectionIndex]
                    // aspectRatio(1f) makes each tile as tall as its column is wide.
                    MenuItem(
                        item = item,
                        onClick = { onClickSection(index, item) },
                        onLongClick = { onLongClickSection(index, item) },
                        modifier = Modifier
                            .animateItem()
                            .aspectRatio(1f)
                    )
                }
            }
        }
    }
}
