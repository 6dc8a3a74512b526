/*
 * Draws a pill-shaped outlined button with a text label for the printed edition header. It
 * resolves the caller's color resource ids during composition and hands clicks straight to the
 * caller's callback.
 */
package com.tallevel.noticiasplay.printed_edition.presentation.printed_issue.components

import androidx.annotation.ColorRes
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tallevel.noticiasplay.R

@Composable
fun PrintedEditionHeaderButton(
    label: String,
    @ColorRes contentColor: Int,
    @ColorRes borderColor: Int,
    onClick: () -> Unit
) {

    Button(
        onClick = onClick,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .border(1.5.dp, colorResource(id = borderColor), RoundedCornerShape(50)),
        colors = ButtonDefaults.buttonColors(
            containerColor = colorResource(id = R.color.transparent),
            contentColor = colorResource(id = contentColor)
        )
    ) {
        Text(text = label, fontSize = 14.sp, style = MaterialTheme.typography.labelMedium)
    }
}

@Preview
@Composable
fun PrintedEditionHeaderButtonPreview() {

    PrintedEditionHeaderButton(
        label = "Anteriores",
        contentColor = R.color.white,
        borderColor = R.color.colorPrimary,
        onClick = {}
    )
}
