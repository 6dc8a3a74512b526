/*
 * A columnist's card in the playlist: the column's picture, title and author. Tapping it opens
 * the column in its section.
 */
package com.tallevel.noticiasplay.playlists.presentation.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/**
 * Row of a columnist card; prevUrl is shown as a round avatar and the whole padded row answers
 * onClick.
 */
@Composable
fun OpinionItem(
    title: String,
    subtitle: String,
    prevUrl: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // size comes before clip, so the 56dp square is cropped to fill and then masked to a
        // circle.
        AsyncImage(
            model = prevUrl,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .size(56.dp)
                .clip(CircleShape)
        )
        // This column has no weight, so it is as wide as its text needs, up to the width the row
        // has left after the avatar.
        Column(modifier = Modifier.padding(horizontal = 12.dp)) {
            // The subtitle is drawn first and bold, above the title; it is held to one line with
            // no ellipsis set, while the title may take two lines and ends in an ellipsis.
            Text(
                text = subtitle,
                color = MaterialTheme.colorScheme.secondary,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                style = MaterialTheme.typography.bodyLarge
            )
            Text(
                text = title,
                color = MaterialTheme.colorScheme.secondary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
