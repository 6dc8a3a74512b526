/*
 * Card of one ranked note in the grid: its rank, image and title, 140 dp high as the grid expects.
 * A tap opens the note with the whole list.
 */
package com.tallevel.noticiasplay.loMasVisto.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.tallevel.noticiasplay.loMasVisto.model.LoMasVistoItem as LoMasVistoNote

/**
 * The composable shares its name with the model class, which is why the model is imported under
 * the alias LoMasVistoNote.
 */
@Composable
fun LoMasVistoItem(
    note: LoMasVistoNote,
    allNotes: List<LoMasVistoNote>,
    onOpenNote: (LoMasVistoNote, List<LoMasVistoNote>) -> Unit,
    modifier: Modifier = Modifier
) {
    // The height is set before the padding, so 132 dp includes the 4 dp top and bottom margins and
    // leaves 124 dp for the content. The click handler is applied after the padding, so only the
    // area inside those margins responds to a tap.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .height(132.dp)
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .clickable { onOpenNote(note, allNotes) }
    ) {
        // The row fills the card's height, so the image beside the text runs from the top of the
        // card to the bottom.
        Row(modifier = Modifier.fillMaxWidth().fillMaxHeight()) {
            // The image is a fixed 120 dp wide and cropped to fill its box; the text column takes
            // the width that is left.
            AsyncImage(
                model = note.imagenUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.width(120.dp).fillMaxHeight()
            )
            Column(modifier = Modifier.padding(8.dp)) {
                // The rank is printed as the plain number from the list, for example 1 for the
                // first note.
                Text(
                    text = note.rank.toString(),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.primary
                )
                // The title is cut at three lines and ends with an ellipsis.
                Text(
                    text = note.titulo,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
