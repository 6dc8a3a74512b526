/*
 * The first note of the ranking, shown large above the grid: image, rank, section and title with
 * its summary. A tap opens the note with the whole list.
 */
package com.tallevel.noticiasplay.loMasVisto.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.tallevel.noticiasplay.loMasVisto.model.LoMasVistoItem

@Composable
fun LoMasVistoTopItem(
    note: LoMasVistoItem,
    allNotes: List<LoMasVistoItem>,
    onOpenNote: (LoMasVistoItem, List<LoMasVistoItem>) -> Unit,
    modifier: Modifier = Modifier
) {
    // The whole block, image and text together, is one tap target.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clickable { onOpenNote(note, allNotes) }
    ) {
        // The image height follows its width at 16:9; a 360 dp wide screen gives an image 202.5 dp
        // high.
        AsyncImage(
            model = note.imagenUrl,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f)
        )
        Column(modifier = Modifier.padding(12.dp)) {
            // A null category is dropped before the join. Rank 1 with category "Deportes" shows "1
            // ·  Deportes", and rank 1 with no category shows "1" alone.
            Text(
                text = listOfNotNull(note.rank.toString(), note.categoria).joinToString("  ·  "),
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary
            )
            // Unlike the summary below it, the title has no line limit and is shown in full.
            Text(
                text = note.titulo,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
            // The summary line appears only when the summary is not null, and it is cut at three
            // lines with an ellipsis.
            note.resumen?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
