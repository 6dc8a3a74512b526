/*
 * Header row of a menu category that is itself a section (it has no sections of its own): its
 * title, underlined in the accent colour while it is the selected section. A tap opens it.
 */
package com.tallevel.noticiasplay.menu.presentation.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tallevel.noticiasplay.R

@Composable
fun MenuHeaderSingleSection(
    title: String?,
    onClick: () -> Unit,
    isSelected: Boolean,
    modifier: Modifier = Modifier
) {
    Text(
        text = title.orEmpty().uppercase(),
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp, horizontal = 8.dp),
        color = if (isSelected) colorResource(R.color.colorAccent) else Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        textDecoration = if (isSelected) TextDecoration.Underline else null
    )
}
