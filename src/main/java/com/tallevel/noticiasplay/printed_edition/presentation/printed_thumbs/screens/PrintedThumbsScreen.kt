/*
 * Shows the printed edition's page thumbnails as a grid on a black scaffold and handles vertical
 * scrolling itself through a remembered offset. The column count comes from the window width
 * class. The scroll limit comes from the screen size, the thumb count and the state's height
 * ratio. ThumbsLazyColumn reports scroll deltas, which are clamped into that limit, and clicks,
 * which become ClickThumb actions.
 */
package com.tallevel.noticiasplay.printed_edition.presentation.printed_thumbs.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.window.core.layout.WindowWidthSizeClass

import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.printed_edition.presentation.printed_thumbs.PrintedThumbsAction
import com.tallevel.noticiasplay.printed_edition.presentation.printed_thumbs.PrintedThumbsState
import com.tallevel.noticiasplay.printed_edition.presentation.printed_thumbs.components.ThumbsLazyColumn

import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

@Composable
fun PrintedThumbsScreen(
    state: PrintedThumbsState,
    onAction: (PrintedThumbsAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // Only y is used. It starts at zero at the top and goes negative as content moves up.
    var verticalOffset by remember { mutableStateOf(Offset.Zero) }

    val topContentPadding = 48.dp
    val verticalSpacing = 12.dp
    val horizontalSpacing = 12.dp

    val configuration = LocalConfiguration.current
    val density = LocalDensity.current

    val windowWidthSizeClass =
        currentWindowAdaptiveInfo().windowSizeClass.windowWidthSizeClass

    val screenWidthPx = with(density) { configuration.screenWidthDp.dp.roundToPx() }
    val screenHeightPx = with(density) { configuration.screenHeightDp.dp.roundToPx() }
    val topPaddingPx = with(density) { topContentPadding.roundToPx() }
    val verticalSpacingPx = with(density) { verticalSpacing.roundToPx() }
    val horizontalSpacingPx = with(density) { horizontalSpacing.roundToPx() }

    // Compact windows get 2 columns, medium 4 and expanded 6, and any other class falls back to 2.
    val cols = when (windowWidthSizeClass) {
        WindowWidthSizeClass.COMPACT -> 2
        WindowWidthSizeClass.MEDIUM -> 4
        WindowWidthSizeClass.EXPANDED -> 6
        else -> 2
    }
    // Integer division of the width left after the spacing between columns comes first, so 1081 px
    // over 2 columns with 13 px of spacing gives 534, and with a ratio of 1.5 the height is 801.
    val thumbHeight =
        (((screenWidthPx - (cols - 1) * horizontalSpacingPx) / cols) * state.heightRatio).roundToInt()
    // The first thumb takes a row of its own and the rest fill cols per row, so 9 thumbs in 2
    // columns give ceil(8 / 2) + 1 = 5 rows.
    val rows = (ceil((state.thumbs.count() - 1) / cols.toDouble()) + 1).roundToInt()
    // Most negative offset: the point where the last row reaches the bottom of the screen
    val maxVerticalScroll = -(thumbHeight * rows + topPaddingPx + (rows - 1) * verticalSpacingPx - screenHeightPx)
        .toFloat()
    // If the content is shorter than the screen, the lower bound is positive and this range is
    // empty.
    val scrollStateRange = maxVerticalScroll..0f

    Scaffold(
        modifier = modifier,
        containerColor = colorResource(R.color.black)
    ) { innerPadding ->
        val onScroll = remember(scrollStateRange) {
            { deltaOffset: Offset ->
                if (scrollStateRange.isEmpty()) Offset.Zero
                else {
                    val start = verticalOffset
                    // Coercing keeps the offset between the last row touching the bottom and the
                    // top edge.
                    verticalOffset = Offset(0f, (start.y + deltaOffset.y).coerceIn(scrollStateRange))
                    // Returns the delta actually applied, which is zero once clamped at an edge or
                    // when the range is empty.
                    verticalOffset - start
                }
            }
        }
        val onClick = remember(onAction) {
            { pageIndex: Int -> onAction(PrintedThumbsAction.ClickThumb(pageIndex)) }
        }

        ThumbsLazyColumn(
            thumbs = state.thumbs,
            columns = cols,
            offset = verticalOffset,
            verticalSpacing = verticalSpacing,
            horizontalSpacing = horizontalSpacing,
            topPadding = topContentPadding,
            heightRatio = state.heightRatio,
            onClickThumb = onClick,
            onScroll = onScroll,
            modifier = Modifier
                .padding(innerPadding)
        )
    }
}
