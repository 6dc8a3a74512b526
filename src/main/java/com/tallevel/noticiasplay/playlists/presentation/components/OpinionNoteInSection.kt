/*
 * One column in an opinion or favourite-columns list: title and snippet, highlighted while it
 * plays. The star marks the columnist as a favourite (filled) or not (outlined); a tap on it adds
 * or removes the columnist. In the favourite columns the star is always shown; in an opinion
 * section it shows on the column being played.
 */
package com.tallevel.noticiasplay.playlists.presentation.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.R

/**
 * showStar puts the star on every row, while isSelected alone shows it on the playing one; the add
 * and remove callbacks fire only from the star, and onClick from the rest of the row.
 */
@Composable
fun OpinionNoteInSection(
    title: String,
    snippet: String,
    isSelected: Boolean,
    isFavoriteEditor: Boolean,
    onClick: () -> Unit,
    showStar: Boolean,
    onAddOpinionEditor: () -> Unit,
    onRemoveOpinionEditor: () -> Unit,
    modifier: Modifier = Modifier
) {
    // One colour for the title, snippet and star, so the star turns blue along with the selected
    // row.
    val color = if (isSelected) colorResource(R.color.playlist_blue) else MaterialTheme.colorScheme.secondary
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) leaves room for the star at the end; the title and snippet each take at most
        // two lines.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                color = color,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyLarge
            )
            Text(
                text = snippet,
                color = color,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        // Example: showStar false and isSelected false hides the star and its tap target entirely;
        // either one being true shows it.
        if (showStar || isSelected) {
            // The handler is picked from the current favourite state: a filled star removes the
            // editor and an outlined one adds it. The star's own click handling takes the tap, so
            // it does not also trigger the row's onClick.
            IconButton(onClick = if (isFavoriteEditor) onRemoveOpinionEditor else onAddOpinionEditor) {
                // The icon and its description read the lambda's favorite, not isFavoriteEditor,
                // so the outgoing star keeps its old look while the swap animates.
                AnimatedContent(isFavoriteEditor, label = "favoriteEditorStar") { favorite ->
                    Icon(
                        painter = painterResource(
                            if (favorite) R.drawable.ic_star_filled else R.drawable.ic_star_outline
                        ),
                        contentDescription = stringResource(
                            if (favorite) R.string.remove_favorite_column else R.string.add_favorite_column
                        ),
                        tint = color
                    )
                }
            }
        }
    }
}
