/*
 * The grid of search results. listState is the view model's, which watches it to ask for the next
 * page when the last item shows; a progress row closes the list while that page loads.
 */
package com.tallevel.noticiasplay.search.presentation.components

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.search.presentation.components.results.ResultCard
import com.tallevel.noticiasplay.search.presentation.models.SearchResult

@Composable
fun SearchResults(
    items: List<SearchResult>,
    canSeeResults: Boolean,
    isLoading: Boolean,
    showPlaylistIcon: Boolean,
    showFeedback: Boolean,
    @DrawableRes trailingIcon: Int?,
    @ColorRes themeResId: Int,
    onElementClick: (SearchResult) -> Unit,
    removeQueueItem: (SearchResult) -> Unit,
    onDownload: (SearchResult) -> Unit,
    onFeedback: (SearchResult) -> Unit,
    onShare: (SearchResult) -> Unit,
    modifier: Modifier = Modifier,
    listState: LazyGridState = rememberLazyGridState()
) {
    // Adaptive gives as many columns as fit at 320dp or more each. On a 700dp width, 676dp remain
    // after padding, and (676 + 12) / (320 + 12) rounds down to 2 columns.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = 320.dp),
        modifier = modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // When canSeeResults is false the cards are left out, but the loading row can still show.
        if (canSeeResults) {
            items(items) { result ->
                ResultCard(result = result, onClick = { onElementClick(result) })
            }
        }
        if (isLoading) {
            // The progress row spans every column, so it sits alone on the grid's last line and is
            // centred across the full width.
            item(span = { GridItemSpan(maxLineSpan) }) {
                Box(modifier = Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = colorResource(themeResId))
                }
            }
        }
    }
}
