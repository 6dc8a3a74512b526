/*
 * One page thumbnail of the thumbnails grid (the page image with its number below) and the
 * measured thumb that ThumbsLazyColumn places.
 */
package com.tallevel.noticiasplay.printed_edition.presentation.printed_thumbs.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.printed_edition.presentation.printed_thumbs.models.PrintedThumbUi

/**
 * Pairs a measured Placeable with the x and y it is to be placed at; it only holds the three
 * values and does no layout itself.
 */
data class ProcessedThumb(
    val placeable: Placeable,
    val finalXPosition: Int,
    val finalYPosition: Int
)

/**
 * The image has weight 1f, so it takes whatever height the modifier leaves after the page number,
 * which keeps the number visible at the bottom.
 */
@Composable
fun Thumb(
    thumbUi: PrintedThumbUi,
    onClickThumb: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.clickable(onClick = onClickThumb),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The page number as text also serves as the content description; Fit shows the whole page
        // inside the space the weight gives it.
        AsyncImage(
            model = thumbUi.imageUrl,
            contentDescription = thumbUi.pageNumber.toString(),
            contentScale = ContentScale.Fit,
            modifier = Modifier.fillMaxWidth().weight(1f)
        )
        Text(
            text = thumbUi.pageNumber.toString(),
            color = colorResource(R.color.white),
            fontSize = 12.sp
        )
    }
}
