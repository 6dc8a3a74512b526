/*
 * Packs feed items into an occupancy grid, each taking the first free spot in row-major order
 * whose span fits, as checked by canPlaceAt; toDisplayable prints the grid as text.
 */
package com.tallevel.noticiasplay.portadas.presentation.core.util

import android.util.Log

import com.tallevel.noticiasplay.portadas.presentation.core.models.FeedArticle

internal fun Array<IntArray>.fillIndices(children: List<FeedArticle>): Array<IntArray> {
    if (this.isEmpty()) {
        return this
    }
    // Items with a position of 0 or less are never placed.
    val sortedChildren = children
        .filter { it.position > 0 }
        .sortedBy { it.position }
    val columnRange = this.first().indices
    val rowRange = this.indices

    for (index in sortedChildren.indices) {
        val child = sortedChildren[index]
        Log.d("FillIndices", "$index: ${child.position}, ${child.xSpan}, ${child.ySpan}")
    }

    for ((index, item) in sortedChildren.withIndex()) {
        placeItem@ for (yIndex in rowRange) {
            for (xIndex in columnRange) {
                if (canPlaceAt(yIndex, xIndex, item)) {
                    // Cells get the sort rank plus one, not the item's position, so 0 keeps
                    // meaning empty: the third sorted item writes 3.
                    val finalIndex = index + 1
                    for (yInternal in yIndex..yIndex + item.ySpan-1) {
                        for (xInternal in xIndex..xIndex+ item.xSpan-1) {
                            this[yInternal][xInternal] = finalIndex
                        }
                    }
                    // An item that fits nowhere leaves the grid unchanged, and later items are
                    // still tried.
                    break@placeItem
                }
            }
        }
    }
    return this
}

fun Array<IntArray>.canPlaceAt(row: Int, col: Int, item: FeedArticle): Boolean {
    val maxRowsMatrix = this.size
    val maxColumnsMatrix = this.first().size
    // 1. Out of Bounds Check
    if (row + item.ySpan > maxRowsMatrix || col + item.xSpan > maxColumnsMatrix) {
        return false // Item doesn't fit in the remaining space horizontally or vertically
    }
    // 2. Collision Check
    for (r in row until row + item.ySpan) {
        for (c in col until col + item.xSpan) {
            if (this[r][c] != 0) {
                // Found a collision (the space is occupied)
                return false
            }
        }
    }

    return true
}

/**
 * Rows are joined by newlines and cells by single spaces, for example "1 1 2\n3 0 0".
 */
fun Array<IntArray>.toDisplayable(): String {
    var response = ""
    for (i in 0 .. this.lastIndex) {
        if (i != 0) {
            response += "\n"
        }
        for (j in 0 .. this.first().lastIndex) {
            response += if(j == 0 ) {
                "${this[i][j]}"
            } else {
                " ${this[i][j]}"
            }
        }
    }
    return response
}
