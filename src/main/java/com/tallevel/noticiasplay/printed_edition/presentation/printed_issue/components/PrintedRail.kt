/*
 * A titled horizontal rail of small covers on a tinted band; a tap reports the item's index.
 * An empty rail is not drawn.
 */
package com.tallevel.noticiasplay.printed_edition.presentation.printed_issue.components

import androidx.annotation.ColorRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.printed_edition.presentation.printed_issue.models.IssuePageUi

/**
 * backgroundTint is a colour resource id, read through colorResource, not a colour value; items
 * can come from ImpresaSeccion.toIssuePageUi.
 */
@Composable
fun PrintedRail(
    railTitle: String,
    items: List<IssuePageUi>,
    @ColorRes backgroundTint: Int,
    modifier: Modifier = Modifier,
    onClick: (Int) -> Unit
) {
    // Returning before any layout means an empty list draws nothing, not even the title or the
    // tinted band, so the rail takes no space.
    if (items.isEmpty()) return
    // The tint covers the whole band, title and covers alike, with 12 dp above and below.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(colorResource(backgroundTint))
            .padding(vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Title and captions use the white colour resource whatever the tint is.
        Text(
            text = railTitle,
            color = colorResource(R.color.white),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 16.dp)
        )
        // Title and rail share the same 16 dp horizontal inset, so the first cover lines up under
        // the title.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // onClick gets the index into items; the whole 110 dp column, image and caption
            // together, is the tap target.
            itemsIndexed(items) { index, item ->
                Column(
                    modifier = Modifier
                        .width(110.dp)
                        .clickable { onClick(index) }
                ) {
                    // The 110 by 165 dp box keeps the same 2:3 shape as the large covers, and Fit
                    // shows the whole page inside it.
                    AsyncImage(
                        model = item.imageUrl,
                        contentDescription = item.title,
                        contentScale = ContentScale.Fit,
                        modifier = Modifier
                            .width(110.dp)
                            .height(165.dp)
                    )
                    // Captions stop at one line with an ellipsis, so every item in the rail keeps
                    // the same height.
                    Text(
                        text = item.title,
                        color = colorResource(R.color.white),
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}
