/*
 * One row of a playlist section: the note's preview, title and subtitle. The selected (playing)
 * note is drawn in the playlist blue with the wave icon.
 */
package com.tallevel.noticiasplay.playlists.presentation.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.playlists.domain.models.AudioNote

/**
 * Renders one AudioNote as a full-width row; isSelected drives both the colour and whether the
 * wave icon appears, and onClick receives a tap anywhere on the row.
 */
@Composable
fun NoteInSection(
    note: AudioNote,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Chosen once so the title, subtitle and wave icon always share one colour.
    val color = if (isSelected) colorResource(R.color.playlist_blue) else MaterialTheme.colorScheme.secondary
    // clickable comes before padding, so the tappable area includes the 16dp and 8dp insets, not
    // just the content.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 64dp square; Crop fills it whatever the preview's aspect ratio.
        AsyncImage(
            model = note.prevUrl,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(64.dp)
        )
        // weight(1f) gives the text all the width left after the image and the optional icon, so
        // long titles ellipsize instead of pushing the icon off the row.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 12.dp)
        ) {
            // The title may take up to two lines and the subtitle one; both end in an ellipsis
            // when cut.
            Text(
                text = note.title,
                color = color,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyLarge
            )
            Text(
                text = note.subtitle,
                color = color,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        // With no icon on unselected rows, the text column widens into that space.
        if (isSelected) {
            Icon(
                painter = painterResource(R.drawable.ic_audio_wave),
                contentDescription = null,
                tint = color
            )
        }
    }
}
