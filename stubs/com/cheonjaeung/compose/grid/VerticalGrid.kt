/*
 * Stand-in for the VerticalGrid / SimpleGridCells part of the compose grid library (no Maven
 * registry here serves it). A non-lazy grid laid out with Compose's Layout: children fill the
 * cells row by row, each row as tall as its tallest child.
 */
package com.cheonjaeung.compose.grid

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** How many columns a grid has: a fixed count, or as many as fit cells of a minimum size. */
sealed interface SimpleGridCells {
    fun count(availableWidthPx: Int, minSizePx: (Dp) -> Int): Int

    class Fixed(private val count: Int) : SimpleGridCells {
        override fun count(availableWidthPx: Int, minSizePx: (Dp) -> Int) = count.coerceAtLeast(1)
    }

    class Adaptive(private val minSize: Dp) : SimpleGridCells {
        override fun count(availableWidthPx: Int, minSizePx: (Dp) -> Int) =
            (availableWidthPx / minSizePx(minSize).coerceAtLeast(1)).coerceAtLeast(1)
    }
}

@Composable
fun VerticalGrid(
    columns: SimpleGridCells,
    modifier: Modifier = Modifier,
    horizontalSpacing: Dp = 0.dp,
    verticalSpacing: Dp = 0.dp,
    content: @Composable () -> Unit
) {
    Layout(content = content, modifier = modifier) { measurables, constraints ->
        val width = if (constraints.hasBoundedWidth) constraints.maxWidth else constraints.minWidth
        val hSpace = horizontalSpacing.roundToPx()
        val vSpace = verticalSpacing.roundToPx()
        val cols = columns.count(width) { it.roundToPx() }
        val cellWidth = ((width - hSpace * (cols - 1)) / cols).coerceAtLeast(0)
        val placeables = measurables.map {
            it.measure(Constraints(minWidth = cellWidth, maxWidth = cellWidth))
        }
        val rows = placeables.chunked(cols)
        val rowHeights = rows.map { row -> row.maxOf { it.height } }
        val height = (rowHeights.sum() + vSpace * (rows.size - 1).coerceAtLeast(0))
            .coerceIn(constraints.minHeight, if (constraints.hasBoundedHeight) constraints.maxHeight else Int.MAX_VALUE)
        layout(width, height) {
            var y = 0
            rows.forEachIndexed { r, row ->
                row.forEachIndexed { c, p -> p.placeRelative(c * (cellWidth + hSpace), y) }
                y += rowHeights[r] + vSpace
            }
        }
    }
}
