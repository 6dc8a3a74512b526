/*
 * Cover strip of the printed issue: the front image of each section side by side; a tap reports
 * the index of the section.
 */
package com.tallevel.noticiasplay.printed_edition.presentation.printed_issue.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/**
 * onClick gets the position in coverIssueUrl, so the caller looks the section up in a list of the
 * same order.
 */
@Composable
fun PrintedIssue(
    coverIssueUrl: List<String>,
    modifier: Modifier = Modifier,
    onClick: (Int) -> Unit
) {
    // The 16 dp content padding insets the first and last covers while the row still scrolls to
    // the screen edges.
    LazyRow(
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Each cover is a fixed 260 by 390 dp box, a 2:3 shape, and Fit keeps the whole image
        // inside it; the tag carries the index, so the third cover is printed_cover_2.
        itemsIndexed(coverIssueUrl) { index, url ->
            AsyncImage(
                model = url,
                contentDescription = null,
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .width(260.dp)
                    .height(390.dp)
                    .clickable { onClick(index) }
                    .testTag("printed_cover_$index")
            )
        }
    }
}
