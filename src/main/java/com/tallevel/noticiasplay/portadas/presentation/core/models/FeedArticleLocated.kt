/*
 * Pairs a feed item with the top-left grid cell holding its position number, which it finds by
 * scanning an occupancy grid.
 */
package com.tallevel.noticiasplay.portadas.presentation.core.models

import androidx.compose.runtime.Composable

data class FeedArticleLocated(
    val ui: @Composable () -> Unit,
    val xSpan: Int,
    val ySpan: Int,
    val xCoordinate: Int,
    val yCoordinate: Int,
    val position: Int,
    val isAd: Boolean,
)

fun FeedArticle.toFeedArticleLocated(grid: Array<IntArray>): FeedArticleLocated {
    var absX = 0
    var absY = 0

    /**
     * Rows are scanned top to bottom and left to right, so the first match is the top-left cell;
     * without a match both coordinates stay 0.
     */
    loop@ for (y in grid.indices) {
        for (x in grid.first().indices) {
            if (grid[y][x] == position) {
                absX = x
                absY = y
                break@loop
            }
        }
    }

    return FeedArticleLocated(
        ui = this.ui,
        xSpan = this.xSpan,
        ySpan = this.ySpan,
        xCoordinate = absX,
        yCoordinate = absY,
        position = this.position,
        isAd = this.isAd
    )
}
