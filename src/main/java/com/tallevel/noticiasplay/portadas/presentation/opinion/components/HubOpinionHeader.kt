/*
 * Header of the opinion cover: the columnist's picture and name across the whole row.
 */
package com.tallevel.noticiasplay.portadas.presentation.opinion.components

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.tallevel.noticiasplay.R

/**
 * title is both the visible name and the picture's content description, so screen readers announce
 * the columnist's name for the image.
 */
@Composable
fun HubOpinionHeader(
    title: String,
    imgUrl: String,
    modifier: Modifier = Modifier
) {
    // Children are centred vertically, so a one-line name lines up with the middle of the 64 dp
    // picture.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With a blank URL no image slot is drawn, so the name starts at the row's left padding
        // instead of after an empty circle.
        if (imgUrl.isNotBlank()) {
            // Crop fills the 64 dp square before the circle clip, so a picture of any aspect ratio
            // comes out as a full round avatar.
            AsyncImage(
                model = imgUrl,
                contentDescription = title,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape)
            )
        }
        Text(
            text = title,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            color = colorResource(R.color.txt_primary_light)
        )
    }
}
