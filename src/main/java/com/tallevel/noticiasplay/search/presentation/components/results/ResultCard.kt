/*
 * Renders one search result as a fixed-height, clickable card. On the left is a 140dp image, with
 * an overlay icon for photo and video results. On the right is a text column with the section,
 * date, title and excerpt. The image request is rebuilt from the result's URL on each composition,
 * and it is cropped to a square only for BASE and PRINTED results. The caller supplies the click
 * handler and an optional modifier, and that modifier comes first in the card's chain.
 */
package com.tallevel.noticiasplay.search.presentation.components.results

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.search.presentation.models.SearchResult
import com.tallevel.noticiasplay.search.presentation.models.SearchResultType
import com.tallevel.noticiasplay.search.presentation.models.previewSearchResult
import com.tallevel.noticiasplay.utilities.CropSquareTransformation

/**
 * Shows the data in `result` exactly as given: it does no date formatting and keeps no state of
 * its own. All of its behaviour comes from the `type` field and the `onClick` callback.
 */
@Composable
fun ResultCard(
    result: SearchResult,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current

    // The `apply` block sets up the builder, and `build()` then produces the request that
    // `AsyncImage` loads. The request's data is the result's image URL.
    val imageRequest = ImageRequest.Builder(context).apply {
        data(
            data = result.imageUrl
        )

        // A square crop applies only to BASE and PRINTED results. PHOTO, VIDEO and any other type
        // keep their original proportions and rely on the `ContentScale.Crop` below to fill the
        // slot.
        if(result.type == SearchResultType.BASE || result.type == SearchResultType.PRINTED) {
            transformations(
                CropSquareTransformation()
            )
        }
    }.build()

    // The caller's modifier comes before the full width, the 100dp height and the click handler.
    // The card uses a primary-colour ripple, and the remembered interaction source stays the same
    // across recompositions.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .height(100.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(color = colorResource(R.color.colorPrimary)),
                onClick = onClick,
            ),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = colorResource(R.color.cardview_light_background),
            contentColor = colorResource(R.color.txt_secondary_dark)
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 8.dp
        ),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Stacks any type icon on top of the image, centred within the image's bounds.
            Box(
                contentAlignment = Alignment.Center,
            ) {
                // The image fills the card's 100dp height and is 140dp wide. The same dummy
                // drawable serves as both placeholder and error image, so a failed load looks the
                // same as one still in progress.
                AsyncImage(
                    model = imageRequest,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(140.dp),
                    placeholder = painterResource(R.drawable.dummy),
                    error = painterResource(R.drawable.dummy),
                    contentScale = ContentScale.Crop
                )
                // Because `drawBehind` comes before the 5dp padding, its draw area includes that
                // padding. The full 360-degree arc is therefore drawn around the padded bounds,
                // which leaves a 5dp gap between the ring and the icon. The stroke width of 1f is
                // in pixels, not dp.
                if(result.type == SearchResultType.PHOTO) {
                    Icon(
                        painter = painterResource(R.drawable.ic_photo),
                        contentDescription = null,
                        tint = colorResource(R.color.white),
                        modifier = Modifier
                            .drawBehind {
                                // White circular outline around the icon
                                drawArc(
                                    color = Color.White,
                                    startAngle = 0f,
                                    sweepAngle = 360f,
                                    useCenter = false,
                                    style = Stroke(width = 1f)
                                )
                            }
                            .padding(5.dp),
                    )
                }
                // Video results get a plain icon with no ring. All other types show no overlay.
                if(result.type == SearchResultType.VIDEO) {
                    Icon(
                        painter = painterResource(R.drawable.ic_video),
                        contentDescription = null,
                        tint = colorResource(R.color.white),
                    )
                }
            }

            // The two padding calls add together, giving 4dp at the top and bottom, 12dp at the
            // start and 8dp at the end. Children are spaced 2dp apart.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(
                        vertical = 4.dp
                    )
                    .padding(
                        start = 12.dp,
                        end = 8.dp
                    ),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Kotlin's `uppercase()` does not depend on the device locale, so the section
                    // label converts the same way on every device.
                    Text(
                        text = result.category.uppercase(),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Normal,
                        color = colorResource(R.color.colorPrimary),
                        style = MaterialTheme.typography.labelMedium
                    )
                    // The date string is displayed exactly as it appears in the result.
                    Text(
                        text = result.date,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Normal,
                        color = colorResource(R.color.colorPrimary),
                        style = MaterialTheme.typography.labelMedium
                    )
                }
                // The explicit size, line height and weight override the corresponding values in
                // the `titleMedium` style. Longer titles are cut off after two lines with an
                // ellipsis.
                Text(
                    text = result.title,
                    fontSize = 14.sp,
                    lineHeight = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = MaterialTheme.typography.titleMedium
                )
                // The excerpt is limited to three lines and ends with an ellipsis when it runs
                // longer.
                Text(
                    text = result.summary,
                    fontSize = 12.sp,
                    lineHeight = 14.sp,
                    fontWeight = FontWeight.Normal,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}

/**
 * Renders the card using `previewSearchResult` and a click handler that does nothing.
 */
@Composable
private fun ResultCardPreview() {
    ResultCard(
        result = previewSearchResult,
        onClick = { },
    )
}
