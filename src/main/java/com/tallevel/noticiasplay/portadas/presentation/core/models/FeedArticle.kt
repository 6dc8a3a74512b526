/*
 * One feed grid cell: composable content, column and row spans, order position and ad flag.
 */
package com.tallevel.noticiasplay.portadas.presentation.core.models

import androidx.compose.runtime.Composable

data class FeedArticle(
    val ui: @Composable () -> Unit,
    val xSpan: Int,
    val ySpan: Int,
    val position: Int,
    val isAd: Boolean,
)
