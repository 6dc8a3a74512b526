/*
 * Lays out printed-edition thumbnails in a custom lazy grid, with the first thumb centred alone on
 * the top row and the rest filling columns beneath it. Vertical drag deltas go to onScroll, and
 * the y it returns is what counts as consumed. Scroll position reaches the layout only through
 * offset.y, which shifts every row. Each measure pass works out positions for all indices but
 * measures and places only thumbs whose band overlaps the viewport.
 */
package com.tallevel.noticiasplay.printed_edition.presentation.printed_thumbs.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.gestures.rememberScrollableState
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.lazy.layout.LazyLayout
import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider
import androidx.compose.foundation.overscroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntRect
import kotlin.math.roundToInt

import com.tallevel.noticiasplay.core.presentation.util.OffsetOverscrollEffect
import com.tallevel.noticiasplay.printed_edition.presentation.printed_thumbs.models.PrintedThumbUi

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ThumbsLazyColumn(
    thumbs: List<PrintedThumbUi>,
    columns: Int,
    offset: Offset = Offset.Zero,
    verticalSpacing: Dp,
    horizontalSpacing: Dp,
    topPadding: Dp,
    heightRatio: Float,
    onScroll: (Offset) -> Offset,
    onClickThumb: (Int) -> Unit,
    modifier: Modifier = Modifier,
    itemModifier: Modifier = Modifier
) {
    val scope = rememberCoroutineScope()
    // Keyed on the coroutine scope so that the scrollable and overscroll modifiers share one
    // effect instance.
    val overscrollEffect = remember(scope) { OffsetOverscrollEffect(scope) }

    // Only the y component of onScroll's result is reported as consumed, and any unconsumed delta
    // is left for the overscroll effect.
    val scrollableState = rememberScrollableState { delta -> onScroll(Offset(0f, delta)).y }
    val flingBehaviour = ScrollableDefaults.flingBehavior()

    LazyLayout(
        itemProvider = {
            object : LazyLayoutItemProvider {
                /**
                 * Reads thumbs.size on each access, so the count follows the current list.
                 */
                override val itemCount: Int get() = thumbs.size

                @Composable
                override fun Item(index: Int, key: Any) {
                    Thumb(
                        thumbUi = thumbs[index],
                        onClickThumb = { onClickThumb(index) },
                        modifier = itemModifier
                    )
                }
            }
        },
        modifier = modifier.scrollable(
            scrollableState,
            Orientation.Vertical,
            overscrollEffect,
            flingBehavior = flingBehaviour
        ).overscroll(overscrollEffect),
        measurePolicy = { constraints ->
            val finalWidth = constraints.maxWidth
            val finalHeight = constraints.maxHeight

            val finalConstraints = IntRect(0, 0, finalWidth, finalHeight)

            val horizontalSpacingPx = horizontalSpacing.roundToPx()
            val verticalSpacingPx = verticalSpacing.roundToPx()
            val topPaddingPx = topPadding.roundToPx()

            val gridLayoutWidth = finalWidth - (horizontalSpacingPx * (columns - 1))

            val itemWidth = gridLayoutWidth / (columns)
            val itemHeight = (itemWidth * heightRatio).roundToInt()

            val processedThumbs = ArrayList<ProcessedThumb>(thumbs.size)

            val lastColumn = columns - 1

            // The first thumb sits centred on its own row; the rest fill the grid below it.
            for (i in thumbs.indices) {
                // Index 0 is excluded, so grid thumbs start at column 0. With columns = 3, i = 1
                // maps to 0, i = 3 to lastColumn 2, and i = 4 back to 0.
                val column = if (i == 0) 0 else (i % columns).let {
                    if (it == 0) lastColumn else it - 1
                }

                // With columns = 3, indices 1 to 3 land on row 1 and index 4 starts row 2, since
                // row 0 belongs to the first thumb.
                val row = if (i == 0) 0 else ((i - 1) / columns) + 1

                // For example, width 1080, spacing 24 px and 3 columns give itemWidth (1080 - 48)
                // / 3 = 344. The first thumb then sits at x = 540 - 172 = 368.
                val x =
                    if (i== 0) finalWidth / 2 - itemWidth/2
                    else column * (itemWidth + horizontalSpacingPx)

                // For example, row 2 with itemHeight 482, spacing 20, topPadding 16 and offset.y
                // -100 gives 1004 + 16 - 100 = 920.
                val y =
                    (row * (itemHeight + verticalSpacingPx) + offset.y + topPaddingPx).roundToInt()

                // The test band spans from half an item above y to three items below it across the
                // full width, so thumbs just outside the viewport are still measured.
                val area = IntRect(0, y - itemHeight/2, finalWidth, y + itemHeight * 3)

                if (!finalConstraints.overlaps(area))
                    continue

                // Width and height are capped at the computed cell with no minimum, and only the
                // first placeable is used.
                val placeable = measure(
                    index = i,
                    constraints = Constraints(0, itemWidth, 0, itemHeight)
                ).first()

                val thumb = ProcessedThumb(placeable, x, y)

                processedThumbs.add(thumb)
            }

            layout(finalWidth, finalHeight) {
                // Thumbs are placed in index order, skipping the ones culled above.
                processedThumbs.forEach { thumb ->
                    thumb.placeable.place(thumb.finalXPosition, thumb.finalYPosition)
                }
            }
        }
    )
}
