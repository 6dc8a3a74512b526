/*
 * Lays out a ranked list of notes as one scrolling column: the first note as a large top item,
 * then a fixed-height grid of the other notes, then a bottom spacer. The window width class sets
 * the column count, and the grid height is computed from it so the grid can sit inside the
 * vertical list. The activity's action bar shows only while the list is at its top and is shown
 * again when the screen leaves composition.
 */
package com.tallevel.noticiasplay.loMasVisto.ui.screens

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.tallevel.noticiasplay.loMasVisto.model.LoMasVistoItem
import com.tallevel.noticiasplay.loMasVisto.ui.components.LoMasVistoItem
import com.tallevel.noticiasplay.loMasVisto.ui.components.LoMasVistoTopItem

import kotlin.math.ceil

@Composable
fun LoMasVistoGrid(
    notes: List<LoMasVistoItem>,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues,
    windowSizeClass: WindowWidthSizeClass,
    onOpenNote: (LoMasVistoItem, List<LoMasVistoItem>) -> Unit
) {
    // The first note is shown as the top item; the grid gets the rest
    val gridNotes = notes.drop(1)

    val columnCount = calculateNumberOfColumns(windowSizeClass)
    // The grid gets an exact height because a LazyColumn item is measured with unbounded height,
    // which a vertically scrolling grid inside it cannot take.
    val gridHeight = calculateGridHeight(
        itemCount = gridNotes.size,
        columnCount = columnCount
    )

    val lazyListState = rememberLazyListState()
    var isToolbarVisible by remember { mutableStateOf(true) }
    val context = LocalContext.current
    // If the context is not an AppCompatActivity, supportActionBar is null and the show and hide
    // calls below do nothing.
    val activity = context as? AppCompatActivity
    val supportActionBar = activity?.supportActionBar
    // Show the action bar only while the first item is at the top of the list
    LaunchedEffect(Unit) {
        // Keyed on Unit, this collector starts once and emits on each change of the first visible
        // index, where index 0 is the top item.
        snapshotFlow { lazyListState.firstVisibleItemIndex }
            .collect { firstVisibleItem ->
                isToolbarVisible = firstVisibleItem == 0

                supportActionBar?.apply {
                    if (isToolbarVisible) {
                        show()
                    } else {
                        hide()
                    }
                }
            }
    }
    // Shows the action bar again on leaving, so a bar hidden by scrolling does not stay hidden.
    DisposableEffect(Unit) {
        onDispose {
            supportActionBar?.show()
        }
    }

    LazyColumn(
        modifier = modifier,
        state = lazyListState
    ) {
        // notes.first() needs a non-empty list, so the top item is left out when there are no notes.
        if (notes.isNotEmpty()) {
            item {
                LoMasVistoTopItem(
                    note = notes.first(),
                    allNotes = notes,
                    onOpenNote = onOpenNote
                )
            }
        }
        item {
            LazyVerticalGrid(
                columns = GridCells.Fixed(columnCount),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(gridHeight.dp)
            ) {
                // Cards get the whole notes list, not gridNotes, so onOpenNote also sees the top
                // note.
                items(gridNotes) { note ->
                    LoMasVistoItem(
                        note = note,
                        allNotes = notes,
                        onOpenNote = onOpenNote
                    )
                }
            }
        }
        item {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(32.dp),
            )
        }
    }

}

/**
 * Rows are rounded up so a partial last row gets full height: 5 notes in 2 columns give 3 rows, 3
 * × 140 = 420, plus 16 = 436 dp, and no notes give 16.
 */
private fun calculateGridHeight(itemCount: Int, columnCount: Int, cardHeight: Int = 140): Int {
    val rows = ceil(itemCount.toDouble() / columnCount)
    val cardsHeight = (rows * cardHeight).toInt()
    return cardsHeight + 16
}

/**
 * Any width class other than these three falls back to one column.
 */
private fun calculateNumberOfColumns(sizeClass: WindowWidthSizeClass): Int {
    return when (sizeClass) {
        WindowWidthSizeClass.Compact -> 1
        WindowWidthSizeClass.Medium -> 2
        WindowWidthSizeClass.Expanded -> 3
        else -> 1
    }
}
