/*
 * Lays out feed articles on a column grid inside a lazy layout, measuring and placing only items
 * near the visible area. An item's x is its column index times the column width. Its y is the sum
 * of the recorded heights of all rows above it, plus the scroll offset held in
 * BlockGridScrollState. Measured heights feed two remembered states: per-row heights, which push
 * later rows down on the next measure pass, and the overflow height, which the LaunchedEffect
 * turns into the scroll range.
 */
package com.tallevel.noticiasplay.portadas.presentation.core.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.gestures.rememberScrollableState
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.lazy.layout.LazyLayout
import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider
import androidx.compose.foundation.overscroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntRect

import com.tallevel.grdroid.log.Log
import com.tallevel.noticiasplay.portadas.presentation.core.models.FeedArticleLocated
import com.tallevel.noticiasplay.portadas.presentation.core.models.ProcessedItem
import com.tallevel.noticiasplay.portadas.presentation.core.util.BlockGridScrollState

import kotlin.math.max
import kotlin.math.roundToInt

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun BlockGrid(
    children: List<FeedArticleLocated>,
    columns: Int,
    state: BlockGridScrollState = remember { BlockGridScrollState() },
    modifier: Modifier = Modifier,
) {
    // The same effect instance is passed to both scrollable and overscroll, so the deltas it
    // receives are the ones it draws.
    val overscrollEffect = ScrollableDefaults.overscrollEffect()
    // Largest distance, in pixels, that any measured item's bottom reaches below the container
    // when unscrolled; it stays 0 until something overflows.
    val accumulatedHeightPx = remember(children, columns) { mutableIntStateOf(0) }
    // Maps a row's yCoordinate to the tallest per-unit height measured for that row; values
    // written during one measure pass position later rows on the next.
    val lastYRowHeight = remember(children, columns) { mutableStateOf<Map<Int, Int>>(emptyMap()) }

    // Once content extends past the viewport, allow scrolling up to the overflowing height
    LaunchedEffect(key1 = accumulatedHeightPx.intValue) {
        // The range is only set once content overflows; until then the state keeps the range it
        // already had.
        if (accumulatedHeightPx.intValue > 0) {
            // Offsets run from negative up to zero, so content can move up by at most the
            // overflow, e.g. 300 px of overflow gives -300..0.
            state.scrollRange = { -accumulatedHeightPx.intValue.toFloat()..0f }
        }
    }
    val scrollableModifier =
        modifier
            .scrollable(
                state =
                rememberScrollableState { delta ->
                    state.scrollBy(delta)
                },
                orientation = Orientation.Vertical,
                overscrollEffect = overscrollEffect,
                flingBehavior = ScrollableDefaults.flingBehavior(),
            ).overscroll(overscrollEffect)

    // Keyed on children so a new list rebuilds the provider; the index maps straight into children
    // and the key is ignored.
    val itemProviderLambda = remember(children) {
        {
            object : LazyLayoutItemProvider {
                override val itemCount: Int
                    get() = children.size

                @Composable
                override fun Item(index: Int, key: Any) {
                    children[index].ui()
                }
            }
        }
    }

    LazyLayout(
        itemProvider = itemProviderLambda,
        modifier = scrollableModifier,
        measurePolicy =
        remember(children, columns, state) {
            { constraints ->
                val containerWidth = constraints.maxWidth
                val containerHeight = constraints.maxHeight
                val screenRect =
                    IntRect(
                        left = 0,
                        top = 0,
                        right = containerWidth,
                        bottom = containerHeight,
                    )
                // Integer division drops remainder pixels, e.g. 1081 / 2 gives 540 with 1 px
                // unused.
                val singleXSpanWidth = containerWidth / columns
                // One row unit is 0.66 of a column width, e.g. 270 * 0.66 = 178.2, rounded to 178.
                val singleYSpanHeight = (singleXSpanWidth * 0.66).roundToInt()

                val processedItemsForLayout = ArrayList<ProcessedItem>(children.size)

                for (itemIndex in children.indices) {
                    val originalItem = children[itemIndex]

                    val finalXPosition = originalItem.xCoordinate * singleXSpanWidth

                    // Y position is the sum of the known heights of all rows above this one, plus the scroll offset
                    val calculatedYPosition = run {
                        val currentYRowHeights = lastYRowHeight.value
                        val yOffsetForLayout =
                            currentYRowHeights
                                .filterKeys {
                                    // Rows not yet measured add nothing. With row 0 at 178, row 1
                                    // at 200 and an offset of -50, an item in row 2 lands at y =
                                    // 328.
                                    it < originalItem.yCoordinate
                                }.values
                                .sum() + state.scrollOffset
                        yOffsetForLayout.roundToInt()
                    }

                    // Extended bounds so items slightly off-screen are still measured
                    val itemBoundsOnScreen =
                        IntRect(
                            left = 0,
                            top = calculatedYPosition - (singleYSpanHeight / 2),
                            right = containerWidth,
                            bottom = calculatedYPosition + (singleYSpanHeight * 3),
                        )

                    // Items outside this band are neither measured nor placed, so they also leave
                    // the row heights and overflow untouched.
                    if (screenRect.overlaps(itemBoundsOnScreen)) {
                        // Full-width ads only get a fixed width, so their height follows their
                        // content. Other items are fixed to whole spans, e.g. xSpan 2 and ySpan 1
                        // give 540x178.
                        val isSpecialAd = originalItem.isAd && (columns == 1 || originalItem.xSpan == columns)
                        val itemConstraints =
                            if (isSpecialAd) {
                                val originalAdWidth = (originalItem.xSpan * singleXSpanWidth)
                                Constraints.fixedWidth(originalAdWidth)
                            } else {
                                val itemContentWidth = originalItem.xSpan * singleXSpanWidth
                                val itemContentHeight = originalItem.ySpan * singleYSpanHeight
                                Constraints.fixed(itemContentWidth, itemContentHeight)
                            }

                        // Only the first placeable an item emits is laid out.
                        val placeableResult = measure(itemIndex, itemConstraints).firstOrNull()

                        // Subtracting scrollOffset undoes the scroll, e.g. y 328 at offset -50 is
                        // 378 unscrolled; height 900 in a 1200 container gives an overflow of 78.
                        placeableResult?.let { placeable ->
                            accumulatedHeightPx.intValue = max(
                                placeable.height + calculatedYPosition - state.scrollOffset.toInt() - containerHeight,
                                accumulatedHeightPx.intValue,
                            )
                            Log.d("BlockGrid", "Accumulated height: ${accumulatedHeightPx.intValue}")

                            // Height is split across the spans and stored under every row the
                            // item covers, e.g. 400 / 2 = 200.
                            val currentPlaceableRowHeightUnit = placeable.height / originalItem.ySpan

                            // A row's recorded height only ever grows, never shrinks.
                            // A new map is assigned instead of mutating in place, so the state
                            // object sees the change.
                            val newRegistry = lastYRowHeight.value.toMutableMap()
                            var rowHeightsChanged = false
                            for (row in originalItem.yCoordinate until originalItem.yCoordinate + originalItem.ySpan) {
                                if (currentPlaceableRowHeightUnit > newRegistry.getOrDefault(row, 0)) {
                                    newRegistry[row] = currentPlaceableRowHeightUnit
                                    rowHeightsChanged = true
                                }
                            }
                            if (rowHeightsChanged) {
                                lastYRowHeight.value = newRegistry
                            }

                            processedItemsForLayout.add(
                                ProcessedItem(
                                    placeable = placeable,
                                    finalXPosition = finalXPosition,
                                    finalYPosition = calculatedYPosition,
                                ),
                            )
                        }
                    }
                }

                // The layout always takes the container's size; items may be placed at negative or
                // past-the-bottom positions.
                layout(containerWidth, containerHeight) {
                    processedItemsForLayout.forEach { item ->
                        item.placeable.place(item.finalXPosition, item.finalYPosition)
                    }
                }
            }
        },
    )
}
