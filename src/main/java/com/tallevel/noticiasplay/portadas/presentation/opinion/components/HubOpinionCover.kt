/*
 * One column of the opinion cover: title, date and summary; a tap opens the article.
 */
package com.tallevel.noticiasplay.portadas.presentation.opinion.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.portadas.presentation.opinion.models.OpinionArticleUi

/**
 * Draws from an OpinionArticleUi and only reports the tap; what opening the article means is up to
 * the onClick the caller passes.
 */
@Composable
fun HubOpinionCover(
    uiModel: OpinionArticleUi,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // clickable comes before padding, so the 16 dp margin is part of the tap area; fillMaxSize
    // makes the cell take all the space its parent gives it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The title is always shown, cut to three lines with an ellipsis.
        Text(
            text = uiModel.title,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            color = colorResource(R.color.txt_primary_light),
            maxLines = 3,
            overflow = TextOverflow.Ellipsis
        )
        // A blank date, even one of only spaces, is left out entirely, so no empty Text and no
        // extra 6 dp gap sit between title and summary.
        if (uiModel.date.isNotBlank()) {
            Text(
                text = uiModel.date,
                style = MaterialTheme.typography.labelSmall,
                color = colorResource(R.color.txt_secondary_light)
            )
        }
        // The summary, like the date, is skipped when blank, and otherwise stops at four lines.
        if (uiModel.content.isNotBlank()) {
            Text(
                text = uiModel.content,
                style = MaterialTheme.typography.bodyMedium,
                color = colorResource(R.color.txt_secondary_light),
                maxLines = 4,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
