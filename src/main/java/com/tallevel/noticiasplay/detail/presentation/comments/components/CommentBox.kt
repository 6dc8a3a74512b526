/*
 * Draws one comment as a full-width card with three rows. The first row shows the bold index
 * beside the comment text, the second shows the author name aligned right, and the third holds the
 * report and share buttons. CommentBox holds no state and reads only the CommentUi it is given.
 * Both callbacks are passed straight to CommentButton, so the caller decides what a click does.
 */
package com.tallevel.noticiasplay.detail.presentation.comments.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.detail.presentation.comments.models.CommentUi

@Composable
internal fun CommentBox(
    comment: CommentUi,
    onReport: () -> Unit,
    onShare: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied first, then full width and 6dp padding on three sides; no
    // bottom padding is added here.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 6.dp, end = 6.dp, top = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Top alignment keeps the index level with the first line of the comment when the text
        // wraps over several lines.
        Row(
            modifier = Modifier.Companion.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = comment.index,
                color = colorResource(id = R.color.detail_txt_primary),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyLarge,
            )

            // No maxLines is set, so long comments wrap in full instead of being cut.
            Text(
                text = comment.comment,
                color = colorResource(id = R.color.detail_txt_secondary),
                fontWeight = FontWeight.Normal,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        // Full width is needed for TextAlign.End to push the name to the right edge; a long name
        // is cut to one line with an ellipsis.
        androidx.compose.material3.Text(
            text = comment.name,
            modifier = Modifier.Companion.fillMaxWidth(),
            color = colorResource(id = R.color.colorAccent),
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Companion.End,
            overflow = TextOverflow.Companion.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyLarge,
        )

        // Arrangement.End groups both buttons against the right edge in report-then-share order.
        Row(
            modifier = Modifier.Companion.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CommentButton(
                label = stringResource(R.string.report_comments),
                iconRes = R.drawable.ic_flag_comment,
                onClick = onReport,
            )

            // Only this last button sets spaceBetween = false; the report button keeps
            // CommentButton's default.
            CommentButton(
                label = stringResource(R.string.share_comment),
                iconRes = R.drawable.ic_reply,
                onClick = onShare,
                spaceBetween = false,
            )
        }
    }
}

/**
 * Uses a long repeated comment so the wrapping of the text row can be seen, with no-op callbacks.
 */
@Composable
private fun CommentBoxPreview() {
    val comment = CommentUi(
        index = "1",
        comment = "Este es un comentario prueba Este es un comentario prueba Este es un comentario prueba Este es un comentario prueba",
        name = "Ana Ejemplo",
    )

    CommentBox(
        comment = comment,
        onReport = {},
        onShare = {},
    )
}
