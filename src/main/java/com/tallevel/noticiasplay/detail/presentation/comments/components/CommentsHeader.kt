package com.tallevel.noticiasplay.detail.presentation.comments.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Top row of the comments sheet: the count, a button for a new comment and one to close.
 */
@Composable
fun CommentsHeader(
    commentsCount: Int,
    onCloseClick: () -> Unit,
    onNewCommentsClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = modifier.fillMaxWidth().padding(8.dp)) {
        Text(text = "$commentsCount", modifier = Modifier.weight(1f))
        TextButton(onClick = onNewCommentsClick) { Text("+") }
        TextButton(onClick = onCloseClick) { Text("X") }
    }
}
