/*
 * True when the last item of a lazy grid is visible, so the next page can be loaded.
 */
package com.tallevel.noticiasplay.core.presentation.util

import androidx.compose.foundation.lazy.grid.LazyGridState

val LazyGridState.reachedEnd: Boolean
    get() {
        val lastVisible = layoutInfo.visibleItemsInfo.lastOrNull() ?: return false
        return layoutInfo.totalItemsCount > 0 && lastVisible.index == layoutInfo.totalItemsCount - 1
    }
