/*
 * One article row of the news widget: its image when it is in the cache (otherwise
 * ImageLoaderWorker is asked for it and the widget redraws once it is there), the title and a line
 * with date and author. A tap runs the Action that onClick builds for the article.
 */
package com.tallevel.noticiasplay.widget.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.action.Action
import androidx.glance.action.clickable
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.ContentScale
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import com.tallevel.noticiasplay.widget.ImageLoaderWorker
import com.tallevel.noticiasplay.widget.domain.WidgetArticle

/**
 * onClick is called while composing, not on tap; the Action it returns is what the row runs.
 */
@Composable
fun WidgetListItem(
    article: WidgetArticle,
    modifier: GlanceModifier,
    onClick: (WidgetArticle) -> Action
) {
    val context = LocalContext.current
    // A blank URL counts as none: no cache lookup, no download and no image slot.
    val imageUrl = article.imageUrl?.takeIf { it.isNotBlank() }
    val image = imageUrl?.let { ImageLoaderWorker.getImage(context, it) }
    // Only a real URL missing from the cache starts a download; a cached image is drawn directly.
    if (imageUrl != null && image == null) {
        // Keyed by the URL, the enqueue runs once while this item stays composed with that URL,
        // not on each recomposition.
        LaunchedEffect(imageUrl) { ImageLoaderWorker.enqueueWork(context, imageUrl) }
    }
    Row(
        modifier = modifier.fillMaxWidth().clickable(onClick(article)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (image != null) {
            Image(
                provider = ImageProvider(image),
                contentDescription = null,
                modifier = GlanceModifier.size(64.dp),
                contentScale = ContentScale.Crop
            )
            // The gap exists only next to an image, so without one the text starts at the row's
            // edge.
            Spacer(GlanceModifier.width(8.dp))
        }
        // defaultWeight gives the text the width left after the 64 dp image and 8 dp gap.
        Column(modifier = GlanceModifier.defaultWeight()) {
            // A null title shows as empty text, keeping the row's layout.
            Text(
                text = article.name ?: "",
                style = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Bold),
                maxLines = 3
            )
            // Missing or blank parts drop out. Date "Lunes" with no author gives "Lunes"; with
            // author "Redacción" it gives "Lunes · Redacción".
            val info = listOfNotNull(article.date, article.author).filter { it.isNotBlank() }
            if (info.isNotEmpty()) {
                Text(
                    text = info.joinToString(" · "),
                    style = TextStyle(fontSize = 12.sp),
                    maxLines = 1
                )
            }
        }
    }
}
