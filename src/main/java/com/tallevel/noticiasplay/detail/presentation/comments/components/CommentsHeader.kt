/*
 * Lays the header out as one vertically centred row. The count text takes weight(1f), so it fills
 * the width the new-comment button and close icon leave and pushes both to the end. The row keeps
 * no state: the count arrives as a parameter and taps go straight to onNewCommentsClick and
 * onCloseClick.
 */
package com.tallevel.noticiasplay.detail.presentation.comments.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tallevel.noticiasplay.R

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
    Row(verticalAlignment = Alignment.CenterVertically, modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
        // The count is passed as the format argument of the comments_count string.
        Text(
            text = stringResource(R.string.comments_count, commentsCount),
            color = colorResource(R.color.detail_txt_primary),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.weight(1f)
        )
        CommentButton(
            label = stringResource(R.string.comments_new_title),
            iconRes = R.drawable.ic_edit_pencil,
            onClick = onNewCommentsClick,
        )
        IconButton(onClick = onCloseClick) {
            // The close control shows only an icon; its text reaches screen readers through
            // contentDescription.
            Icon(painterResource(R.drawable.ic_close), contentDescription = stringResource(R.string.comments_close))
        }
    }
}
