/*
 * Draws a compact text button in the accent color, showing a leading icon and then a label. The
 * spaceBetween flag picks one of two layouts. When true, the button has 4dp of side padding and a
 * 2dp gap between icon and label. When false, it is flush at the start and the label is pulled 3dp
 * toward the icon.
 */
package com.tallevel.noticiasplay.detail.presentation.comments.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.R

@Composable
fun CommentButton(
    label: String,
    @DrawableRes iconRes: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    spaceBetween: Boolean = true,
) {
    // Drop the minimum touch target size so the button keeps its compact size
    CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides Dp.Unspecified) {
        // With spaceBetween false, only the end padding remains, so the icon sits against the
        // button's start edge.
        val contentPadding = if (spaceBetween) {
            PaddingValues(horizontal = 4.dp)
        } else {
            PaddingValues(start = 0.dp, top = 0.dp, end = 4.dp, bottom = 0.dp)
        }
        TextButton(
            onClick = onClick,
            modifier = modifier,
            colors = ButtonDefaults.textButtonColors(
                contentColor = colorResource(R.color.colorAccent)
            ),
            contentPadding = contentPadding
        ) {
            // The icon has a null description because the label beside it carries the text.
            Icon(
                painter = painterResource(iconRes),
                contentDescription = null,
            )
            if (spaceBetween) {
                Spacer(modifier = Modifier.width(2.dp))
            }
            // In the compact layout the offset shifts where the label is drawn, not its measured
            // width, so the button's size is unchanged.
            Text(
                text = label,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.offset(x = if (spaceBetween) 0.dp else (-3).dp),
            )
        }
    }
}

@Composable
private fun CommentButtonPreview() {
    // The preview leaves spaceBetween at its default of true, so it shows only the padded layout.
    CommentButton(
        label = "Denunciar comentario",
        iconRes = R.drawable.ic_flag_comment,
        onClick = { },
    )
}
