/*
 * The header card of a playlist section: the section's artwork with its title over it, a back
 * button, and a play button that starts the section from its first note.
 */
package com.tallevel.noticiasplay.playlists.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.tallevel.noticiasplay.R

/**
 * Draws a fixed 240dp-tall header; url may be null, and the two callbacks are wired only to the
 * buttons, so the card as a whole takes no taps.
 */
@Composable
fun ExpandedNoteItem(
    url: String?,
    title: String,
    onBack: () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Box stacks its children in order, so the image is the backdrop and the buttons and title
    // drawn after it sit on top; the black fill shows wherever the image does not cover the box
    // and keeps the white text readable there.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(240.dp)
            .background(Color.Black)
    ) {
        // matchParentSize fills the Box without taking part in its measuring, so the header stays
        // 240dp tall whatever the image's size; Crop trims the image rather than letterboxing it.
        AsyncImage(
            model = url,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.matchParentSize()
        )
        // statusBarsPadding keeps the back button below the status bar when the header is drawn
        // behind it.
        IconButton(
            onClick = onBack,
            modifier = Modifier
                .statusBarsPadding()
                .align(Alignment.TopStart)
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_arrow_back_playlist),
                contentDescription = stringResource(R.string.back),
                tint = Color.White
            )
        }
        Text(
            text = title,
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(16.dp)
        )
        // Play sits at the bottom-right corner with its own 8dp inset, opposite the title at the
        // bottom-left.
        IconButton(
            onClick = onClick,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(8.dp)
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_play),
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier.size(40.dp)
            )
        }
    }
}
